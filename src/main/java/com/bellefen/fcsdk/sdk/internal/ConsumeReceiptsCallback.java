/*
 * Handles the result of consuming a purchase's store receipts. An error becomes an
 * InternalSDKError through the matching FCSDKErrorCode, is logged and tracked with the purchase id
 * and the original receipts, and is delivered through ProductRepository.invokeCallback. Success is
 * tracked with the consumed receipts and handed to ProductRepository.onPurchaseSuccess together
 * with the activity, purchase id, product and callback.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.Product;
import com.bellefen.fcsdk.sdk.PurchaseResultAdapter;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.CreatePurchaseResponseEntity;

import java.util.List;

public final class ConsumeReceiptsCallback implements FunctionalCallback2 {
    
    public final ProductRepository purchaseManager;
    
    public final Product product;
    
    public final CreatePurchaseResponseEntity purchaseResponse;
    
    /**
     * Receipts that were sent for consumption; they are reported on failure, while success reports
     * the store's consumed result instead.
     */
    public final List receipts;
    
    public final PurchaseResultAdapter callback;
    
    public final Activity activity;
    
    public ConsumeReceiptsCallback(
            ProductRepository purchaseManager,
            Product product,
            CreatePurchaseResponseEntity purchaseResponse,
            List receipts,
            PurchaseResultAdapter callback,
            Activity activity
    ) {
        this.purchaseManager = purchaseManager;
        this.product = product;
        this.purchaseResponse = purchaseResponse;
        this.receipts = receipts;
        this.callback = callback;
        this.activity = activity;
    }
    
    @Override
    public final void onComplete(Object errorObj, Object resultObj) {
        // A non-null error means failure even when a result is also present; the result is read
        // only on success.
        FCCommonError commonError = (FCCommonError) errorObj;
        StoreFinishPurchaseResult receiptsToConsume = (StoreFinishPurchaseResult) resultObj;
        if (commonError != null) {
            // Looks up the SDK code by the common error's numeric code and carries the message and
            // internal error over unchanged.
            FCSDKErrorCode sdkCode = FCSDKErrorCode.find(commonError.errorCode.getErrorCode());
            InternalSDKError errResult = new InternalSDKError(sdkCode, commonError.errorMessage, commonError.internalError);
            FCLog.e("Failed to consume receipts: " + errResult);
            ProductTracker.logConsumeError(this.product, false, this.purchaseResponse.getId(), receipts, errResult, false);
            ProductRepository.invokeCallback(purchaseManager, errResult, this.callback);
        } else {
            FCLog.i("Receipts successfully consumed.");
            ProductTracker.logConsumeSuccess(this.product, false, this.purchaseResponse.getId(), receiptsToConsume, false);
            ProductRepository.onPurchaseSuccess(purchaseManager, this.activity, this.purchaseResponse.getId(), this.product, this.callback);
        }
    }
}
