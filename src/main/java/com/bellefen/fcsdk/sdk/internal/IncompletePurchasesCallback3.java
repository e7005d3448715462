/*
 * Receives the store's list of unfinished one-time purchases and chooses the next step of
 * recovery. A fetch error is logged, tracked and passed to the retry callback. An empty list
 * finishes with an empty PurchaseResult. Otherwise the entity goes to
 * ProductRepository.retryIncompletePurchases with the same activity and callback, which starts
 * server receipt verification.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.PurchaseResult;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.IncompletePurchasesEntity;

import java.util.ArrayList;

/**
 * 处理从商店获取到的未完成订单
 */
public final class IncompletePurchasesCallback3 implements FunctionalCallback2 {
    public final FCSDK.RetryIncompletePurchasesCallback callback;
    public final Activity activity;
    public final ProductRepository purchaseManager;

    public IncompletePurchasesCallback3(ProductRepository manager
            , FCSDK.RetryIncompletePurchasesCallback retryIncompletePurchasesCallback
            , Activity activityContext) {
        activity = activityContext;
        purchaseManager = manager;
        callback = retryIncompletePurchasesCallback;
    }

    @Override
    public final void onComplete(Object fcsdkErrorObject, Object entityObject) {
        // The casts require the caller to pass an FCSDKError and an IncompletePurchasesEntity; any
        // other types throw ClassCastException here.
        FCSDKError error = (FCSDKError) fcsdkErrorObject;
        IncompletePurchasesEntity entity = (IncompletePurchasesEntity) entityObject;

        if (error != null) {
            ErrorLogger.log(error, "Failed to fetch incomplete transactions: ");
            purchaseManager.purchaseTracker.trackIncompletePurchases(error, false);
            this.callback.onComplete(error, null);
            return;
        }

        FCLog.i("Fetching incomplete transactions from store success.");
        FCLog.d("Incomplete purchases: " + JsonUtil.toJSONString(entity));
        // The false argument is the value ProductRepository uses for one-time purchases, where its
        // subscription paths pass true.
        purchaseManager.purchaseTracker.trackIncompletePurchases(entity, false);

        // Reaching this point means the error was null, so the entity is used without a null
        // check.
        if (!entity.isIncompletePurchaseExist()) {
            FCLog.i("The incomplete purchase receipts don't exist.");
            this.callback.onComplete(null, new PurchaseResult(new ArrayList<>(), new ArrayList<>()));
            return;
        }

        // The original retry callback is passed on, so the final outcome reaches the same receiver
        // that would have seen a fetch error.
        purchaseManager.retryIncompletePurchases(activity, entity, this.callback);
    }
}
