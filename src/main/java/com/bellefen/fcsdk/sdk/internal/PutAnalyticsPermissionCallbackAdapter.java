/*
 * Adapts a FunctionalCallback carrying an FCSDKError into the app's optional
 * PutAnalyticsPermissionResultCallback, logging any failure through ErrorLogger before passing the
 * same error on.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;

/**
 * Relays the result of storing the analytics permission.
 */
public final class PutAnalyticsPermissionCallbackAdapter implements FunctionalCallback<FCSDKError> {
    public final FCSDK.PutAnalyticsPermissionResultCallback callback;

    public PutAnalyticsPermissionCallbackAdapter(FCSDK.PutAnalyticsPermissionResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(FCSDKError error) {
        // A null error means the permission was stored; only failures are logged.
        if (error != null) {
            ErrorLogger.log(error, "Failed to put analytics permission: ");
        }
        // The app may pass no callback; the result is then only logged and nothing else is
        // notified.
        if (callback != null) {
            callback.onComplete(error);
        }
    }
}
