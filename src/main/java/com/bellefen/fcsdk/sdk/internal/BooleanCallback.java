/*
 * Receives the answer to the quit reminder and exits the app only on an explicit TRUE.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;

/**
 * Answer of the quit reminder: TRUE quits the game, FALSE keeps it running.
 */
public final class BooleanCallback implements FunctionalCallback<Boolean> {
    public final Activity activity;

    public BooleanCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Boolean quit) {
        // Boolean.TRUE.equals counts a null answer as FALSE, so the game keeps running.
        if (Boolean.TRUE.equals(quit)) {
            FCLog.i("User quit the game.");
            AppUtil.exitApp(activity);
        }
    }
}
