package com.solbenor.plugins;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): `mvn -q test -Dstart` runs this in Maven's own JVM (profile "start"
 * in pom.xml), so it reads Maven's standard input. It is not a test: surefire's default run leaves
 * it out. Each line goes to GameHost.run; between lines the main looper runs on, so what comes
 * back late (HTTP replies, timers) prints as it comes. End of input or "quit" ends it. Each
 * -Dserver.<setting>=<json> sets what the server stand-in answers from the start (GameHost.set).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                System.out.println(e);
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        List<String> settings = new ArrayList<>();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("server.")) {
                settings.add(name.substring("server.".length()) + " " + System.getProperty(name));
            }
        }
        GameHost host = GameHost.start(settings.toArray(new String[0]));
        host.settle();
        System.out.println("started: " + GameHost.COMMANDS);
        for (String line; !"quit".equals(line = lines.poll(50, TimeUnit.MILLISECONDS)); ) {
            if (line == null) {
                host.idle(50);
                continue;
            }
            if (System.console() == null) {
                System.out.println("> " + line);
            }
            try {
                String out = host.run(line);
                if (out != null) {
                    System.out.println(out);
                }
                host.settle();
            } catch (Exception e) {
                System.out.println("error " + e);
            }
        }
        host.stop();
    }
}
