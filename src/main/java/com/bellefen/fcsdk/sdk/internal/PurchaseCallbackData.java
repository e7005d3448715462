package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.Product;
import com.bellefen.fcsdk.sdk.PurchaseResultAdapter;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StorePurchaseResult;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.CreatePurchaseResponseEntity;

/**
 * Result of the store purchase for a created transaction. A store failure is reported at once. A
 * success sends the receipt to the server; when the server still has to verify it, the verify
 * state is polled, and ReceiptValidationCallback finishes the purchase.
 */
public final class PurchaseCallbackData implements FunctionalCallback2<FCCommonError, StorePurchaseResult> {
    public final Activity activity;
    public final PurchaseResultAdapter callback;
    public final Product product;
    public final ProductRepository repository;
    public final CreatePurchaseResponseEntity entity;

    public PurchaseCallbackData(Activity activity, PurchaseResultAdapter callback, Product product,
                                ProductRepository repository, CreatePurchaseResponseEntity entity) {
        this.activity = activity;
        this.callback = callback;
        this.product = product;
        this.repository = repository;
        this.entity = entity;
    }

    @Override
    public void onComplete(FCCommonError commonError, StorePurchaseResult result) {
        if (commonError != null) {
            FCSDKErrorCode code = FCSDKErrorCode.find(commonError.errorCode.getErrorCode());
            FCSDKError error = new InternalSDKError(code, commonError.errorMessage, commonError.internalError);
            FCLog.e("Failed to purchase from store: " + error);
            ProductTracker.logPurchaseError(product, false, entity.getId(), error);
            ProductRepository.invokeCallback(repository, error, callback);
            return;
        }

        FCLog.i("Store purchase successfully.");
        ProductTracker.logPurchaseSuccess(product, false, entity.getId(), result, false);
        final StorePurchaseData purchaseData = new StorePurchaseData(this, result);
        // The receipt is sent to the server before the store transaction is finished, so a
        // failure leaves it unfinished, where the retry flows find it again.
        RequestDispatcher.getInstance().purchaseVerify(result.getStoreOrderId(), result.getReceipt(), result.getUserId(),
                entity.getId(), (data, error) -> {
                    if (error != null) {
                        FCLog.e("Failed to validate receipts from server: " + error);
                        ProductTracker.logPurchaseVerifyError(product, false, entity.getId(), error);
                        ProductRepository.invokeCallback(repository, error, callback);
                    } else if (data != null && "PURCHASE_NEED_TO_VERIFY".equals(data.getStatus())) {
                        // The server has not settled the receipt yet: poll its verify state.
                        repository.pollPurchaseVerify(entity.getId(), 1, 1000L, new ReceiptValidationCallback(purchaseData));
                    } else {
                        new ReceiptValidationCallback(purchaseData).onComplete(0, null);
                    }
                });
    }
}
