/*
 * Runs the public FCSDK calls against a local HttpServer started for each test. Its one handler
 * records every request in requests and answers from routes, a table keyed by method and path.
 * setUp resets the SDK singletons and points the server setting at that server with the GOOGLE
 * store type. It also installs a dynamic proxy as the event handler, which logs each event name
 * into events, tagged :error when the first argument is an FCSDKError. Tests register replies,
 * make a call, turn the main looper with await until the callback or event arrives, then check the
 * recorded bodies and headers.
 */
package com.bellefen.fcsdk.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.bellefen.fcsdk.sdk.Capabilities;
import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.FCSDKUser;
import com.bellefen.fcsdk.sdk.Product;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCCommonErrorCode;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.PaymentInterface;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreProduct;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StorePurchaseResult;
import com.bellefen.fcsdk.server.StandInSetting;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The public flows against a small server on 127.0.0.1, where the SDK's server setting points: sign-in required errors, the session kept and cleared, a purchase's create/verify/finish
 * path, request headers and the access token refresh on 401.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkFlowsTest {

    /** A request the server got: "METHOD path", its Authorization header and its body. */
    static final class Req {
        /**
         * Holds "METHOD path" with the path taken without its query string, which is the form
         * routes and find look requests up by.
         */
        final String line;
        final String auth;
        /**
         * All request headers, so tests can also read the product id and published-store headers.
         */
        final Map<String, List<String>> headers;
        final String body;

        Req(String line, String auth, Map<String, List<String>> headers, String body) {
            this.line = line;
            this.auth = auth;
            this.headers = headers;
            this.body = body;
        }
    }

    private HttpServer server;
    /**
     * Copy-on-write because the server's handler thread adds to this list while the test thread
     * iterates it in find.
     */
    private final List<Req> requests = new CopyOnWriteArrayList<>();
    /** Replies by "METHOD path": {status, body}; anything else gets 200 "{}". */
    private final Map<String, Function<Req, Object[]>> routes = new ConcurrentHashMap<>();
    /**
     * Written from whatever thread the SDK calls the event handler on, and read from the test
     * thread inside await.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the SDK's
        // domain.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The body is read in full before replying, so it can be stored with the request.
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Req req = new Req(ex.getRequestMethod() + " " + ex.getRequestURI().getPath(),
                    ex.getRequestHeaders().getFirst("Authorization"), ex.getRequestHeaders(), body);
            requests.add(req);
            Function<Req, Object[]> route = routes.get(req.line);
            // A request with no route still gets 200 and an empty JSON object, so calls the test
            // does not care about receive a success status.
            Object[] reply = route == null ? new Object[]{200, "{}"} : route.apply(req);
            byte[] out = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent as the content length before the body is written.
            ex.sendResponseHeaders((Integer) reply[0], out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();

        // These static instances are cleared so that nothing built by an earlier test is reused.
        SessionManager.instance = null;
        ServiceHub.instance = null;
        EventTracker.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Capabilities.getInstance().init(activity.getApplication());
        String domain = "http://127.0.0.1:" + server.getAddress().getPort();
        // Both domain arguments are this server's address, so the SDK's requests reach the handler
        // above.
        StandInSetting.pointSdkAt(domain, domain, activity.getApplication());
        // These flows buy through a payment store (GOOGLE).
        StandInSetting.configuration(activity.getApplication()).setStoreType("GOOGLE");
        // The proxy returns null for every event method and records only its name. args[0] is read
        // only when args is non-null, so events with no arguments are recorded too.
        EventHandlerProxy.instance.handler = (FCSDK.EventHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FCSDK.EventHandler.class}, (p, method, args) -> {
                    events.add(method.getName() + (args != null && args[0] instanceof FCSDKError ? ":error" : ""));
                    return null;
                });
    }

    @After
    public void tearDown() {
        // The handler sits on the static EventHandlerProxy.instance, so it is cleared to keep
        // later tests' events out of this list.
        EventHandlerProxy.instance.handler = null;
        server.stop(0);
    }

    /** Runs the main looper until the condition holds; HTTP replies arrive there. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds, before the timeout assertion fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private Req find(String line) {
        // Returns the first request with that line, or null when none was made; tests use the null
        // to prove a request was never sent.
        for (Req req : requests) {
            if (req.line.equals(line)) {
                return req;
            }
        }
        return null;
    }

    private static void signInAs(String userId) {
        // Sets only the user, with no access token; for the purchase flows below that is enough to
        // count as signed in.
        FCSDKUser user = new FCSDKUser();
        user.setFCSDKUserId(userId);
        SessionManager.getInstance().user = user;
    }

    @Test
    public void signedOutCallsAnswerSignInRequiredWithoutAsking() {
        List<FCSDKError> errors = new ArrayList<>();
        // Four calls made while signed out. No await is used, so each callback must run before the
        // call returns, and the empty request list shows that none reached the server.
        FCSDK.getIdToken((error, token) -> errors.add(error));
        FCSDK.hasAnyLink((error, linked) -> errors.add(error));
        FCSDK.deleteUser(activity, errors::add);
        FCSDK.getPurchaseSummary(0, 1, (error, list) -> errors.add(error));
        assertEquals(4, errors.size());
        for (FCSDKError error : errors) {
            assertEquals(FCSDKErrorCode.SIGN_IN_REQUIRED.getErrorCode(), error.getErrorCode());
        }
        assertTrue(requests.isEmpty());
    }

    @Test
    public void accountTransferSignInKeepsTheSessionAndSignOutClearsIt() throws Exception {
        // The reply carries the tokens and the user the SDK must keep; await then waits for the
        // onSignInComplete event recorded by the proxy.
        routes.put("POST /identity/transfer/abc/execute", req -> new Object[]{200,
                "{\"accessToken\":\"at1\",\"signInSessionId\":\"sid1\",\"signInSessionToken\":\"sst1\","
                        + "\"user\":{\"id\":\"u1\",\"registeredAt\":5}}"});
        FCSDK.signInViaAccountTransfer(activity, "abc", "secret");
        await(() -> events.contains("onSignInComplete"));

        assertEquals("secret", new JSONObject(find("POST /identity/transfer/abc/execute").body).getString("password"));
        assertEquals("u1", FCSDK.getFCSDKUser().getFCSDKUserId());
        assertEquals("at1", SessionManager.getInstance().accessToken);
        // The user id is also written to local storage under fc_session_info, and signOut must
        // remove it again.
        assertEquals("u1", LocalStorage.readString("fc_session_info", "FCSDKUserId"));
        assertFalse(SessionManager.getInstance().signInInProgress);

        FCSDK.signOut(activity);
        assertFalse(SessionManager.getInstance().isSignedIn());
        assertNull(SessionManager.getInstance().accessToken);
        assertNull(LocalStorage.readString("fc_session_info", "FCSDKUserId"));
        assertTrue(events.contains("onSignOutComplete"));
        // The local session is already cleared when signOut returns, but the sign-out request
        // arrives later. The test waits for it, then checks that it carries the session token from
        // the transfer reply.
        await(() -> find("POST /identity/sign-out") != null);
        assertEquals("sst1", new JSONObject(find("POST /identity/sign-out").body).getString("signInSessionToken"));
    }

    /** A payment provider (GOOGLE) that has the product, buys it with the given outcome and finishes it. */
    private void useStore(FCCommonError purchaseError, List<String> finished) {
        // Replaces the loaded payment provider with a proxy; every method it handles finds its
        // callback in the last argument.
        EventTracker.getInstance().paymentLoader.payment = (PaymentInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PaymentInterface.class}, (p, method, args) -> {
                    // args is null for a method with no parameters; the default branch ignores
                    // such calls.
                    FunctionalCallback2 callback = args == null ? null : (FunctionalCallback2) args[args.length - 1];
                    switch (method.getName()) {
                        case "getProductList":
                            callback.onComplete(null, Collections.singletonList(new StoreProduct(
                                    "gem", "Gems", new BigDecimal("1.99"), "USD", "$1.99", "60 gems", null)));
                            return null;
                        case "purchase":
                            // With purchaseError null, the result carries GPA.1, receipt-1 and
                            // orig-1 (the values the verify body and the finished list are checked
                            // against) and passes args[2] through. Otherwise the result is null
                            // and the error is returned as given.
                            callback.onComplete(purchaseError, purchaseError != null ? null
                                    : new StorePurchaseResult("GPA.1", "receipt-1", "orig-1", "u1", (String) args[2], "gem", false));
                            return null;
                        case "finishPurchaseTransaction":
                            // args[4] is the list of ids passed to finishPurchaseTransaction; they
                            // are collected so the test can see which purchase was finished.
                            finished.addAll((List<String>) args[4]);
                            callback.onComplete(null, new StoreFinishPurchaseResult(new ArrayList<>()));
                            return null;
                        default:
                            return null;
                    }
                });
    }

    private static Product product(String id) {
        return new Product(id, null, null, null, null, null, null, null, null, null, null, null, 0);
    }

    private FCSDKError[] purchase() throws InterruptedException {
        Product product = product("gem");
        FCSDKError[] result = new FCSDKError[1];
        boolean[] done = new boolean[1];
        FCSDK.purchase(activity, product, "zone-1", "zone-1", error -> {
            result[0] = error;
            done[0] = true;
        });
        await(() -> done[0]);
        return result;
    }

    @Test
    public void purchaseCreatesBuysVerifiesAndFinishes() throws Exception {
        signInAs("u1");
        List<String> finished = new ArrayList<>();
        useStore(null, finished);
        // The create reply names transaction tx-9, and the SDK then verifies under
        // /iap/purchase/tx-9, so both routes must use the same id.
        routes.put("POST /iap/purchase", req -> new Object[]{200, "{\"id\":\"tx-9\",\"purchaseInfo\":\"info\"}"});
        routes.put("POST /iap/purchase/tx-9", req -> new Object[]{200, "{\"status\":\"PURCHASE_SUCCEED\"}"});

        assertNull(purchase()[0]);
        JSONObject created = new JSONObject(find("POST /iap/purchase").body);
        assertEquals("gem", created.getJSONObject("storeProduct").getString("id"));
        assertEquals("zone-1", created.getString("zoneId"));
        JSONObject verified = new JSONObject(find("POST /iap/purchase/tx-9").body);
        assertEquals("receipt-1", verified.getString("receipt"));
        assertEquals("GPA.1", verified.getString("storeOrderId"));
        // orig-1 from the store result is the id handed to finishPurchaseTransaction.
        assertEquals(Collections.singletonList("orig-1"), finished);
        // The in-progress flag must be cleared when the flow ends; otherwise the next purchase is
        // refused, as the last part of the next test shows.
        assertFalse(SessionManager.getInstance().purchaseInProgress);
    }

    @Test
    public void purchaseFailuresKeepTheirCodes() throws Exception {
        signInAs("u1");
        List<String> finished = new ArrayList<>();
        useStore(null, finished);
        // A 403 whose body carries code IAP_LIMIT and errorCode 305 must come back as
        // PURCHASE_REACHED_LIMIT.
        routes.put("POST /iap/purchase", req -> new Object[]{403,
                "{\"code\":\"IAP_LIMIT\",\"message\":\"limit\",\"errorCode\":305}"});
        assertEquals(FCSDKErrorCode.PURCHASE_REACHED_LIMIT.getErrorCode(), purchase()[0].getErrorCode());

        // The store says the user cancelled: nothing is verified or finished.
        useStore(new FCCommonError(FCCommonErrorCode.USER_CANCEL, "cancelled"), finished);
        routes.put("POST /iap/purchase", req -> new Object[]{200, "{\"id\":\"tx-2\"}"});
        assertEquals(FCSDKErrorCode.USER_CANCEL.getErrorCode(), purchase()[0].getErrorCode());
        assertNull(find("POST /iap/purchase/tx-2"));
        assertTrue(finished.isEmpty());

        // A purchase already running refuses the next one at once.
        SessionManager.getInstance().purchaseInProgress = true;
        FCSDKError[] second = new FCSDKError[1];
        FCSDK.purchase(activity, product("gem"), "z", "z", error -> second[0] = error);
        assertEquals(FCSDKErrorCode.PURCHASE_IN_PROGRESS.getErrorCode(), second[0].getErrorCode());
    }

    @Test
    public void requestsAreSignedAndARefusedTokenIsRefreshedOnce() throws Exception {
        signInAs("u1");
        SessionManager.getInstance().accessToken = "old";
        SessionManager.getInstance().signInSessionToken = "sst1";
        // The ID token route answers 401 to any token other than "new". The first call therefore
        // fails, the SDK refreshes through /auth/user-access-token, and then retries with Bearer
        // new.
        routes.put("GET /identity/user-id-token/u1", req -> "Bearer new".equals(req.auth)
                ? new Object[]{200, "{\"idToken\":\"id-jwt\"}"} : new Object[]{401, "{\"code\":\"TOKEN_EXPIRED\"}"});
        routes.put("POST /auth/user-access-token", req -> new Object[]{200, "{\"accessToken\":\"new\"}"});

        String[] token = new String[1];
        FCSDK.getIdToken((error, idToken) -> token[0] = idToken);
        await(() -> token[0] != null);
        assertEquals("id-jwt", token[0]);
        assertEquals("new", SessionManager.getInstance().accessToken);

        // The first recorded request is the ID token attempt made with the old token.
        Req first = requests.get(0);
        assertEquals("Bearer old", first.auth);
        // The product id header comes from the SDK's configuration, and the store header comes
        // from the GOOGLE type set in setUp.
        assertEquals("g23002013", first.headers.get("Lcx-productid").get(0));
        assertEquals("GOOGLE", first.headers.get("Lcx-published-store").get(0));

        // The refresh carries the session token and a verification JWT signed HS256 for this app.
        JSONObject refresh = new JSONObject(find("POST /auth/user-access-token").body);
        assertEquals("sst1", refresh.getString("signInSessionToken"));
        // A JWT has three dot-separated parts; the first two are base64url JSON for the header and
        // the claims.
        String[] jwt = refresh.getString("verificationToken").split("\\.");
        assertEquals(3, jwt.length);
        JSONObject header = new JSONObject(new String(Base64.decode(jwt[0], Base64.URL_SAFE)));
        JSONObject claims = new JSONObject(new String(Base64.decode(jwt[1], Base64.URL_SAFE)));
        assertEquals("HS256", header.getString("alg"));
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort(), claims.getString("aud"));
        // iss is itself Base64 text, and its decoded form starts with the package name followed by
        // a colon.
        assertTrue(new String(Base64.decode(claims.getString("iss"), Base64.DEFAULT)).startsWith(activity.getPackageName() + ":"));
        // Three requests in all: the refused call, the refresh and the retry, so the refresh
        // happened exactly once.
        assertEquals(3, requests.size());
    }
}
