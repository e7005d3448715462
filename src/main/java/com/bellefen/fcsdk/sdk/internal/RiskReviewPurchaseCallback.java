/*
 * Error comes first in this callback's type. There are two failure paths: a request error, and
 * content that yields no entity or no purchase. Both call PurchaseProgress.finish for the product
 * and then report through ProductRepository.invokeCallback. On success, the purchase and orderId
 * go to ProductRepository.handlePurchaseEntity, which carries the purchase on.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.Product;
import com.bellefen.fcsdk.sdk.PurchaseResultAdapter;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.CreatePurchaseResponseEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.risk.RiskReviewPurchaseDataEntity;
import com.google.gson.JsonElement;

/**
 * Continues the purchase once the risk review purchase data has been received.
 */
public final class RiskReviewPurchaseCallback implements FunctionalCallback2<FCSDKError, JsonElement> {

    public final ProductRepository flow;

    public final Activity activity;

    public final Product product;

    public final String orderId;

    public final PurchaseResultAdapter resultCallback;

    public RiskReviewPurchaseCallback(ProductRepository flow, Activity activity,
                                      Product product, String orderId, PurchaseResultAdapter resultCallback) {
        this.flow = flow;
        this.activity = activity;
        this.product = product;
        this.orderId = orderId;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onComplete(FCSDKError error, JsonElement content) {
        if (error != null) {
            PurchaseProgress.finish(product);
            ProductRepository.invokeCallback(flow, error, resultCallback);
            return;
        }

        // A null result from JsonUtil.toObject is treated the same as a missing purchase below.
        RiskReviewPurchaseDataEntity entity = JsonUtil.toObject(content, RiskReviewPurchaseDataEntity.class);

        // A parse failure becomes SYSTEM_ERROR with the message "parse error", whereas a request
        // error is passed on as received.
        if (entity == null || entity.getPurchase() == null) {
            PurchaseProgress.finish(product);
            ProductRepository.invokeCallback(flow,
                    new InternalSDKError(FCSDKErrorCode.SYSTEM_ERROR, "parse error"), resultCallback);
            return;
        }

        CreatePurchaseResponseEntity purchase = entity.getPurchase();
        // PurchaseProgress.finish is not called on this path; the product is handed on with the
        // same flow, activity and result callback.
        ProductRepository.handlePurchaseEntity(activity, resultCallback, product,
                flow, purchase, orderId);
    }

}
