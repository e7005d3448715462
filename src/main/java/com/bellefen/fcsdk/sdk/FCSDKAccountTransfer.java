package com.bellefen.fcsdk.sdk;

/**
 * The id and password that move an account to another device.
 */
public class FCSDKAccountTransfer {
    private final String userId;
    private final String password;

    public FCSDKAccountTransfer(String userId, String password) {
        this.userId = userId;
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }
}
