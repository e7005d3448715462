/*
 * Exercises OkHttpProcessor against a JDK HttpServer bound to a free localhost port: JSON posts,
 * the mapping of failures into HttpError, a file download with progress, and token renewal through
 * IResponseDelegate. startServer registers one handler per path and records base, and each test
 * then sends real requests to it. Asynchronous calls report on the main looper, so await idles
 * that looper until a callback fills an AtomicReference or ten seconds pass. The synchronous post
 * overload returns the body or throws HttpError instead of calling back.
 */
package com.bellefen.http.okhttp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bellefen.http.okhttp.callback.FileCallBack;
import com.bellefen.http.okhttp.callback.JsonCallBack;
import com.bellefen.http.okhttp.exception.HttpError;
import com.bellefen.http.okhttp.response.HttpRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkHttpProcessorTest {

    /**
     * Gives each test a fresh directory that is deleted afterwards; the download target lives in
     * it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /**
     * The 100,000-byte payload served by /file and compared byte for byte after the download. It
     * is filled after server.start, which works because the handler only reads it when a request
     * arrives.
     */
    private final byte[] file = new byte[100_000];

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base after start. A
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the JSON body and the query back as JSON.
        server.createContext("/echo", ex -> reply(ex, 200, "{\"sent\":" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                + ",\"query\":\"" + ex.getRequestURI().getQuery() + "\"}"));
        // An error status with a JSON body, so the test can check that the body survives in
        // HttpError.networkResponse.
        server.createContext("/forbidden", ex -> reply(ex, 403, "{\"code\":\"1403\"}"));
        // Status 200 with a body that is not JSON, so a JSON callback must still fail, and without
        // a network response.
        server.createContext("/text", ex -> reply(ex, 200, "not json"));
        server.createContext("/file", ex -> {
            // The exact content length is sent, so the client can pass it to onStart and compute
            // progress up to 100.
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(file);
            }
        });
        // Only the renewed token is let in; the reply carries the country header.
        server.createContext("/token", ex -> {
            // Sent on both the 401 and the 200. The delegate reads it back as LCX-Country-Code, so
            // the test depends on the header map ignoring case.
            ex.getResponseHeaders().add("lcx-country-code", "JP");
            // Only the exact value "Bearer fresh" is let through; the stale token gets a 401 with
            // an empty body.
            boolean fresh = "Bearer fresh".equals(ex.getRequestHeaders().getFirst("Authorization"));
            reply(ex, fresh ? 200 : 401, fresh ? "ok" : "");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Fills the payload with a repeating pattern of i*31 cast to byte, so a truncated or
        // shifted download fails assertArrayEquals.
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) (i * 31);
        }
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void jsonReplyIsParsedAndHandedToCallback() {
        AtomicReference<JSONObject> got = new AtomicReference<>();
        // The query string goes in the URL and the JSON in the body, with null headers. /echo
        // returns both, so the assertions see what actually went over the wire.
        new OkHttpProcessor().post(base + "/echo?lang=ja", null, new JSONObject(Collections.singletonMap("name", "mika")), new JsonCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                got.set(response);
            }

            @Override
            public void onFailure(HttpError error) {
            }
        });
        await(got);
        assertEquals("mika", got.get().optJSONObject("sent").optString("name"));
        assertEquals("lang=ja", got.get().optString("query"));
    }

    @Test
    public void failuresReachOnFailureAsHttpError() throws Exception {
        OkHttpProcessor processor = new OkHttpProcessor();
        AtomicReference<HttpError> refused = new AtomicReference<>();
        // failure() ignores success, so only onFailure can end the await below.
        processor.get(base + "/forbidden", null, null, failure(refused));
        await(refused);
        assertTrue(refused.get().hasNetworkResponse());
        assertEquals(403, refused.get().networkCode());
        // The raw body is kept on the HttpError as a string, and the test parses it as JSON to
        // reach code 1403.
        assertEquals("1403", new JSONObject(refused.get().networkResponse()).optString("code"));

        AtomicReference<HttpError> notJson = new AtomicReference<>();
        processor.get(base + "/text", null, null, failure(notJson));
        await(notJson);
        // A 200 whose body cannot be parsed still arrives as a failure, with no network response
        // attached.
        assertFalse(notJson.get().hasNetworkResponse());

        AtomicReference<HttpError> unreachable = new AtomicReference<>();
        // Stopping the server here makes the next request fail before any reply, which is the case
        // with no HTTP status.
        server.stop(0);
        processor.get(base + "/echo", null, null, failure(unreachable));
        await(unreachable);
        assertFalse(unreachable.get().hasNetworkResponse());
    }

    @Test
    public void downloadIsWrittenToDisk() throws Exception {
        File dest = new File(tmp.getRoot(), "res.zip");
        AtomicReference<File> got = new AtomicReference<>();
        List<Integer> progress = new ArrayList<>();
        // A one-element array, so the anonymous callback can write the length it receives.
        long[] length = new long[1];
        // Null headers and body make this a plain request to /file, saved to dest.
        HttpRequest request = new HttpRequest.Builder().downloadFilePath(dest.getPath()).url(base + "/file").headers(null).body(null).build();
        new OkHttpProcessor().download(request, new FileCallBack() {
            @Override
            public void onStart(long maxLength) {
                length[0] = maxLength;
            }

            @Override
            public void onProgress(int p) {
                progress.add(p);
            }

            @Override
            public void onSuccess(File f) {
                got.set(f);
            }

            @Override
            public void onFailure(HttpError error) {
            }
        });
        await(got);
        assertEquals(dest.getAbsolutePath(), got.get().getAbsolutePath());
        assertArrayEquals(file, Files.readAllBytes(dest.toPath()));
        assertEquals(file.length, length[0]);
        // onStart received the Content-Length sent by /file, and the last progress report is 100
        // once every byte is written.
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void refusedTokenIsRenewedOnceThroughDelegate() throws Exception {
        List<String> countries = new ArrayList<>();
        int[] renewals = new int[1];
        // The processor calls updateAccessToken on a 401 to get a new token and passes reply
        // headers to handleResponseHeaders.
        OkHttpProcessor processor = new OkHttpProcessor(new IResponseDelegate() {
            @Override
            public String updateAccessToken() {
                // Counts the calls, so the test can prove exactly one renewal and none for the
                // tokenless request.
                renewals[0]++;
                return "fresh";
            }

            @Override
            public void handleResponseHeaders(Map<String, List<String>> headers) {
                countries.add(headers.get("LCX-Country-Code").get(0));
            }
        });
        Map<String, Object> headers = new HashMap<>();
        headers.put("Authorization", "Bearer stale");
        // The first try with "Bearer stale" gets 401, the delegate returns "fresh", and the retry
        // with "Bearer fresh" returns the body "ok".
        assertEquals("ok", processor.post(new HttpRequest.Builder().url(base + "/token").headers(headers).body(null).build()));
        assertEquals(1, renewals[0]);
        // A single report, JP, for the whole exchange, although the header was sent on both
        // replies.
        assertEquals(Collections.singletonList("JP"), countries);

        // Without a token there is nothing to renew: the 401 comes back as it is.
        try {
            processor.post(new HttpRequest.Builder().url(base + "/token").headers(null).body(new HashMap<>()).build());
            // Reached only if post returned instead of throwing.
            throw new AssertionError("expected HttpError");
        } catch (HttpError e) {
            assertEquals(401, e.networkCode());
        }
        // Still 1, so the tokenless 401 did not call the delegate.
        assertEquals(1, renewals[0]);
    }

    /**
     * Records only failures; onSuccess leaves the reference null, so an unexpected success makes
     * await fail with "no callback".
     */
    private static IHttpCallBack failure(AtomicReference<HttpError> into) {
        return new JsonCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onFailure(HttpError error) {
                into.set(error);
            }
        };
    }

    private static void reply(HttpExchange ex, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // -1 tells HttpServer there is no body, as for the empty 401 reply; a length of 0 would
        // instead select chunked encoding.
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // Callbacks are posted to the main looper: idle it until the result arrives.
    private static void await(AtomicReference<?> result) {
        // A ten-second deadline, after which the assertion fails rather than the test hanging.
        long end = System.currentTimeMillis() + 10_000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            // Runs the callbacks posted to the main looper. The HTTP work runs on other threads,
            // so the loop yields while it waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertNotNull("no callback", result.get());
    }
}
