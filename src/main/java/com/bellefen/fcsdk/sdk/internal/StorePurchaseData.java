package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StorePurchaseResult;

/**
 * A store purchase that went through, with the purchase it belongs to.
 */
public final class StorePurchaseData {
    public final PurchaseCallbackData callbackData;
    public final StorePurchaseResult result;

    public StorePurchaseData(PurchaseCallbackData callbackData, StorePurchaseResult result) {
        this.callbackData = callbackData;
        this.result = result;
    }
}
