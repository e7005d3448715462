/*
 * Forwards a generic two-argument completion to the typed incomplete-subscriptions callback. It
 * casts the error to FCSDKError and the result to a raw List, and any other type throws
 * ClassCastException.
 */
package com.bellefen.fcsdk.sdk;

import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;

import java.util.List;

public final class IncompleteSubscriptionsAdapter implements FunctionalCallback2 {

    public final FCSDK.GetIncompleteSubscriptionsCallback callback;

    public IncompleteSubscriptionsAdapter(FCSDK.GetIncompleteSubscriptionsCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onComplete(Object errorObj, Object subscriptionsObj) {
        FCSDKError error = (FCSDKError) errorObj;
        List subscriptions = (List) subscriptionsObj;
        // With a null callback, the result is dropped.
        if (callback != null) {
            callback.onComplete(error, subscriptions);
        }
    }
}
