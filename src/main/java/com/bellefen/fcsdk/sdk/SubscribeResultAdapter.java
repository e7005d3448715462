/*
 * Converts a one-argument completion into the typed subscription callback, casting the argument to
 * FCSDKError. Like the purchase adapter, it clears the session's purchase-in-progress flag first,
 * so purchases and subscriptions share that flag.
 */
package com.bellefen.fcsdk.sdk;

import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;
import com.bellefen.fcsdk.sdk.internal.SessionManager;

public final class SubscribeResultAdapter implements FunctionalCallback {

    public final FCSDK.SubscribeResultCallback callback;

    public SubscribeResultAdapter(FCSDK.SubscribeResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onComplete(Object errorObj) {
        FCSDKError error = (FCSDKError) errorObj;
        SessionManager.getInstance().purchaseInProgress = false;
        if (callback != null) {
            callback.onComplete(error);
        }
    }
}
