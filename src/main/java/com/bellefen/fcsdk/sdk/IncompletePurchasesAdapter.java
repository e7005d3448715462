package com.bellefen.fcsdk.sdk;

import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;

import java.util.List;

public final class IncompletePurchasesAdapter implements FunctionalCallback2 {

    public final FCSDK.GetIncompletePurchasesCallback callback;

    public IncompletePurchasesAdapter(FCSDK.GetIncompletePurchasesCallback callback) {
        this.callback = callback;
    }

    /**
     * errorObj must be null or an FCSDKError, and purchasesObj null or a List; any other type
     * throws ClassCastException.
     */
    @Override
    public final void onComplete(Object errorObj, Object purchasesObj) {
        FCSDKError error = (FCSDKError) errorObj;
        List purchases = (List) purchasesObj;
        if (callback != null) {
            callback.onComplete(error, purchases);
        }
    }
}
