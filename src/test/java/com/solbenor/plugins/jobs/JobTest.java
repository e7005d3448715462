package com.solbenor.plugins.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solbenor.plugins.GameHost;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

/**
 * The shared setup of the job tests: the game started as the start command starts it (GameHost),
 * and the input lines a README job gives.
 */
@RunWith(FreshProcess.class)
public abstract class JobTest {

    protected GameHost host;

    /** Server settings for the start, as "path json" (GameHost.start). */
    protected String[] settings() {
        return new String[0];
    }

    @Before
    public void startGame() throws Exception {
        host = GameHost.start(settings());
    }

    @After
    public void stopServer() {
        host.stop();
    }

    /** Runs the input lines; a click or a typing first waits for its view to show. */
    protected void run(String... lines) throws Exception {
        for (String line : lines) {
            String[] words = line.split(" ");
            if (words[0].equals("click") || words[0].equals("type")) {
                String target = words[0].equals("click") ? line.substring(6) : words[1];
                assertTrue("no " + target + " in\n" + host.screen(), host.await(() -> shows(target)));
            }
            host.run(line);
        }
    }

    private boolean shows(String target) {
        if (host.screen().contains("\"" + target + "\"")) {
            return true;
        }
        try {
            host.find(target);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** What a PlatformTool call returns, as the start command prints it (without "-> "). */
    protected String value(String line) throws Exception {
        String out = host.run(line);
        return out == null ? null : out.substring(3);
    }

    /** Waits for the screen to show the text. */
    protected void assertScreen(String text) throws InterruptedException {
        assertTrue("no " + text + " in\n" + host.screen(), host.await(() -> host.screen().contains(text)));
    }

    /** Waits for the message to Unity. */
    protected void assertMessage(String message) throws InterruptedException {
        host.await(() -> UnityPlayer.messages.contains(message));
        assertTrue("no \"" + message + "\" in " + UnityPlayer.messages, UnityPlayer.messages.contains(message));
    }

    /** Accepts the SDK's agreement, after which init completes. */
    protected void agree() throws Exception {
        run("click 同意");
        assertMessage("PlatformTool LCXOnInitCallback 1");
    }

    /** Init, then sign-in with a phone number and the code the server stand-in sends; returns the user id. */
    protected String signIn() throws Exception {
        agree();
        run("PlatformTool LCXDefualtLogin", "click confirm_agreements_checkbox_layout", "click Phone",
                "type mobile_input 13800000000", "click Send code");
        host.await(() -> host.server.state.verifyCodes.containsKey("13800000000"));
        run("type code_input " + host.server.state.verifyCodes.get("13800000000"), "click submit_button");
        String done = host.message("PlatformTool LCXOnLoginComplete");
        assertEquals("PlatformTool LCXOnLoginComplete " + host.server.state.users.keySet().iterator().next(), done);
        return done.substring(done.lastIndexOf(' ') + 1);
    }
}
