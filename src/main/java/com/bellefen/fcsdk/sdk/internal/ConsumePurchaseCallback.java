/*
 * Turns the store's consume result into the answer for the retry callback, logging each outcome to
 * ProductTracker with the receipts on failure or the store result on success.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.PurchaseResult;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;

import java.util.List;

/**
 * Reports the outcome of consuming retried purchase receipts. On success the caller receives the
 * purchaseResult given at construction.
 */
public final class ConsumePurchaseCallback implements FunctionalCallback2<FCCommonError, StoreFinishPurchaseResult> {
    public final List<String> receipts;
    public final FCSDK.RetryIncompletePurchasesCallback callback;
    public final PurchaseResult purchaseResult;

    public ConsumePurchaseCallback(ProductRepository repository, List<String> receipts,
                                   FCSDK.RetryIncompletePurchasesCallback callback, PurchaseResult purchaseResult) {
        this.receipts = receipts;
        this.callback = callback;
        this.purchaseResult = purchaseResult;
    }

    @Override
    public void onComplete(FCCommonError commonError, StoreFinishPurchaseResult result) {
        // Only commonError picks the branch; result is not checked, so no error counts as success
        // whatever result holds.
        if (commonError != null) {
            // The common error code is mapped to the SDK code through its number, and the message
            // and internal error are carried over.
            InternalSDKError error = new InternalSDKError(FCSDKErrorCode.find(commonError.errorCode.getErrorCode()),
                    commonError.errorMessage, commonError.internalError);
            FCLog.e("Failed to consume receipts: " + error);
            ProductTracker.logConsumeError(null, false, null, receipts, error, true);
            callback.onComplete(error, null);
        } else {
            FCLog.i("Receipts successfully consumed.");
            ProductTracker.logConsumeSuccess(null, false, null, result, true);
            // Success reports the purchaseResult fixed at construction, not the store result.
            callback.onComplete(null, purchaseResult);
        }
    }
}
