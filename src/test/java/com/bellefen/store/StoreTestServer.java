/*
 * Runs a JDK HttpServer on a free localhost port and writes its address plus /store into the store
 * module's domain setting, so the store code sends its requests here. One root handler strips the
 * /store prefix, records the path and body, and answers with the Reply registered through on() for
 * that path, or a 404. Tests register replies before they trigger a request, use await to pump the
 * main looper until their condition holds, and call stop in teardown.
 */
package com.bellefen.store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bellefen.fcsdk.server.StandInSetting;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * A server on 127.0.0.1 for the store tests: each path answers what the test put for it, and the
 * requests are kept. The store config is pointed at it.
 */
public class StoreTestServer {
    /** Status and body of a reply. */
    public static final class Reply {
        final int code;
        final String body;

        public Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /**
     * Paths in order of arrival, repeats included. Copy-on-write lets the test thread read the
     * list while server threads append to it.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Keeps only the last body per path, so a repeated request replaces the earlier body.
     */
    public final Map<String, String> bodies = new ConcurrentHashMap<>();
    /**
     * Reply makers keyed by the stripped path. Each one gets the request body, so a test can
     * answer according to what was sent.
     */
    private final Map<String, Function<String, Reply>> replies = new ConcurrentHashMap<>();
    private final HttpServer server;

    public StoreTestServer(Context context) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Assumes every path starts with /store, as the configured domain makes it; for
            // example /store/account/login becomes /account/login.
            String path = ex.getRequestURI().getPath().substring("/store".length());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Recorded before the reply is looked up, so unregistered paths also appear in
            // requests and bodies.
            requests.add(path);
            bodies.put(path, body);
            Function<String, Reply> f = replies.get(path);
            // Unregistered paths get status 404 and the JSON body {"code":404}.
            Reply r = f == null ? new Reply(404, "{\"code\":404}") : f.apply(body);
            byte[] bytes = r.body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(r.code, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Only the store domain changes. configuration() also runs CommonCapabilities.init on the
        // context and leaves the rest of the assets config as read.
        StandInSetting.configuration(context).getCnConfiguration()
                .setDomain("http://127.0.0.1:" + server.getAddress().getPort() + "/store");
    }

    /**
     * Replaces any earlier reply for the path, so a test can change the answer between two
     * attempts.
     */
    public void on(String path, int code, String body) {
        replies.put(path, b -> new Reply(code, body));
    }

    /**
     * Called on a server thread with the request body as a UTF-8 string.
     */
    public void on(String path, Function<String, Reply> reply) {
        replies.put(path, reply);
    }

    public void stop() {
        server.stop(0);
    }

    /** Replies come back on the main looper: idle it until the condition holds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        // Pumps the main looper and yields until the condition holds or ten seconds have passed.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // Evaluates the condition once more, so a condition that became true on the last pass
        // still passes.
        assertTrue("timed out", done.getAsBoolean());
    }
}
