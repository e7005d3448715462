/*
 * Lets a debug configuration force a sign-in error: the "auth" entry may yield an error, which is
 * sent to the sign-in completion handler instead of running the inherited sign-in.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.common.FCLog;

import org.json.JSONObject;

public final class DebugSignInManager extends SignInManager {
    public final JSONObject config;

    public DebugSignInManager(JSONObject config) {
        this.config = config;
    }

    @Override
    public final void signIn(Activity activity, String storeType) {
        InternalSDKError error = DebugFeatureUtil
                .nextDebugResult(this.config, "auth");
        // Both conditions must hold; with debug features off, a configured error is ignored and
        // the normal flow runs.
        if(error != null && DebugFeature.isDebugFeatureEnabled()) {
            FCLog.d("debug sign-in error: " + error);
            EventHandlerProxy.instance.onSignInComplete(error, null);
            return;
        }
        super.signIn(activity, storeType);
    }
}
