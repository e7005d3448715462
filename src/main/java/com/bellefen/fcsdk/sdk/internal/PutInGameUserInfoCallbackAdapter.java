/*
 * Turns the two-argument upload result into the app's one-argument
 * PutInGameUserInfoResultCallback, logging any failure through ErrorLogger first and then
 * forwarding only the error.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;

/**
 * Relays the result of uploading the in-game user info; the reply body is not used.
 */
public final class PutInGameUserInfoCallbackAdapter implements FunctionalCallback2<FCSDKError, String> {
    public final FCSDK.PutInGameUserInfoResultCallback callback;

    public PutInGameUserInfoCallbackAdapter(FCSDK.PutInGameUserInfoResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(FCSDKError error, String result) {
        // The log entry is written before the callback runs, and is written even when no callback
        // was given.
        if (error != null) {
            ErrorLogger.log(error, "Failed to put in-game user info: ");
        }
        // A null callback is skipped; a null error passed on tells the app the upload succeeded.
        if (callback != null) {
            callback.onComplete(error);
        }
    }
}
