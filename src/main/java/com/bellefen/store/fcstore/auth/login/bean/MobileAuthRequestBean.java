package com.bellefen.store.fcstore.auth.login.bean;

/**
 * Credential of a mobile-auth login, sent as Base64 JSON: the one-click token, or the phone and
 * the SMS code. type is logged as "one_key" on login success.
 */
public class MobileAuthRequestBean {
    /**
     * The SMS code path (no one-click token).
     */
    public static final int MOBILE_AUTH_MSG = 0;

    private String token;
    private String phone;
    private String code;
    private int type;

    public MobileAuthRequestBean(String token, String phone, String code, int type) {
        this.token = token;
        this.phone = phone;
        this.code = code;
        this.type = type;
    }

    public String getPhone() {
        return phone;
    }

    public int getType() {
        return type;
    }
}
