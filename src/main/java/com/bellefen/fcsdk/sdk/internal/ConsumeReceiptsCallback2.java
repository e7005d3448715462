/*
 * Handles the store's answer to consuming purchase receipts and finishes the subscribe flow held
 * in receiptsContext.subscribeCallback. On failure, the common error is converted to an SDK error,
 * logged, tracked together with the receipts, and delivered to the subscribe listener. On success,
 * the consume result is tracked and the purchase is completed through
 * ProductRepository.onPurchaseSuccess using the stored owner, activity, product and listener.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;

import java.util.List;

public final class ConsumeReceiptsCallback2 implements FunctionalCallback2 {
    public final ReceiptsContext receiptsContext;
    public final List receipts;

    public ConsumeReceiptsCallback2(ReceiptsContext receiptsContext, List receipts) {
        this.receiptsContext = receiptsContext;
        this.receipts = receipts;
    }

    @Override
    public final void onComplete(Object errorObj, Object resultObj) {
        FCCommonError error = (FCCommonError) errorObj;
        StoreFinishPurchaseResult result = (StoreFinishPurchaseResult) resultObj;
        if (error != null) {
            // The common error's numeric code is looked up as the matching FCSDKErrorCode; the
            // original message and internal error are carried over into the new InternalSDKError.
            FCSDKErrorCode sdkCode = FCSDKErrorCode.find(error.errorCode.getErrorCode());
            InternalSDKError failure = new InternalSDKError(sdkCode, error.errorMessage, error.internalError);
            FCLog.e("Failed to consume receipts: " + failure);
            StoreSubscribeCallback subscribeCallback = this.receiptsContext.subscribeCallback;
            ProductTracker.logConsumeError(subscribeCallback.product, true, null, this.receipts, failure, false);
            StoreSubscribeCallback subscribeCallbackAfter = receiptsContext.subscribeCallback;
            ProductRepository.invokeCallback(subscribeCallbackAfter.owner, failure, subscribeCallbackAfter.listener);
            return;
        }
        FCLog.i("Receipts successfully consumed.");
        StoreSubscribeCallback subscribeCallback = this.receiptsContext.subscribeCallback;
        // Tracking runs before the result is delivered, so the consume outcome is recorded even if
        // the later delivery step throws.
        ProductTracker.logConsumeSuccess(subscribeCallback.product, true, null, result, false);
        StoreSubscribeCallback subscribeCallbackAfter = receiptsContext.subscribeCallback;
        ProductRepository.onPurchaseSuccess(subscribeCallbackAfter.owner, subscribeCallbackAfter.activity,
                null, subscribeCallbackAfter.product, subscribeCallbackAfter.listener);
    }
}
