package com.bellefen.facebook.sdk;

import android.content.Context;

import com.facebook.FacebookSdk;

/**
 * Starts the Facebook SDK once, before a Facebook feature is used.
 */
public final class FacebookInitializer {
    private FacebookInitializer() {
    }

    public static void initFacebookSdk(Context context) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }
    }
}
