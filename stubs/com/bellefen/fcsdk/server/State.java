/*
 * Part of the stand-in for the SDK's server (see StandInServer): the in-memory state of one run,
 * users, sessions and tokens of the SDK's API, orders and balances, and the store module's
 * accounts, tokens, verification codes and inherit codes.
 */
package com.bellefen.fcsdk.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class State {

    private final SecureRandom random = new SecureRandom();
    private long nextNumber = 100000;

    /** An SDK user; links maps a store type to the account id it signed in with. */
    public static final class User {
        public final String id;
        public final long registeredAt = System.currentTimeMillis();
        public final Map<String, String> links = new LinkedHashMap<>();
        public final Map<String, long[]> balances = new LinkedHashMap<>(); // name -> {paid, free}
        public String inGameUserInfo;
        public boolean analyticsOptedOut;
        public long cancellationAppliedAt; // seconds; 0: no cancellation pending
        public boolean deleted;
        public boolean realNameDone;
        public String activationCode;

        User(String id) {
            this.id = id;
        }
    }

    /** A signed-in session of the SDK's API. */
    public static final class Session {
        public final String userId;
        public final String id;
        public final String token;
        public String accessToken;

        Session(String userId, String id, String token) {
            this.userId = userId;
            this.id = id;
            this.token = token;
        }
    }

    /** A purchase created by /iap/purchase and verified later. */
    public static final class Order {
        public final String id;
        public final String userId;
        public final String productId;
        public final BigDecimal price;
        public final String currencyCode;
        public String status = "CREATED";
        public String storeOrderId;

        Order(String id, String userId, String productId, BigDecimal price, String currencyCode) {
            this.id = id;
            this.userId = userId;
            this.productId = productId;
            this.price = price;
            this.currencyCode = currencyCode;
        }
    }

    /** An account of the store module (its "fc id" is openId). */
    public static final class Account {
        public final long openId;
        public final long mid;
        public String email;
        public String phone;
        public String password; // as the client sends it (Base64 of its MD5)
        public String nickname;
        public final Map<String, String> binds = new LinkedHashMap<>(); // login method -> id
        public String inheritCode;
        public String inheritPassword;
        public long inheritExpiresAt;
        public String inheritDevice;
        public String lastDevice;
        public boolean realName;

        Account(long openId, long mid) {
            this.openId = openId;
            this.mid = mid;
        }
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> storeSubjects = new HashMap<>(); // "STORE:subject" -> user id
    public final Map<String, Session> sessions = new HashMap<>(); // session token -> session
    public final Map<String, Session> accessTokens = new HashMap<>(); // access token -> session
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, JsonObject> transfers = new HashMap<>(); // transfer id -> {password, userId, expiresAt}
    public final List<JsonObject> events = new ArrayList<>();
    public final List<String> pushTokens = new ArrayList<>();

    public final Map<Long, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Long> storeTokens = new HashMap<>(); // store access token -> open id
    public final Map<String, Long> ssoTokens = new HashMap<>(); // sso token -> open id
    public final Map<String, String> verifyCodes = new HashMap<>(); // phone or email -> code
    public final Map<String, String> verifyCodeTypes = new HashMap<>(); // phone or email -> the type its code was sent for
    public final Map<String, Long> inheritCodes = new HashMap<>(); // inherit code -> open id
    // The store's payment orders: store transaction id -> {transactionId, cpOrderId, amount, currency, extra, status,
    // and once its pay channel's payment is confirmed, purchase}
    public final Map<String, JsonObject> storeOrders = new LinkedHashMap<>();

    public synchronized String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    public synchronized long newNumber() {
        return nextNumber++;
    }

    /** Six digits, as an SMS or mail would carry. */
    public synchronized String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    public User newUser() {
        User user = new User(String.valueOf(newNumber()));
        users.put(user.id, user);
        return user;
    }

    public Session newSession(String userId) {
        Session session = new Session(userId, newToken(), newToken());
        sessions.put(session.token, session);
        newAccessToken(session);
        return session;
    }

    /** Gives the session a new access token; the old one stops working. */
    public void newAccessToken(Session session) {
        if (session.accessToken != null) {
            accessTokens.remove(session.accessToken);
        }
        session.accessToken = newToken();
        accessTokens.put(session.accessToken, session);
    }

    public void endSession(Session session) {
        sessions.remove(session.token);
        accessTokens.remove(session.accessToken);
    }

    public Account newAccount() {
        long openId = newNumber();
        Account account = new Account(openId, openId * 7 % 1000003);
        accounts.put(openId, account);
        return account;
    }

    public Account findAccount(String field, String value) {
        for (Account a : accounts.values()) {
            String v = "email".equals(field) ? a.email : "phone".equals(field) ? a.phone : null;
            if (value != null && value.equals(v)) {
                return a;
            }
        }
        return null;
    }

    public Account findBound(String method, String id) {
        for (Account a : accounts.values()) {
            if (id != null && id.equals(a.binds.get(method))) {
                return a;
            }
        }
        return null;
    }
}
