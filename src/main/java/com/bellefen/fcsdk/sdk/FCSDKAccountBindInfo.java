package com.bellefen.fcsdk.sdk;

/**
 * One sign-in method of the account and whether it is bound, as the store's bind-info reply
 * lists it.
 */
public class FCSDKAccountBindInfo {
    private String type;
    private boolean bound;

    public String getType() {
        return type;
    }

    public boolean isBound() {
        return bound;
    }
}
