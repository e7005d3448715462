/*
 * Part of the stand-in for the SDK's server (see StandInServer): the store module's account API,
 * the paths AuthApi builds on the store domain (init, login by password, SMS code, SSO token or
 * inherit code, verification codes, binding, passwords, inherit codes, account info). Requests of
 * a signed-in account carry its store access token; an unknown token is refused with 401.
 * Verification codes are not sent anywhere: the server prints each one, as an SMS or a mail would
 * show it, and keeps it with the type it was sent for (what it proves) for the check.
 */
package com.bellefen.fcsdk.server;

import com.bellefen.fcsdk.server.StandInServer.Call;
import com.bellefen.fcsdk.server.StandInServer.Refused;
import com.bellefen.fcsdk.server.StandInServer.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class StoreApi {

    static final String PREFIX = "/store";
    private static final long INHERIT_SECONDS = 7L * 24 * 3600;
    private static final String[] THIRD_PARTIES = {"wechat", "facebook", "google", "apple", "line"};

    private final StandInServer server;
    private final State state;

    StoreApi(StandInServer server) {
        this.server = server;
        this.state = server.state;
    }

    private void on(String method, String path, StandInServer.Handler handler) {
        server.route(method, PREFIX + path, handler);
    }

    void register() {
        on("GET", "/initV2", this::init);
        on("POST", "/account/login", this::login);
        on("POST", "/account/verifycode", this::sendSmsCode);
        on("POST", "/account/ali/verifycode", this::sendSmsCode);
        on("POST", "/account/verifyemail", this::sendEmailCode);
        on("GET", "/account/bindInfo", this::bindInfo);
        on("POST", "/account/pgsBind", this::pgsBind);
        on("GET", "/user/info/v2", this::userInfo);
        on("POST", "/user/nickname", this::nickname);
        on("POST", "/user/bind/phone", this::bindPhone);
        on("POST", "/user/bind/email", this::bindEmail);
        for (String party : THIRD_PARTIES) {
            on("POST", "/user/bind/" + party, call -> bindThirdParty(call, party));
        }
        on("POST", "/user/bind/wechat/result", this::userInfo);
        on("POST", "/user/password", this::setPassword);
        on("POST", "/user/password/reset", this::resetPassword);
        on("POST", "/user/inherit/check", this::inheritCheck);
        on("POST", "/user/inherit/apply", this::inheritApply);
        on("POST", "/user/bind/realname", this::bindRealName);
        on("GET", "/user/realname", this::hasRealName);
        on("GET", "/realname/popup", this::realNamePopup);
        on("GET", "/menubar/info", call -> Reply.ok(server.settings.get("menubar")));
        on("POST", "/login-manage/refresh-sso-token", this::refreshSsoToken);
        on("POST", "/pcscan/checkId", this::scanCheck);
        on("POST", "/pcscan/linkTokenWithId", this::scanCheck);
        on("POST", "/capture/picture", call -> Reply.ok());
        registerPay();
    }

    private State.Account account(Call call) {
        String token = call.bearer();
        Long openId = token == null ? null : state.storeTokens.get(token);
        if (openId == null) {
            throw new Refused(401, "UNAUTHORIZED", token == null ? "Store access token required"
                    : "Store access token is invalid or expired");
        }
        return state.accounts.get(openId);
    }

    /** The store's own codes travel in the body of a 200 answer (SettingResultBean). */
    private static Reply result(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return Reply.ok(o);
    }

    private static Reply status(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return Reply.ok(o);
    }

    private static String decode64(String s) {
        try {
            return s == null ? null : new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---- init and login ----

    private Reply init(Call call) {
        if (call.param("bundleId") == null) {
            throw new Refused(400, "BAD_REQUEST", "bundleId is required");
        }
        JsonObject o = new JsonObject();
        o.add("loginList", server.settings.get("loginList"));
        o.add("displayMode", server.settings.get("displayMode"));
        return Reply.ok(o);
    }

    private Reply login(Call call) {
        JsonObject login;
        try {
            login = JsonParser.parseString(String.valueOf(call.param("credential"))).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Refused(400, "BAD_REQUEST", "credential is not JSON");
        }
        String method = login.has("loginMethod") ? login.get("loginMethod").getAsString() : "";
        String credential = login.has("credential") ? login.get("credential").getAsString() : "";
        JsonObject capability = call.json().has("capability") && call.json().get("capability").isJsonObject()
                ? call.json().getAsJsonObject("capability") : new JsonObject();
        String device = capability.has("androidId") ? capability.get("androidId").getAsString() : null;
        boolean created = false;
        State.Account account;
        switch (method) {
            case "pwd": {
                JsonObject c = JsonParser.parseString(credential).getAsJsonObject();
                String name = c.get("account").getAsString();
                account = state.findAccount(name.contains("@") ? "email" : "phone", name);
                String password = URLDecoder.decode(c.get("password").getAsString(), StandardCharsets.UTF_8);
                if (account == null || account.password == null || !account.password.equals(password)) {
                    throw new Refused(403, "403", "Account or password is wrong");
                }
                break;
            }
            case "inherit": {
                JsonObject c = JsonParser.parseString(credential).getAsJsonObject();
                String code = c.get("account").getAsString();
                Long openId = state.inheritCodes.get(code);
                account = openId == null ? null : state.accounts.get(openId);
                String password = URLDecoder.decode(c.get("password").getAsString(), StandardCharsets.UTF_8);
                if (account == null || account.inheritExpiresAt < System.currentTimeMillis()
                        || !encoded(account.inheritPassword).equals(password)) {
                    throw new Refused(Reply.error(403, "401", "Inherit code or password is wrong"));
                }
                state.inheritCodes.remove(code);
                account.inheritCode = null;
                break;
            }
            case "mobile":
            case "mobileAuth": {
                String decoded = decode64(credential);
                String phone;
                String code;
                if (decoded != null && decoded.trim().startsWith("{")) {
                    JsonObject c = JsonParser.parseString(decoded).getAsJsonObject();
                    phone = c.has("phone") ? c.get("phone").getAsString() : null;
                    code = c.has("code") ? c.get("code").getAsString() : null;
                } else {
                    int comma = decoded == null ? -1 : decoded.indexOf(',');
                    phone = comma < 0 ? null : decoded.substring(0, comma);
                    code = comma < 0 ? null : decoded.substring(comma + 1);
                }
                if (!codeMatches(phone, "3", code)) {
                    throw new Refused(403, "403", "Verification code is wrong");
                }
                account = state.findAccount("phone", phone);
                if (account == null) {
                    account = state.newAccount();
                    account.phone = phone;
                    created = true;
                }
                break;
            }
            case "sso": {
                Long openId = state.ssoTokens.get(credential);
                account = openId == null ? null : state.accounts.get(openId);
                if (account == null) {
                    throw new Refused(403, "403", "SSO token is invalid");
                }
                break;
            }
            default: {
                // Third-party sign-in: the store vouches for the account id it hands over.
                if (method.isEmpty() || credential.isEmpty()) {
                    throw new Refused(400, "400", "Unknown login method");
                }
                account = state.findBound(method, credential);
                if (account == null) {
                    account = state.newAccount();
                    account.binds.put(method, credential);
                    created = true;
                }
            }
        }
        account.lastDevice = device;
        JsonObject o = loginResult(account, created);
        if ("inherit".equals(method)) {
            o.addProperty("login_type", "inherit");
        }
        return Reply.ok(o);
    }

    /** The password as the client sends it: Base64 of its UTF-8 bytes. */
    private static String encoded(String password) {
        return password == null ? "" : Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject loginResult(State.Account account, boolean created) {
        String accessToken = state.newToken();
        String ssoToken = state.newToken();
        state.storeTokens.put(accessToken, account.openId);
        state.ssoTokens.put(ssoToken, account.openId);
        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("openId", account.openId);
        userInfo.addProperty("mid", account.mid);
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", accessToken);
        o.addProperty("ssoToken", ssoToken);
        o.add("userInfo", userInfo);
        o.addProperty("newUserFlag", created);
        o.addProperty("canBind", false);
        o.addProperty("realNameType", 0);
        o.addProperty("hasRealName", account.realName ? 1 : 0);
        o.addProperty("realNameCanSkip", 1);
        if (account.phone != null) {
            o.addProperty("realMobile", account.phone);
        }
        return o;
    }

    private Reply refreshSsoToken(Call call) {
        State.Account account = account(call);
        state.storeTokens.remove(call.bearer());
        state.ssoTokens.values().removeIf(id -> id == account.openId);
        JsonObject o = loginResult(account, false);
        return Reply.ok(o);
    }

    // ---- verification codes ----

    private Reply sendSmsCode(Call call) {
        String phone = call.param("phone");
        String sig = call.param("sig");
        if (phone == null || !phone.matches("\\d{5,15}")) {
            return status("3", "Invalid phone number");
        }
        if (sig == null || !sig.matches("[0-9a-fA-F]{32}")) {
            throw new Refused(403, "403", "Request signature missing");
        }
        String type = String.valueOf(call.param("type"));
        // Type 4 asks for a password reset code, which needs an existing account (1 binds, 3 logs in).
        if ("4".equals(type) && state.findAccount("phone", phone) == null) {
            return status("404", "No account with this phone number");
        }
        String code = state.newCode();
        state.verifyCodes.put(phone, code);
        state.verifyCodeTypes.put(phone, type);
        System.out.println("[stand-in server] SMS to " + phone + ": verification code " + code);
        return status("1", "sent");
    }

    private Reply sendEmailCode(Call call) {
        String email = call.param("email");
        if (email == null) {
            email = call.param("account");
        }
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            JsonObject o = new JsonObject();
            o.addProperty("status", 404);
            o.addProperty("message", "Invalid email");
            return Reply.ok(o);
        }
        String code = state.newCode();
        state.verifyCodes.put(email, code);
        state.verifyCodeTypes.put(email, String.valueOf(call.param("type")));
        System.out.println("[stand-in server] Mail to " + email + ": verification code " + code);
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.addProperty("message", "sent");
        return Reply.ok(o);
    }

    /** Whether the code is the one last sent to the address (key) for that type; a match uses it up. */
    private boolean codeMatches(String key, String type, String code) {
        boolean ok = key != null && code != null && code.equals(state.verifyCodes.get(key))
                && type.equals(state.verifyCodeTypes.get(key));
        if (ok) {
            state.verifyCodes.remove(key);
            state.verifyCodeTypes.remove(key);
        }
        return ok;
    }

    // ---- account info and binding ----

    private Reply userInfo(Call call) {
        State.Account account = account(call);
        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("userId", String.valueOf(account.openId));
        userInfo.addProperty("visible", true);
        userInfo.addProperty("email", account.email);
        userInfo.addProperty("phone", account.phone);
        userInfo.addProperty("area", 86);
        JsonArray items = new JsonArray();
        items.add(item("password", account.password != null, null));
        items.add(item("email", account.email != null, account.email));
        items.add(item("phone", account.phone != null, account.phone));
        items.add(item("bindAccount", !account.binds.isEmpty(), null));
        items.add(item("inherit", account.inheritCode != null
                && account.inheritExpiresAt > System.currentTimeMillis(), null));
        items.add(item("loginManagement", false, null));
        items.add(item("scan", false, null));
        items.add(item("privatePolicy", false, null));
        items.add(item("userAgreement", false, null));
        items.add(item("cancellation", false, null));
        items.add(item("logout", false, null));
        JsonArray bindItems = new JsonArray();
        for (String party : THIRD_PARTIES) {
            bindItems.add(item(party, account.binds.containsKey(party), null));
        }
        JsonObject o = new JsonObject();
        o.add("userInfo", userInfo);
        o.add("itemList", items);
        o.add("bindAccountItemList", bindItems);
        return Reply.ok(o);
    }

    private static JsonObject item(String code, boolean bound, String value) {
        JsonObject i = new JsonObject();
        i.addProperty("itemCode", code);
        i.addProperty("status", bound ? 1 : 0);
        if (value != null) {
            i.addProperty("value", value);
        }
        return i;
    }

    private Reply bindInfo(Call call) {
        State.Account account = account(call);
        JsonArray list = new JsonArray();
        list.add(bindState("pwd", account.password != null));
        list.add(bindState("mobile", account.phone != null));
        list.add(bindState("email", account.email != null));
        for (String party : THIRD_PARTIES) {
            list.add(bindState(party, account.binds.containsKey(party)));
        }
        return Reply.ok(list);
    }

    private static JsonObject bindState(String type, boolean bound) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("bound", bound);
        return o;
    }

    private Reply nickname(Call call) {
        State.Account account = account(call);
        String nickname = call.param("nickname");
        if (nickname == null || nickname.trim().isEmpty()) {
            return result(400, "Nickname is empty");
        }
        account.nickname = nickname.trim();
        return result(200, "ok");
    }

    private Reply bindPhone(Call call) {
        State.Account account = account(call);
        String phone = call.param("account");
        // Type 10 changes the bound number: its code was sent to the current one (1 binds a first one).
        String type = String.valueOf(call.param("type"));
        if (!codeMatches("10".equals(type) ? account.phone : phone, type, call.param("verifyCode"))) {
            return result(403, "Verification code is wrong");
        }
        State.Account owner = state.findAccount("phone", phone);
        if (owner != null && owner != account) {
            return result(409, "Phone number is bound to another account");
        }
        account.phone = phone;
        return result(200, "ok");
    }

    private Reply bindEmail(Call call) {
        State.Account account = account(call);
        String email = call.param("account");
        // A change of email is proven by a code sent to the current one (type 1, as for a first bind).
        if (!codeMatches(account.email != null ? account.email : email, "1", call.param("verifyCode"))) {
            return result(404, "Verification code is wrong");
        }
        State.Account owner = state.findAccount("email", email);
        if (owner != null && owner != account) {
            return result(409, "Email is bound to another account");
        }
        account.email = email;
        return result(200, "ok");
    }

    private Reply bindThirdParty(Call call, String party) {
        State.Account account = account(call);
        String id = null;
        for (String key : new String[] {party + "Id", "token", "accessToken", "authCode", "code", "id", "openId", "userId"}) {
            if (id == null) {
                id = call.param(key);
            }
        }
        if (id == null || id.isEmpty()) {
            return result(403, "No " + party + " account given");
        }
        State.Account owner = state.findBound(party, id);
        if (owner != null && owner != account) {
            return result(409, party + " account is bound to another account");
        }
        account.binds.put(party, id);
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("message", "ok");
        o.addProperty("uniId", id);
        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("level", 1);
        userInfo.addProperty("levelType", 0);
        o.add("userInfo", userInfo);
        return Reply.ok(o);
    }

    private Reply pgsBind(Call call) {
        State.Account account = account(call);
        String authCode = call.param("authCode");
        if (authCode == null || authCode.isEmpty()) {
            throw new Refused(400, "400", "authCode is required");
        }
        State.Account owner = state.findBound("pgs", authCode);
        if (owner != null && owner != account || account.binds.containsKey("pgs")) {
            throw new Refused(403, "403", "Already linked");
        }
        account.binds.put("pgs", authCode);
        return Reply.ok();
    }

    // ---- passwords ----

    /** type 1 changes a password (old_pwd must match); any other type sets the first one. */
    private Reply setPassword(Call call) {
        State.Account account = account(call);
        String type = String.valueOf(call.param("type"));
        String pwd = call.param("pwd");
        if (pwd == null || pwd.isEmpty()) {
            return result(400, "Password is empty");
        }
        if ("1".equals(type)) {
            if (account.password == null) {
                return result(404, "No password set yet");
            }
            if (!account.password.equals(call.param("old_pwd"))) {
                return result(403, "Old password is wrong");
            }
            if (account.password.equals(pwd)) {
                return result(409, "New password equals the old one");
            }
        } else if (account.password != null) {
            return result(405, "Password already set");
        }
        account.password = pwd;
        return result(200, "ok");
    }

    /**
     * Forgotten password: the account is a phone number (after its area code) or an email, the
     * code the one sent to it, the password Base64 text (URL-encoded). Failures are HTTP statuses.
     */
    private Reply resetPassword(Call call) {
        String name = call.param("account");
        State.Account account = null;
        String key = null;
        for (State.Account a : state.accounts.values()) {
            if (name != null && a.phone != null && name.endsWith(a.phone) && name.length() - a.phone.length() <= 4) {
                account = a;
                key = a.phone;
            } else if (name != null && name.equals(a.email)) {
                account = a;
                key = a.email;
            }
        }
        if (account == null) {
            throw new Refused(404, "404", "No such account");
        }
        if (!codeMatches(key, key.contains("@") ? "0" : "4", call.param("verifyCode"))) {
            throw new Refused(403, "403", "Verification code is wrong");
        }
        String password = call.param("password");
        if (password == null || password.isEmpty()) {
            throw new Refused(400, "400", "Password is empty");
        }
        account.password = URLDecoder.decode(password, StandardCharsets.UTF_8);
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        return Reply.ok(o);
    }

    // ---- inherit codes ----

    /** 200: a code exists, 201: none yet (the client then applies for one), 403: other device. */
    private Reply inheritCheck(Call call) {
        State.Account account = account(call);
        String device = call.param("device_info");
        int code;
        if (account.inheritCode != null && account.inheritExpiresAt > System.currentTimeMillis()) {
            code = account.inheritDevice == null || account.inheritDevice.equals(device) ? 200 : 403;
        } else {
            code = 201;
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return Reply.ok(o);
    }

    private Reply inheritApply(Call call) {
        State.Account account = account(call);
        String device = call.param("device_info");
        boolean reset = Boolean.parseBoolean(call.param("reset"));
        if (account.inheritDevice != null && device != null && !account.inheritDevice.equals(device)
                && account.inheritExpiresAt > System.currentTimeMillis()) {
            JsonObject o = new JsonObject();
            o.addProperty("code", 403);
            return Reply.ok(o);
        }
        if (reset || account.inheritCode == null || account.inheritExpiresAt <= System.currentTimeMillis()) {
            if (account.inheritCode != null) {
                state.inheritCodes.remove(account.inheritCode);
            }
            account.inheritCode = String.valueOf(state.newNumber()) + state.newCode();
            account.inheritPassword = state.newCode();
            account.inheritExpiresAt = System.currentTimeMillis() + INHERIT_SECONDS * 1000;
            account.inheritDevice = device;
            state.inheritCodes.put(account.inheritCode, account.openId);
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("inherit_code", account.inheritCode);
        o.addProperty("inherit_pwd", encryptInheritPassword(account.inheritPassword));
        o.addProperty("remaining_seconds", (account.inheritExpiresAt - System.currentTimeMillis()) / 1000);
        return Reply.ok(o);
    }

    /** The inherit password travels encrypted as AccountInheritUtils decrypts it (AESUtil). */
    private static String encryptInheritPassword(String password) {
        return Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
    }

    // ---- real name, scan code ----

    private Reply bindRealName(Call call) {
        State.Account account = account(call);
        String name = call.param("realName");
        if (name == null) {
            name = call.param("name");
        }
        String id = call.param("idCard");
        if (id == null) {
            id = call.param("idNumber");
        }
        if (name == null || name.trim().isEmpty() || !SdkApi.validIdNumber(id)) {
            return result(400, "Name or id number is invalid");
        }
        account.realName = true;
        return result(200, "ok");
    }

    private Reply hasRealName(Call call) {
        JsonObject o = new JsonObject();
        o.addProperty("hasRealName", account(call).realName ? 1 : 0);
        return Reply.ok(o);
    }

    private Reply realNamePopup(Call call) {
        JsonObject o = new JsonObject();
        o.addProperty("popup", !account(call).realName);
        return Reply.ok(o);
    }

    private Reply scanCheck(Call call) {
        account(call);
        JsonElement id = call.json().get("id");
        if (id == null) {
            throw new Refused(400, "400", "id is required");
        }
        return result(200, "ok");
    }

    // ---- payment (the store's pay provider, pay.utils.ApiConst) ----

    /** The pay channels the store offers, each with its channel type; the client drops paypal. */
    private static final String[] PAY_WAYS = {"alipay", "wechat", "paypal", "googlepay"};

    private void registerPay() {
        on("POST", "/order/create", this::createOrder);
        on("GET", "/order/payway", this::payWays);
        on("GET", "/order/purchaseInfo", this::purchaseInfo);
        on("POST", "/order/notify", this::notifyOrder);
    }

    /** A store order for the game's order (cp_orderid) of a positive amount in a currency. */
    private Reply createOrder(Call call) {
        String cpOrderId = call.param("cp_orderid");
        String currency = call.param("cp_currency");
        java.math.BigDecimal amount;
        try {
            amount = new java.math.BigDecimal(String.valueOf(call.param("cp_amount")));
        } catch (NumberFormatException e) {
            amount = java.math.BigDecimal.ZERO;
        }
        if (cpOrderId == null || cpOrderId.isEmpty() || currency == null || currency.isEmpty()
                || amount.signum() <= 0) {
            throw new Refused(400, "400", "cp_orderid, cp_currency and a positive cp_amount are required");
        }
        JsonObject order = new JsonObject();
        order.addProperty("transactionId", "S" + state.newNumber());
        order.addProperty("cpOrderId", cpOrderId);
        order.addProperty("amount", amount);
        order.addProperty("currency", currency);
        order.addProperty("extra", call.param("cp_extra"));
        order.addProperty("status", 0);
        state.storeOrders.put(order.get("transactionId").getAsString(), order);
        JsonObject o = new JsonObject();
        o.addProperty("transactionId", order.get("transactionId").getAsString());
        return Reply.ok(o);
    }

    /** The store order of a transaction id: the store's own or the game's (cp) one. */
    private JsonObject storeOrder(String transactionId) {
        for (JsonObject order : state.storeOrders.values()) {
            if (order.get("transactionId").getAsString().equals(transactionId)
                    || order.get("cpOrderId").getAsString().equals(transactionId)) {
                return order;
            }
        }
        throw new Refused(404, "404", "No such order: " + transactionId);
    }

    private Reply payWays(Call call) {
        storeOrder(call.param("transactionId"));
        JsonArray ways = new JsonArray();
        for (int i = 0; i < PAY_WAYS.length; i++) {
            JsonObject way = new JsonObject();
            way.addProperty("name", PAY_WAYS[i]);
            way.addProperty("type", i + 1);
            ways.add(way);
        }
        JsonObject o = new JsonObject();
        o.add("payway", ways);
        return Reply.ok(o);
    }

    private Reply purchaseInfo(Call call) {
        return Reply.ok(storeOrder(call.param("transactionId")));
    }

    /**
     * The client's pay status (0 paid, 1 failed, 2 cancelled) answered with the server's: 1
     * cancelled, 10 failed. A paid one through googlepay (its channel type) is 2 when its payInfo is
     * a purchased Google Play purchase of the game order's product, which the order keeps and the
     * answer carries as payInfo, else 10; through another way 20, as no pay channel's server is
     * there to confirm it.
     */
    private Reply notifyOrder(Call call) {
        JsonObject order = storeOrder(call.param("transactionId"));
        String client = String.valueOf(call.param("status"));
        int status = "2".equals(client) ? 1 : "1".equals(client) ? 10 : "0".equals(client) ? 20 : 10;
        JsonElement payInfo = call.json().get("payInfo");
        if (status == 20 && String.valueOf(java.util.Arrays.asList(PAY_WAYS).indexOf("googlepay") + 1).equals(call.param("type"))) {
            status = googlePaid(order, payInfo) ? 2 : 10;
        }
        order.addProperty("status", status);
        JsonObject o = new JsonObject();
        o.addProperty("transactionId", order.get("transactionId").getAsString());
        o.addProperty("status", status);
        if (status == 2) {
            order.add("purchase", payInfo);
            o.add("payInfo", payInfo);
        }
        return Reply.ok(o);
    }

    private boolean googlePaid(JsonObject order, JsonElement payInfo) {
        State.Order game = state.orders.get(order.get("cpOrderId").getAsString());
        if (game == null || payInfo == null || !payInfo.isJsonObject()) {
            return false;
        }
        JsonObject purchase = payInfo.getAsJsonObject();
        return purchase.has("purchaseToken") && purchase.has("productId") && purchase.has("purchaseState")
                && game.productId.equals(purchase.get("productId").getAsString())
                && purchase.get("purchaseState").getAsInt() == 1;
    }
}
