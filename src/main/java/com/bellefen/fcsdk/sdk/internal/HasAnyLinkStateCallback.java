/*
 * Bridges the link-state query result to the public HasAnyLinkAccountCallback, passing on whether
 * the user has any linked account.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.GetLinkStateEntity;

public final class HasAnyLinkStateCallback implements FunctionalCallback2<FCSDKError, GetLinkStateEntity> {
    public final FCSDK.HasAnyLinkAccountCallback callback;
    public HasAnyLinkStateCallback(FCSDK.HasAnyLinkAccountCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onComplete(FCSDKError error, GetLinkStateEntity result) {
        if (null != error) {
            ErrorLogger.log(error, "Checking link state failed: ");
            // Errors are reported together with false, so the boolean means something only when
            // the error is null.
            callback.onComplete(error, false);
        } else {
            // On success the entity's link flag is logged and forwarded unchanged.
            FCLog.i("User link state checked: " + result.isHasAnyLink());
            callback.onComplete(null, result.isHasAnyLink());
        }
    }
}
