/*
 * Each test boots the game with the four server settings below, then drives the SDK's own dialogs
 * through run commands and checks what the screen and Unity's messages show. The sign-in test
 * waits for the server to hold a verify code for the phone before reading it, because the code
 * exists only once Send code reaches the server.
 */
package com.solbenor.plugins.jobs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * What the SDK pushes to the game's handler, which shows the SDK's own dialogs: an announcement and
 * an update after init, an activation code asked at sign-in, an announcement after it.
 */
public class SdkPushesTest extends JobTest {

    @Override
    protected String[] settings() {
        // The postAnnouncement value carries its announcement as a JSON string inside the JSON
        // object, hence the doubly escaped quotes; the other modules are plain objects.
        return new String[]{
                "modules.announcement {\"title\":\"Maintenance\",\"content\":\"Servers restart at noon.\",\"canSkip\":true}",
                "modules.update {\"urlType\":1,\"canSkip\":true,\"downloadUrl\":\"http://127.0.0.1:9/game.apk\","
                        + "\"md5\":\"0\",\"description\":\"Version 18 is out.\"}",
                "activationRequired true",
                "postAnnouncement {\"announcement\":\"{\\\"title\\\":\\\"Welcome\\\",\\\"content\\\":\\\"Double rewards today.\\\"}\","
                        + "\"announcementType\":\"post\",\"canSkip\":true}"};
    }

    @Test
    public void announcementThenUpdateAfterInit() throws Exception {
        run("click 同意");
        assertScreen("fcsdk_announcement_tv_content \"Servers restart at noon.\"");
        // The update dialog is checked only after the announcement's button is clicked, so the
        // test also shows the order of the two dialogs.
        run("click fcsdk_announcement_btn");
        assertScreen("update_dialog_content \"Version 18 is out.\"");
    }

    @Test
    public void activationAtSignInThenTheAnnouncementAfterIt() throws Exception {
        // Both init dialogs must be dismissed before Unity gets the init callback with 1.
        run("click 同意", "click fcsdk_announcement_btn", "click update_negative_button");
        assertMessage("PlatformTool LCXOnInitCallback 1");
        run("PlatformTool LCXDefualtLogin", "click confirm_agreements_checkbox_layout", "click Phone",
                "type mobile_input 13800000000", "click Send code");
        host.await(() -> host.server.state.verifyCodes.containsKey("13800000000"));
        // The activation code is typed after submit, since the activation dialog appears during
        // sign-in.
        run("type code_input " + host.server.state.verifyCodes.get("13800000000"), "click submit_button",
                "type fcsdk_activation_et_code FC-ACTIVATE-1", "click fcsdk_activation_btn_activation");
        String done = host.message("PlatformTool LCXOnLoginComplete");
        // The test takes the server's first user as the one that just signed in.
        assertEquals("PlatformTool LCXOnLoginComplete " + host.server.state.users.keySet().iterator().next(), done);

        // The post-sign-in announcement is checked only after the game calls
        // LCXCheckSignInAnnonce.
        run("PlatformTool LCXCheckSignInAnnonce");
        assertScreen("fcsdk_announcement_tv_content \"Double rewards today.\"");
    }
}
