/*
 * Handles the store's reply to a subscription purchase. On failure the error is mapped to an SDK
 * error, logged with the tracker and reported through ProductRepository.invokeCallback. On
 * success, purchase-success and verify-success events are logged, then the receipt is sent for
 * verification with the product's price. A ReceiptsContext holding this callback and the store
 * result carries the flow on from there.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.Product;
import com.bellefen.fcsdk.sdk.SubscribeResultAdapter;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StorePurchaseResult;

import java.math.BigDecimal;

public final class StoreSubscribeCallback implements FunctionalCallback2<FCCommonError, StorePurchaseResult> {
    /**
     * Supplies the purchase tracker and the route for reporting errors.
     */
    public final ProductRepository owner;
    public final Product product;
    public final SubscribeResultAdapter listener;
    public final Activity activity;

    public StoreSubscribeCallback(ProductRepository owner,
                            Product product,
                            SubscribeResultAdapter listener,
                            Activity activity) {
        this.owner = owner;
        this.product = product;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onComplete(FCCommonError error, StorePurchaseResult result) {
        if (error != null) {
            // The store's numeric code is looked up among SDK error codes, keeping its message and
            // inner error.
            FCSDKErrorCode errorCode = FCSDKErrorCode.find(error.errorCode.getErrorCode());
            InternalSDKError sdkError = new InternalSDKError(errorCode, error.errorMessage, error.internalError);
            FCLog.e("Failed to subscribe from store: " + sdkError);
            owner.purchaseTracker
                    .logPurchaseError(product, true, null, sdkError);
            // No receipt verification is attempted after a store failure.
            ProductRepository.invokeCallback(owner, sdkError, listener);
            return;
        }


        FCLog.i("Store subscribe successfully.");
        owner.purchaseTracker.logPurchaseSuccess(product, true, null, result, false);
        // Both success events are logged before the verification request below is sent.
        owner.purchaseTracker.logPurchaseVerifySuccess(product, true, null, result);
        // The original order id is sent with the receipt, which for subscriptions identifies the
        // first purchase in the chain.
        String originalOrderId = result.getOriginalOrderId();
        String receipt = result.getReceipt();
        BigDecimal price = product.getPrice();
        String priceCode = product.getPriceCode();

        RequestDispatcher.getInstance().verifyReceipt(originalOrderId, receipt, price, priceCode,
                new ReceiptsContext(this, result));
    }
}
