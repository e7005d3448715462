package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StorePurchaseResult;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.SubscribeVerifyEntity;

import java.util.Collections;
import java.util.List;

/**
 * Server verification of a store subscription. A failure is reported; a success acknowledges the
 * subscription in the store, and ConsumeReceiptsCallback2 finishes the flow.
 */
public final class ReceiptsContext implements FunctionalCallback2<FCSDKError, SubscribeVerifyEntity> {
    public final StoreSubscribeCallback subscribeCallback;
    public final StorePurchaseResult result;

    public ReceiptsContext(StoreSubscribeCallback subscribeCallback, StorePurchaseResult result) {
        this.subscribeCallback = subscribeCallback;
        this.result = result;
    }

    @Override
    public void onComplete(FCSDKError error, SubscribeVerifyEntity entity) {
        if (error != null) {
            FCLog.e("Failed to validate receipts from server: " + error);
            ProductTracker.logPurchaseVerifyError(subscribeCallback.product, true, null, error);
            ProductRepository.invokeCallback(subscribeCallback.owner, error, subscribeCallback.listener);
            return;
        }

        FCLog.i("Server validate receipts successfully.");
        // The store is told to acknowledge exactly this subscription, by its original order id.
        List<String> receipts = Collections.singletonList(result.getOriginalOrderId());
        EventTracker.getInstance().finishPurchase(subscribeCallback.activity, true, null, result.getReceipt(), receipts,
                new ConsumeReceiptsCallback2(this, receipts));
    }
}
