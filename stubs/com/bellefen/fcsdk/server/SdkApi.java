/*
 * Part of the stand-in for the SDK's server (see StandInServer): the SDK's own API, the paths that
 * RequestDispatcher, HttpResponseDelegate and the other SDK callers send to the FC server domain.
 * Requests carrying a verification token are checked as the SDK signs it (VerificationTokenHelper);
 * requests carrying an access token are refused with 401 when it is not one this server issued.
 */
package com.bellefen.fcsdk.server;

import com.bellefen.fcsdk.server.StandInServer.Call;
import com.bellefen.fcsdk.server.StandInServer.Refused;
import com.bellefen.fcsdk.server.StandInServer.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class SdkApi {

    static final String PREFIX = "/fc";
    /** The store types whose accounts are the store module's (StoreTypeMapper: FCStoreProvider). */
    private static final Set<String> STORE_MODULE_TYPES =
            Set.of("DSTORE", "DSTORE_AUD", "DSTORE_EXP", "GOOGLE", "ONESTORE", "SAMSUNG");

    private final StandInServer server;
    private final State state;
    private final byte[] idTokenKey;
    private final Set<String> usedReceipts = new HashSet<>();

    SdkApi(StandInServer server) {
        this.server = server;
        this.state = server.state;
        this.idTokenKey = state.newToken().getBytes(StandardCharsets.UTF_8);
    }

    private void on(String method, String path, StandInServer.Handler handler) {
        server.route(method, PREFIX + path, handler);
    }

    void register() {
        on("GET", "/environment", this::environment);
        on("GET", "/module/init", this::moduleInit);
        on("POST", "/identity/pre-sign-in", this::preSignIn);
        on("POST", "/identity/sign-in", this::signIn);
        on("POST", "/auth/user-access-token", this::accessToken);
        on("POST", "/identity/sign-out", this::signOut);
        on("POST", "/identity/link", this::link);
        on("GET", "/identity/link-state/{}", this::linkState);
        on("GET", "/identity/user-id-token/{}", this::idToken);
        on("POST", "/identity/deactivate-user", this::deactivateUser);
        on("GET", "/identity/transfer/suggest", this::transferSuggest);
        on("POST", "/identity/transfer", this::transferRegister);
        on("POST", "/identity/transfer/{}/execute", this::transferExecute);
        on("POST", "/identity/minority/bind/{}", this::minorityBind);
        on("PUT", "/in-game-user-info", this::putInGameUserInfo);
        on("GET", "/in-game-user-info", this::getInGameUserInfo);
        on("GET", "/iap/product", this::products);
        on("POST", "/iap/purchase", this::createPurchase);
        on("POST", "/iap/purchase/retry-incomplete-purchases", this::retryIncompletePurchases);
        on("POST", "/iap/purchase/verify/{}", this::verifyPurchase);
        on("POST", "/iap/purchase/{}", this::verifyPurchase);
        on("GET", "/iap/purchase-summary/{}", this::purchaseSummary);
        on("GET", "/subs/product", this::subscriptionProducts);
        on("POST", "/subs/subscribe", this::subscribe);
        on("GET", "/subs/{}/record", this::subscriptionRecords);
        on("POST", "/subs/retry-incomplete-subscribes", this::retrySubscriptions);
        on("POST", "/subs/recover", this::recoverSubscriptions);
        on("GET", "/currency-exchange/wallet/user-balance", this::walletBalance);
        on("GET", "/currency-exchange/user-balance", this::userBalance);
        on("GET", "/currency-exchange/user-balance/ts/{}", this::userBalance);
        on("POST", "/push/user-token/{}", this::pushToken);
        on("PUT", "/alibaba/identity/deactivate/{}", this::applyCancellation);
        on("GET", "/alibaba/identity/deactivate/relocate/{}", this::revokeCancellation);
        on("GET", "/alibaba/identity/deactivate/{}", this::cancellationStatus);
        on("POST", "/analytics/event", this::events);
        on("GET", "/analytics/permission", this::getAnalyticsPermission);
        on("PUT", "/analytics/permission", this::putAnalyticsPermission);
        on("POST", "/sdk-log", call -> Reply.ok());
        on("GET", "/announcement/pre", call -> announcement("preAnnouncement"));
        on("GET", "/announcement/post", call -> announcement("postAnnouncement"));
        on("GET", "/package", this::forceUpdate);
        on("POST", "/heartbeat", this::heartbeat);
        on("GET", "/gov/policy", call -> Reply.ok(server.settings.get("govPolicy")));
        on("GET", "/gov/age-limit/info", call -> Reply.ok(server.settings.get("ageLimit")));
        on("GET", "/gov/real-name/info", call -> Reply.ok(server.settings.get("realNameInfo")));
        on("POST", "/gov/age-limit/verify", this::realName);
        on("POST", "/gov/real-name/verify", this::realName);
        on("POST", "/gov/real-name", this::realName);
        on("GET", "/cs/ticket/update", this::csTickets);
        on("POST", "/iap/kuaishou/pay-sign", this::paySign);
        // The language-resource list (ServerConstant: under the server domain); no language packs
        // beyond the ones the app ships.
        on("GET", "/language/language.json", call -> Reply.ok(JsonParser.parseString(
                "{\"gamesConfig\":[],\"defaultConfig\":[]}")));
        on("GET", "/page/{}", call -> Reply.html(call.segment(0), "Stand-in page \"" + call.segment(0) + "\"."));
    }

    // ---- checks ----

    /** The session of the access token; a missing, unknown or ended token is refused with 401. */
    private State.Session session(Call call) {
        State.Session session = optionalSession(call);
        if (session == null) {
            throw new Refused(401, "UNAUTHORIZED", "Access token required");
        }
        return session;
    }

    /** As session(), but a request without a token goes on as anonymous (null). */
    private State.Session optionalSession(Call call) {
        String token = call.bearer();
        if (token == null) {
            return null;
        }
        State.Session session = state.accessTokens.get(token);
        State.User user = session == null ? null : state.users.get(session.userId);
        if (user == null || user.deleted) {
            throw new Refused(401, "UNAUTHORIZED", "Access token is invalid or expired");
        }
        return session;
    }

    private State.User user(State.Session session) {
        return state.users.get(session.userId);
    }

    /** A user id in the path must be the signed-in user's own. */
    private State.User ownUser(Call call, int segment) {
        State.Session session = session(call);
        if (!session.userId.equals(call.segment(segment))) {
            throw new Refused(403, "FORBIDDEN", "User id does not match the access token");
        }
        return user(session);
    }

    /**
     * Checks a verification token as VerificationTokenHelper makes it: a JWT whose payload names
     * this server (aud) and the app (iss = Base64 of "package:bundleSeedId"), signed with
     * HMAC-SHA256 under the 32-digit code derived from iss and the current 30-minute slice (the
     * previous slice is still accepted).
     */
    private void checkVerificationToken(Call call, String token) {
        if (token == null || !verificationTokenValid(call, token)) {
            throw new Refused(403, "INVALID_VERIFICATION_TOKEN", "Verification token is missing or invalid");
        }
    }

    private boolean verificationTokenValid(Call call, String token) {
        try {
            String[] parts = token.split("\\.");
            if (parts.length != 3) {
                return false;
            }
            JsonObject payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            if (!server.sdkDomain().equals(payload.get("aud").getAsString())) {
                return false;
            }
            byte[] issuer = Base64.getDecoder().decode(payload.get("iss").getAsString());
            String packageName = call.header("LCX-Package-Name");
            if (packageName != null && !new String(issuer, StandardCharsets.UTF_8).startsWith(packageName + ":")) {
                return false;
            }
            byte[] signature = Base64.getUrlDecoder().decode(parts[2]);
            long slice = System.currentTimeMillis() / 1000L / 1800L;
            for (long s = slice; s >= slice - 1; s--) {
                byte[] expected = hmac("HmacSHA256", code(issuer, s).getBytes(StandardCharsets.UTF_8),
                        (parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
                if (MessageDigest.isEqual(expected, signature)) {
                    return true;
                }
            }
            return false;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The time-based code: HMAC-SHA1 of the slice, truncated, last 8 digits, padded to 32. */
    private static String code(byte[] key, long slice) {
        byte[] h = hmac("HmacSHA1", key, ByteBuffer.allocate(8).putLong(slice).array());
        int offset = h[h.length - 1] & 0xf;
        int truncated = (h[offset] & 0x7f) << 24 | (h[offset + 1] & 0xff) << 16
                | (h[offset + 2] & 0xff) << 8 | (h[offset + 3] & 0xff);
        String digits = String.valueOf(truncated);
        digits = digits.substring(Math.max(digits.length() - 8, 0));
        return "0".repeat(32 - digits.length()) + digits;
    }

    private static byte[] hmac(String algorithm, byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String store(Call call) {
        String store = call.param("store");
        if (store == null) {
            store = call.header("LCX-Published-Store");
        }
        return store == null ? "" : store;
    }

    // ---- init ----

    private Reply environment(Call call) {
        JsonObject o = new JsonObject();
        String productId = call.header("LCX-ProductId");
        o.addProperty("applicationId", productId != null ? productId : "stand-in");
        o.addProperty("isProd", server.settings.get("prod").getAsBoolean());
        return Reply.ok(o);
    }

    private Reply moduleInit(Call call) {
        optionalSession(call);
        checkVerificationToken(call, call.param("verificationToken"));
        String pages = server.baseUrl() + PREFIX + "/page";
        return Reply.ok(JsonParser.parseString(server.settings.get("modules").toString().replace("{page}", pages)));
    }

    private Reply announcement(String key) {
        JsonElement a = server.settings.get(key);
        return Reply.ok(a == null || a.isJsonNull() ? new JsonObject() : a);
    }

    private Reply forceUpdate(Call call) {
        JsonElement update = server.settings.getAsJsonObject("modules").get("update");
        return Reply.ok(update == null || update.isJsonNull() ? new JsonObject() : update);
    }

    // ---- sign-in ----

    /**
     * The account a store id token stands for, as "STORE:subject". The store module's token is the
     * JSON it hands to the SDK, whose dToken must be a store access token this server issued to
     * the same open id; a store type the store module serves takes no other token. Other stores'
     * tokens cannot be checked against their issuers here: a JWT stands for its "sub", any other
     * non-empty token for itself. A guest (store GUEST) brings an empty token and stands for the
     * device the request names (its LCX-Android-Id header).
     */
    private String subject(Call call) {
        String store = store(call);
        String idToken = call.param("storeAccountIdToken");
        String device = call.header("LCX-Android-Id");
        if ("GUEST".equals(store) && (idToken == null || idToken.isEmpty()) && device != null) {
            return store + ":" + device;
        }
        if (idToken == null || idToken.isEmpty()) {
            throw new Refused(401, "INVALID_STORE_TOKEN", "Store id token is empty");
        }
        String subject = idToken;
        boolean storeCredential = false;
        try {
            JsonElement parsed = JsonParser.parseString(idToken);
            if (parsed.isJsonObject() && parsed.getAsJsonObject().has("dToken")) {
                storeCredential = true;
                JsonObject o = parsed.getAsJsonObject();
                Long openId = state.storeTokens.get(o.get("dToken").getAsString());
                String claimed = o.getAsJsonObject("credential").get("openId").getAsString();
                if (openId == null || !String.valueOf(openId).equals(claimed)) {
                    throw new Refused(401, "INVALID_STORE_TOKEN", "Store token is not valid for this account");
                }
                subject = claimed;
            }
        } catch (Refused r) {
            throw r;
        } catch (RuntimeException notJson) {
            String[] parts = idToken.split("\\.");
            if (parts.length == 3) {
                try {
                    JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]),
                            StandardCharsets.UTF_8)).getAsJsonObject();
                    if (claims.has("sub")) {
                        subject = claims.get("sub").getAsString();
                    }
                } catch (RuntimeException e) {
                    // not a JWT: the token stands for itself
                }
            }
        }
        if (!storeCredential && STORE_MODULE_TYPES.contains(store.toUpperCase())) {
            throw new Refused(401, "INVALID_STORE_TOKEN", "Store token is not a store account's credential");
        }
        return store + ":" + subject;
    }

    private boolean activationNeeded(String key) {
        return server.settings.get("activationRequired").getAsBoolean() && !state.storeSubjects.containsKey(key);
    }

    private Reply preSignIn(Call call) {
        checkVerificationToken(call, call.param("verificationToken"));
        String key = subject(call);
        JsonObject o = new JsonObject();
        if (activationNeeded(key)) {
            JsonObject a = new JsonObject();
            a.addProperty("title", "Activation code");
            a.addProperty("content", "Enter your activation code to start playing.");
            o.add("activationCodeAnnouncement", a);
        }
        return Reply.ok(o);
    }

    private Reply signIn(Call call) {
        checkVerificationToken(call, call.param("verificationToken"));
        String key = subject(call);
        String code = call.param("activationCode");
        if (activationNeeded(key)) {
            boolean valid = false;
            for (JsonElement c : server.settings.getAsJsonArray("activationCodes")) {
                valid |= c.getAsString().equals(code);
            }
            if (!valid) {
                throw new Refused(400, "INVALID_ACTIVATION_CODE", "Activation code is invalid");
            }
        }
        String userId = state.storeSubjects.get(key);
        boolean register = userId == null || state.users.get(userId).deleted;
        State.User user = register ? state.newUser() : state.users.get(userId);
        if (register) {
            user.links.put(key.substring(0, key.indexOf(':')), key.substring(key.indexOf(':') + 1));
            user.activationCode = code;
            state.storeSubjects.put(key, user.id);
        }
        return Reply.ok(signedIn(user, state.newSession(user.id), register));
    }

    private JsonObject signedIn(State.User user, State.Session session, boolean register) {
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", session.accessToken);
        o.addProperty("signInSessionToken", session.token);
        o.addProperty("signInSessionId", session.id);
        o.addProperty("lcxUserIdToken", idTokenFor(user));
        o.addProperty("activationCode", user.activationCode);
        o.add("user", userJson(user, register));
        return o;
    }

    private JsonObject userJson(State.User user, boolean register) {
        JsonObject u = new JsonObject();
        u.addProperty("id", user.id);
        u.addProperty("registeredAt", user.registeredAt);
        u.addProperty("isUserRegister", register);
        return u;
    }

    private Reply accessToken(Call call) {
        checkVerificationToken(call, call.param("verificationToken"));
        State.Session session = state.sessions.get(String.valueOf(call.param("signInSessionToken")));
        if (session == null || state.users.get(session.userId).deleted) {
            throw new Refused(401, "INVALID_SESSION", "Sign-in session is invalid or has ended");
        }
        state.newAccessToken(session);
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", session.accessToken);
        o.addProperty("userId", session.userId);
        o.addProperty("signInSessionId", session.id);
        return Reply.ok(o);
    }

    private Reply signOut(Call call) {
        State.Session session = state.sessions.get(String.valueOf(call.param("signInSessionToken")));
        if (session != null) {
            state.endSession(session);
        }
        return Reply.ok();
    }

    private Reply link(Call call) {
        State.User user = user(session(call));
        String key = subject(call);
        String owner = state.storeSubjects.get(key);
        if (owner != null && !owner.equals(user.id)) {
            throw new Refused(409, "ALREADY_LINKED", "This store account is linked to another user");
        }
        state.storeSubjects.put(key, user.id);
        user.links.put(key.substring(0, key.indexOf(':')), key.substring(key.indexOf(':') + 1));
        return Reply.ok();
    }

    private Reply linkState(Call call) {
        State.User user = ownUser(call, 0);
        JsonObject o = new JsonObject();
        o.addProperty("hasAnyLink", !user.links.isEmpty());
        return Reply.ok(o);
    }

    /** An id token for the user: a JWT signed by this server, naming the user and the app. */
    private String idTokenFor(State.User user) {
        long now = System.currentTimeMillis() / 1000L;
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", server.sdkDomain());
        claims.addProperty("sub", user.id);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 3600);
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        String signed = enc.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + enc.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        return signed + "." + enc.encodeToString(hmac("HmacSHA256", idTokenKey, signed.getBytes(StandardCharsets.UTF_8)));
    }

    private Reply idToken(Call call) {
        State.User user = ownUser(call, 0);
        JsonObject o = new JsonObject();
        o.addProperty("idToken", idTokenFor(user));
        return Reply.ok(o);
    }

    private Reply deactivateUser(Call call) {
        State.Session session = session(call);
        user(session).deleted = true;
        state.sessions.values().removeIf(s -> s.userId.equals(session.userId));
        state.accessTokens.values().removeIf(s -> s.userId.equals(session.userId));
        return Reply.ok();
    }

    // ---- account transfer ----

    private Reply transferSuggest(Call call) {
        session(call);
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(state.newNumber()));
        o.addProperty("password", state.newCode() + state.newCode());
        return Reply.ok(o);
    }

    private Reply transferRegister(Call call) {
        State.User user = user(session(call));
        String id = call.param("id");
        String password = call.param("password");
        if (id == null || id.isEmpty() || password == null || password.length() < 6) {
            throw new Refused(400, "INVALID_CREDENTIAL", "Transfer id and a password of 6 or more characters are required");
        }
        JsonObject existing = state.transfers.get(id);
        if (existing != null && !existing.get("userId").getAsString().equals(user.id)) {
            throw new Refused(409, "ID_TAKEN", "Transfer id is taken");
        }
        long expiresAt = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
        JsonObject t = new JsonObject();
        t.addProperty("userId", user.id);
        t.addProperty("password", password);
        t.addProperty("expiresAt", expiresAt);
        state.transfers.put(id, t);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("expiresAt", expiresAt);
        return Reply.ok(o);
    }

    private Reply transferExecute(Call call) {
        checkVerificationToken(call, call.param("verificationToken"));
        JsonObject t = state.transfers.get(call.segment(0));
        if (t == null || !t.get("password").getAsString().equals(call.param("password"))
                || t.get("expiresAt").getAsLong() < System.currentTimeMillis()) {
            throw new Refused(401, "INVALID_CREDENTIAL", "Transfer id or password is wrong");
        }
        state.transfers.remove(call.segment(0));
        State.User user = state.users.get(t.get("userId").getAsString());
        return Reply.ok(signedIn(user, state.newSession(user.id), false));
    }

    private Reply minorityBind(Call call) {
        ownUser(call, 0);
        if (call.param("isMinor") == null) {
            throw new Refused(400, "BAD_REQUEST", "isMinor is required");
        }
        return Reply.ok();
    }

    // ---- in-game user info ----

    private Reply putInGameUserInfo(Call call) {
        State.User user = user(session(call));
        JsonArray list = user.inGameUserInfo == null ? new JsonArray()
                : JsonParser.parseString(user.inGameUserInfo).getAsJsonArray();
        JsonObject info = call.json();
        JsonArray kept = new JsonArray();
        for (JsonElement e : list) {
            if (!sameRole(e.getAsJsonObject(), info)) {
                kept.add(e);
            }
        }
        kept.add(info);
        user.inGameUserInfo = kept.toString();
        return Reply.ok();
    }

    private static boolean sameRole(JsonObject a, JsonObject b) {
        for (String key : a.keySet()) {
            if (key.toLowerCase().contains("id") && !a.get(key).equals(b.get(key))) {
                return false;
            }
        }
        return true;
    }

    private Reply getInGameUserInfo(Call call) {
        State.User user = user(session(call));
        return new Reply(200, user.inGameUserInfo == null ? "[]" : user.inGameUserInfo);
    }

    // ---- products and purchases ----

    private JsonObject storeProduct(String store, String id) {
        JsonObject sp = new JsonObject();
        sp.addProperty("store", store);
        sp.addProperty("id", id);
        return sp;
    }

    private JsonObject product(String productId) {
        for (JsonElement e : server.settings.getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(productId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private Reply products(Call call) {
        optionalSession(call);
        String store = store(call);
        JsonArray list = new JsonArray();
        for (JsonElement e : server.settings.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("storeProduct", storeProduct(store, p.get("id").getAsString()));
            o.addProperty("tier", "T" + p.get("tierPrice").getAsString());
            o.addProperty("productPayload", p.get("id").getAsString());
            o.add("tierPrice", p.get("tierPrice"));
            o.add("currencyCode", p.get("currencyCode"));
            JsonObject exchanged = new JsonObject();
            exchanged.add("inGameCurrencyName", p.get("currencyName"));
            exchanged.addProperty("amount", p.get("paid").getAsInt() + p.get("free").getAsInt());
            exchanged.add("amountDetail", amountDetail(p.get("paid").getAsLong(), p.get("free").getAsLong()));
            o.add("exchanged", exchanged);
            o.add("title", p.get("title"));
            o.addProperty("memo", "");
            o.addProperty("createdAt", 0);
            o.addProperty("availability", true);
            list.add(o);
        }
        return Reply.ok(list);
    }

    private static JsonObject amountDetail(long paid, long free) {
        JsonObject d = new JsonObject();
        d.addProperty("paidAmount", paid);
        d.addProperty("freeAmount", free);
        return d;
    }

    private Reply createPurchase(Call call) {
        State.User user = user(session(call));
        JsonObject body = call.json();
        JsonObject sp = body.has("storeProduct") ? body.getAsJsonObject("storeProduct") : new JsonObject();
        String productId = sp.has("id") ? sp.get("id").getAsString() : null;
        JsonObject p = product(productId);
        if (p == null) {
            throw new Refused(400, "PRODUCT_NOT_FOUND", "No such product: " + productId);
        }
        State.Order order = new State.Order(String.valueOf(state.newNumber()), user.id, productId,
                p.get("tierPrice").getAsBigDecimal(), p.get("currencyCode").getAsString());
        state.orders.put(order.id, order);
        JsonObject info = new JsonObject();
        info.addProperty("purchaseId", order.id);
        info.addProperty("productId", productId);
        info.addProperty("price", order.price);
        info.addProperty("currencyCode", order.currencyCode);
        JsonObject o = new JsonObject();
        o.addProperty("id", order.id);
        o.addProperty("purchaseInfo", info.toString());
        o.addProperty("skipStoreSdkPurchase", false);
        return Reply.ok(o);
    }

    /**
     * The purchases a store receipt holds: the payment provider sends a JSON array of purchases
     * (purchaseToken, productId, orderId, purchaseState), as text; one purchase object, or one
     * holding it as "json"/"originalJson", is read too. The store module's pay provider hands on
     * its order (orderId, payType, the notify answer): that holds the purchase the store confirmed
     * paid for the order, if any.
     */
    private java.util.List<JsonObject> receiptPurchases(JsonElement receipt) {
        java.util.List<JsonObject> purchases = new java.util.ArrayList<>();
        if (receipt == null || receipt.isJsonNull()) {
            return purchases;
        }
        if (receipt.isJsonPrimitive()) {
            try {
                receipt = JsonParser.parseString(receipt.getAsString());
            } catch (RuntimeException e) {
                return purchases;
            }
        }
        if (receipt.isJsonArray()) {
            for (JsonElement e : receipt.getAsJsonArray()) {
                purchases.addAll(receiptPurchases(e));
            }
        } else if (receipt.isJsonObject()) {
            JsonObject o = receipt.getAsJsonObject();
            JsonObject storeOrder = o.has("payType") ? state.storeOrders.get(text(o, "orderId")) : null;
            if (storeOrder != null) {
                return receiptPurchases(storeOrder.get("purchase"));
            }
            JsonElement inner = o.has("json") ? o.get("json") : o.get("originalJson");
            if (inner != null) {
                return receiptPurchases(inner);
            }
            purchases.add(o);
        }
        return purchases;
    }

    /** The purchase of the receipt for the given product, or the first one. */
    private JsonObject receiptPurchase(JsonElement receipt, String productId) {
        java.util.List<JsonObject> purchases = receiptPurchases(receipt);
        for (JsonObject p : purchases) {
            if (productId != null && productId.equals(text(p, "productId"))) {
                return p;
            }
        }
        return purchases.isEmpty() ? null : purchases.get(0);
    }

    private static String text(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** Why the receipt does not pay for the order, or null when it does. */
    private String receiptProblem(State.Order order, JsonObject purchase) {
        if (purchase == null) {
            return "RECEIPT_INVALID";
        }
        String productId = text(purchase, "productId");
        if (productId == null && purchase.has("productIds") && purchase.getAsJsonArray("productIds").size() > 0) {
            productId = purchase.getAsJsonArray("productIds").get(0).getAsString();
        }
        if (!order.productId.equals(productId)) {
            return "RECEIPT_PRODUCT_MISMATCH";
        }
        // The store's purchase state: 1 purchased, 2 pending, 0 unspecified.
        String state = text(purchase, "purchaseState");
        if (!"1".equals(state) && !"PURCHASED".equalsIgnoreCase(state)) {
            return "PURCHASE_NOT_PAID";
        }
        String token = text(purchase, "purchaseToken");
        if (token == null) {
            return "RECEIPT_INVALID";
        }
        if (usedReceipts.contains(token) && !token.equals(order.storeOrderId)) {
            return "RECEIPT_ALREADY_USED";
        }
        return null;
    }

    private void complete(State.Order order, JsonObject purchase) {
        if ("PURCHASE_SUCCESS".equals(order.status)) {
            return;
        }
        String token = text(purchase, "purchaseToken");
        usedReceipts.add(token);
        order.storeOrderId = token;
        order.status = "PURCHASE_SUCCESS";
        JsonObject p = product(order.productId);
        long[] balance = state.users.get(order.userId).balances
                .computeIfAbsent(p.get("currencyName").getAsString(), k -> new long[2]);
        balance[0] += p.get("paid").getAsLong();
        balance[1] += p.get("free").getAsLong();
        orderTimes.put(order.id, System.currentTimeMillis());
    }

    private final Map<String, Long> orderTimes = new LinkedHashMap<>();

    private Reply verifyPurchase(Call call) {
        State.User user = user(session(call));
        State.Order order = state.orders.get(call.segment(0));
        if (order == null || !order.userId.equals(user.id)) {
            throw new Refused(404, "PURCHASE_NOT_FOUND", "No such purchase: " + call.segment(0));
        }
        JsonObject o = new JsonObject();
        if (!"PURCHASE_SUCCESS".equals(order.status)) {
            JsonObject purchase = receiptPurchase(call.json().get("receipt"), order.productId);
            String problem = receiptProblem(order, purchase);
            if (problem != null) {
                o.addProperty("status", problem);
                return Reply.ok(o);
            }
            complete(order, purchase);
        }
        o.addProperty("status", order.status);
        return Reply.ok(o);
    }

    private Reply retryIncompletePurchases(Call call) {
        State.User user = user(session(call));
        JsonObject body = call.json();
        JsonElement list = body.get("receipt");
        JsonArray success = new JsonArray();
        JsonArray error = new JsonArray();
        JsonArray purchases = body.has("purchases") ? body.getAsJsonArray("purchases") : new JsonArray();
        for (JsonElement e : purchases) {
            JsonObject entry = e.getAsJsonObject();
            String storeOrderId = text(entry, "storeOrderId");
            State.Order order = state.orders.get(String.valueOf(text(entry, "transactionId")));
            JsonObject purchase = null;
            for (JsonObject candidate : receiptPurchases(list)) {
                if (candidate != null && storeOrderId != null && (storeOrderId.equals(text(candidate, "orderId"))
                        || storeOrderId.equals(text(candidate, "purchaseToken")))) {
                    purchase = candidate;
                }
            }
            String problem = order == null || !order.userId.equals(user.id) ? "PURCHASE_NOT_FOUND"
                    : "PURCHASE_SUCCESS".equals(order.status) ? null : receiptProblem(order, purchase);
            JsonObject result = new JsonObject();
            result.addProperty("storeOrderId", storeOrderId);
            if (problem == null) {
                complete(order, purchase);
                success.add(result);
            } else {
                result.addProperty("reason", problem);
                error.add(result);
            }
        }
        JsonObject o = new JsonObject();
        o.add("success", success);
        o.add("error", error);
        return Reply.ok(o);
    }

    private Reply purchaseSummary(Call call) {
        State.User user = ownUser(call, 0);
        long from = parseTime(call.query.get("from"), 0);
        long to = parseTime(call.query.get("to"), Long.MAX_VALUE);
        Map<String, JsonObject> byProduct = new LinkedHashMap<>();
        for (State.Order order : state.orders.values()) {
            Long time = orderTimes.get(order.id);
            if (!order.userId.equals(user.id) || time == null || time < from || time > to) {
                continue;
            }
            JsonObject s = byProduct.computeIfAbsent(order.productId, id -> {
                JsonObject o = new JsonObject();
                o.add("storeProduct", storeProduct(store(call), id));
                o.addProperty("count", 0);
                o.addProperty("amount", BigDecimal.ZERO);
                o.addProperty("currencyCode", order.currencyCode);
                return o;
            });
            s.addProperty("count", s.get("count").getAsInt() + 1);
            s.addProperty("amount", s.get("amount").getAsBigDecimal().add(order.price));
        }
        JsonArray list = new JsonArray();
        byProduct.values().forEach(list::add);
        return Reply.ok(list);
    }

    /** A time in seconds or milliseconds (below 10^11 is taken as seconds), in milliseconds. */
    private static long parseTime(String value, long otherwise) {
        if (value == null || value.isEmpty()) {
            return otherwise;
        }
        long t = Long.parseLong(value);
        return t < 100_000_000_000L ? t * 1000L : t;
    }

    // ---- subscriptions ----

    private Reply subscriptionProducts(Call call) {
        optionalSession(call);
        String store = store(call);
        JsonArray list = new JsonArray();
        for (JsonElement e : server.settings.getAsJsonArray("subscriptionProducts")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("storeProduct", storeProduct(store, p.get("id").getAsString()));
            o.add("period", p.get("period"));
            o.addProperty("tier", "T" + p.get("tierPrice").getAsString());
            o.add("tierPrice", p.get("tierPrice"));
            o.add("groupId", p.get("groupId"));
            o.addProperty("priority", p.has("priority") ? p.get("priority").getAsInt() : 0);
            o.addProperty("productPayload", p.get("id").getAsString());
            o.add("title", p.get("title"));
            list.add(o);
        }
        return Reply.ok(list);
    }

    private final Map<String, JsonObject> subscriptions = new LinkedHashMap<>(); // original order id -> record

    private JsonObject subscriptionRecord(String userId, String store, JsonObject purchase) {
        String productId = text(purchase, "productId");
        boolean known = false;
        for (JsonElement e : server.settings.getAsJsonArray("subscriptionProducts")) {
            known |= e.getAsJsonObject().get("id").getAsString().equals(productId);
        }
        if (!known || text(purchase, "purchaseToken") == null) {
            return null;
        }
        JsonObject record = new JsonObject();
        record.add("storeProduct", storeProduct(store, productId));
        record.addProperty("endDate", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        record.addProperty("isRevoked", false);
        record.addProperty("isFreeTrial", false);
        record.addProperty("userId", userId);
        return record;
    }

    private Reply subscribe(Call call) {
        State.User user = user(session(call));
        JsonObject purchase = receiptPurchase(call.json().get("receipt"), null);
        JsonObject record = subscriptionRecord(user.id, store(call), purchase);
        if (record == null) {
            throw new Refused(400, "RECEIPT_INVALID", "Receipt does not hold a known subscription");
        }
        subscriptions.put(String.valueOf(call.param("originalOrderId")), record);
        JsonObject o = new JsonObject();
        o.add("subscriptionRecord", record);
        return Reply.ok(o);
    }

    private Reply subscriptionRecords(Call call) {
        State.User user = ownUser(call, 0);
        JsonArray list = new JsonArray();
        for (JsonObject record : subscriptions.values()) {
            if (user.id.equals(record.get("userId").getAsString())) {
                list.add(record);
            }
        }
        return Reply.ok(list);
    }

    private Reply retrySubscriptions(Call call) {
        State.User user = user(session(call));
        JsonObject body = call.json();
        JsonArray success = new JsonArray();
        JsonArray error = new JsonArray();
        JsonObject purchase = receiptPurchase(body.get("receipt"), null);
        JsonArray ids = body.has("originalOrderIds") ? body.getAsJsonArray("originalOrderIds") : new JsonArray();
        for (JsonElement id : ids) {
            JsonObject record = subscriptionRecord(user.id, store(call), purchase);
            JsonObject result = new JsonObject();
            result.add("originalOrderId", id);
            if (record != null) {
                subscriptions.put(id.getAsString(), record);
                result.add("subscriptionStoreProduct", record.get("storeProduct"));
                success.add(result);
            } else {
                result.addProperty("reason", "RECEIPT_INVALID");
                error.add(result);
            }
        }
        JsonObject o = new JsonObject();
        o.add("success", success);
        o.add("error", error);
        return Reply.ok(o);
    }

    private Reply recoverSubscriptions(Call call) {
        State.User user = user(session(call));
        JsonArray success = new JsonArray();
        for (JsonObject purchase : receiptPurchases(call.json().get("receipt"))) {
            JsonObject record = subscriptionRecord(user.id, store(call), purchase);
            if (record != null) {
                String id = String.valueOf(text(purchase, "orderId"));
                subscriptions.put(id, record);
                JsonObject result = new JsonObject();
                result.addProperty("originalOrderId", id);
                result.add("subscriptionStoreProduct", record.get("storeProduct"));
                success.add(result);
            }
        }
        JsonObject o = new JsonObject();
        o.add("success", success);
        o.add("error", new JsonArray());
        return Reply.ok(o);
    }

    /** The signed payment info for the created purchase: its fields and an HMAC over them. */
    private Reply paySign(Call call) {
        State.User user = user(session(call));
        JsonObject body = call.json();
        State.Order order = state.orders.get(String.valueOf(text(body, "purchaseId")));
        if (order == null || !order.userId.equals(user.id)) {
            throw new Refused(404, "PURCHASE_NOT_FOUND", "No such purchase: " + text(body, "purchaseId"));
        }
        body.addProperty("sign", Base64.getEncoder().encodeToString(
                hmac("HmacSHA256", idTokenKey, body.toString().getBytes(StandardCharsets.UTF_8))));
        return new Reply(200, body.toString());
    }

    // ---- balances ----

    /** The amounts set for the signed-in user (the setting "balances"): name -> {paid, free}. */
    private JsonObject setBalances(String part) {
        return server.settings.getAsJsonObject("balances").getAsJsonObject(part);
    }

    private Reply walletBalance(Call call) {
        State.User user = user(session(call));
        Map<String, BigDecimal[]> wallet = new LinkedHashMap<>(); // currency -> {paid, free}
        setBalances("wallet").entrySet().forEach(e -> wallet.put(e.getKey(), new BigDecimal[]{
                e.getValue().getAsJsonObject().get("paid").getAsBigDecimal(),
                e.getValue().getAsJsonObject().get("free").getAsBigDecimal()}));
        for (State.Order order : state.orders.values()) {
            if (order.userId.equals(user.id) && "PURCHASE_SUCCESS".equals(order.status)) {
                BigDecimal[] amounts = wallet.computeIfAbsent(order.currencyCode, k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
                amounts[0] = amounts[0].add(order.price);
            }
        }
        JsonArray balances = new JsonArray();
        wallet.forEach((currency, amounts) -> {
            JsonObject b = new JsonObject();
            b.addProperty("currencyCode", currency);
            b.addProperty("paidAmount", amounts[0].toPlainString());
            b.addProperty("freeAmount", amounts[1].toPlainString());
            balances.add(b);
        });
        JsonObject o = new JsonObject();
        o.add("balances", balances);
        return Reply.ok(o);
    }

    private Reply userBalance(Call call) {
        State.User user = user(session(call));
        Map<String, long[]> owned = new LinkedHashMap<>();
        setBalances("user").entrySet().forEach(e -> owned.put(e.getKey(), new long[]{
                e.getValue().getAsJsonObject().get("paid").getAsLong(), e.getValue().getAsJsonObject().get("free").getAsLong()}));
        user.balances.forEach((name, amounts) -> {
            long[] sum = owned.computeIfAbsent(name, k -> new long[2]);
            sum[0] += amounts[0];
            sum[1] += amounts[1];
        });
        JsonArray balances = new JsonArray();
        owned.forEach((name, amounts) -> {
            JsonObject b = new JsonObject();
            b.addProperty("inGameCurrencyName", name);
            b.addProperty("amount", amounts[0] + amounts[1]);
            b.add("amountDetail", amountDetail(amounts[0], amounts[1]));
            balances.add(b);
        });
        JsonObject o = new JsonObject();
        o.addProperty("userId", user.id);
        o.add("balances", balances);
        return Reply.ok(o);
    }

    // ---- events, push, analytics ----

    private Reply pushToken(Call call) {
        ownUser(call, 0);
        String token = call.param("token");
        if (token == null || token.isEmpty()) {
            throw new Refused(400, "BAD_REQUEST", "token is required");
        }
        state.pushTokens.add(token);
        return Reply.ok();
    }

    private Reply events(Call call) {
        session(call);
        state.events.add(call.json());
        return Reply.ok();
    }

    private Reply getAnalyticsPermission(Call call) {
        JsonObject o = new JsonObject();
        o.addProperty("isPersonalAnalyticsOptedOut", user(session(call)).analyticsOptedOut);
        return Reply.ok(o);
    }

    private Reply putAnalyticsPermission(Call call) {
        State.User user = user(session(call));
        String value = call.param("isPersonalAnalyticsOptedOut");
        if (value == null) {
            value = call.param("personalAnalyticsOptedOut");
        }
        user.analyticsOptedOut = Boolean.parseBoolean(value);
        return Reply.ok();
    }

    // ---- account cancellation ----

    /** The user is removed at once, with the store module's accounts it signed in with. */
    private Reply applyCancellation(Call call) {
        State.User user = ownUser(call, 0);
        if (user.cancellationAppliedAt == 0) {
            user.cancellationAppliedAt = System.currentTimeMillis() / 1000L;
        }
        user.links.forEach((store, id) -> {
            if (STORE_MODULE_TYPES.contains(store.toUpperCase())) {
                long openId = Long.parseLong(id);
                state.accounts.remove(openId);
                state.storeTokens.values().removeIf(o -> o == openId);
                state.ssoTokens.values().removeIf(o -> o == openId);
                state.inheritCodes.values().removeIf(o -> o == openId);
            }
        });
        return deactivateUser(call);
    }

    private Reply cancellationStatus(Call call) {
        State.User user = ownUser(call, 0);
        JsonObject o = new JsonObject();
        o.addProperty("applyTime", user.cancellationAppliedAt);
        return Reply.ok(o);
    }

    private Reply revokeCancellation(Call call) {
        ownUser(call, 0).cancellationAppliedAt = 0;
        return Reply.ok();
    }

    /** Customer-service tickets: none are open or new on the stand-in. */
    private Reply csTickets(Call call) {
        session(call);
        if (call.param("content") == null) {
            throw new Refused(400, "BAD_REQUEST", "content is required");
        }
        JsonObject o = new JsonObject();
        o.addProperty("openSum", 0);
        o.addProperty("newSum", 0);
        return Reply.ok(o);
    }

    // ---- government policy ----

    private Reply heartbeat(Call call) {
        State.User user = user(session(call));
        JsonObject o = new JsonObject();
        o.addProperty("event", call.param("event"));
        o.addProperty("realName", user.realNameDone);
        return Reply.ok(o);
    }

    /** Real-name registration: the name and id number come Base64 encoded; the id is checked as a PRC id. */
    private Reply realName(Call call) {
        State.User user = user(session(call));
        String name = decode64(call.param("realName"));
        String id = decode64(call.param("certificate"));
        if (name == null || name.trim().isEmpty() || !validIdNumber(id)) {
            throw new Refused(400, "REAL_NAME_INVALID", "Name or id number is invalid");
        }
        user.realNameDone = true;
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.addProperty("adult", age(id) >= 18);
        return Reply.ok(o);
    }

    private static String decode64(String s) {
        try {
            return s == null ? null : new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** 18 characters, the last a check digit over the first 17 (weights 2^(17-i) mod 11). */
    static boolean validIdNumber(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static int age(String id) {
        int year = Integer.parseInt(id.substring(6, 10));
        return java.time.LocalDate.now().getYear() - year;
    }
}
