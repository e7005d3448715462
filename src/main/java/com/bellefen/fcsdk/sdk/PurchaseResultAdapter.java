/*
 * Converts a one-argument completion into the typed purchase callback, casting the argument to
 * FCSDKError; a non-null argument of another type throws ClassCastException.
 */
package com.bellefen.fcsdk.sdk;

import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;
import com.bellefen.fcsdk.sdk.internal.SessionManager;

public final class PurchaseResultAdapter implements FunctionalCallback {

    public final FCSDK.PurchaseResultCallback callback;

    public PurchaseResultAdapter(FCSDK.PurchaseResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onComplete(Object result) {
        FCSDKError error = (FCSDKError) result;
        // The session's purchase-in-progress flag is cleared on every completion, before the
        // callback runs and even when the callback is null.
        SessionManager.getInstance().purchaseInProgress = false;
        if (callback != null) {
            callback.onComplete(error);
        }
    }
}
