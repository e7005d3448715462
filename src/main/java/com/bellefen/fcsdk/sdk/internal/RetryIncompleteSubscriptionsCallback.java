/*
 * Handles the fetch of incomplete subscription purchases and passes the outcome to the app
 * callback. The product tracker records both errors and successes first. An error is forwarded as
 * it is, and an empty result completes with an empty PurchaseResult. Otherwise ProductRepository
 * retries the subscriptions it found and is handed the same callback.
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

public final class RetryIncompleteSubscriptionsCallback implements FunctionalCallback2 {
    public final ProductRepository purchaseManager;
    public final FCSDK.RetryIncompleteSubscriptionsResultCallback callback;
    public final Activity activity;

    public RetryIncompleteSubscriptionsCallback(ProductRepository manager, FCSDK.RetryIncompleteSubscriptionsResultCallback callback, Activity activity) {
        this.purchaseManager = manager;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onComplete(Object errorObj, Object resultObj) {
        FCSDKError exception = (FCSDKError) errorObj;
        // When there is no error, the result must be non-null, because it is used below without a
        // check.
        IncompletePurchasesEntity result = (IncompletePurchasesEntity) resultObj;
        if (exception != null) {
            ErrorLogger.log(exception, "Failed to fetch incomplete subscriptions: ");
            ProductTracker tracker = purchaseManager.purchaseTracker;
            tracker.trackIncompletePurchases(exception, true);
            callback.onComplete(exception, null);
            return;
        }
        FCLog.i("Fetching incomplete transactions from store success.");
        FCLog.d("Incomplete subscriptions: " + JsonUtil.toJSONString(result));
        ProductTracker tracker = purchaseManager.purchaseTracker;
        tracker.trackIncompletePurchases(result, true);
        // Having no pending receipts still counts as success: the callback gets a null error and a
        // PurchaseResult built from two empty lists.
        if (!result.isIncompletePurchaseExist()) {
            FCLog.i("The incomplete subscription receipts don't exist.");
            PurchaseResult purchaseResult = new PurchaseResult(new ArrayList<>(), new ArrayList<>());
            callback.onComplete(null, purchaseResult);
            return;
        }
        purchaseManager.retryIncompleteSubscriptions(activity, result, callback);
    }
}
