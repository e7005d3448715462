/*
 * Turns an internal result into the public callback's (error, opted-out) form: an error is passed
 * on with false, otherwise the entity's opted-out flag goes out with a null error.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.repository.entities.event.AnalyticsPermissionEntity;

/**
 * Callback for fetching analytics opt-out permission.
 */
public final class AnalyticsPermissionCallback implements FunctionalCallback2<FCSDKError, AnalyticsPermissionEntity> {

    public final FCSDK.GetAnalyticsPermissionResultCallback callback;

    public AnalyticsPermissionCallback(FCSDK.GetAnalyticsPermissionResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(FCSDKError error, AnalyticsPermissionEntity response) {
        if (error != null) {
            callback.onComplete(error, false);
            return;
        }

        // A null error is taken to mean the response is non-null.
        callback.onComplete(null, response.isPersonalAnalyticsOptedOut());
    }
}
