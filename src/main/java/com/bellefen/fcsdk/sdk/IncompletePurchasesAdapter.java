package com.bellefen.fcsdk.sdk;

import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;

import java.util.List;

public final class IncompletePurchasesAdapter implements FunctionalCallback2 {

    public final FCSDK.GetIncompletePurchasesCallback callback;

    public IncompletePurchasesAdapter(FCSDK.GetIncompletePurchasesCallback callback) {
        this.callback = callback;
    }

    /**
     * a must be null or an FCSDKError, and b null or a List; any other type throws
     * ClassCastException.
     */
    @Override
    public final void onComplete(Object a, Object b) {
        FCSDKError error = (FCSDKError) a;
        List purchases = (List) b;
        if (callback != null) {
            FCSDK.GetIncompletePurchasesCallback callback = this.callback;
            callback.onComplete(error, purchases);
        }
    }
}
