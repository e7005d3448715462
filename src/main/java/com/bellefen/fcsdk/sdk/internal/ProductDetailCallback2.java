/*
 * Handles the store's product detail reply during a purchase and, when details arrive, starts the
 * store purchase for the first merged product. An error, a null list and an empty list all fail
 * the same way: a PURCHASE_ERROR is logged, tracked against the requested product, and sent to the
 * subscribe callback. Otherwise, the store details are merged into productList and the query
 * success is tracked. purchaseOnMainThread is then called with a StoreSubscribeCallback that
 * carries the repository, product, callback and activity forward to the consume step.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.Product;
import com.bellefen.fcsdk.sdk.SubscribeResultAdapter;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;

import java.util.List;

public final class ProductDetailCallback2 implements FunctionalCallback2 {
    public final ProductRepository purchaseManager;
    public final List productList;
    public final Activity activity;
    public final SubscribeResultAdapter callback;
    public final Product product;

    public ProductDetailCallback2(ProductRepository manager, List list, Activity activity, SubscribeResultAdapter callback, Product product) {
        this.purchaseManager = manager;
        this.productList = list;
        this.activity = activity;
        this.callback = callback;
        this.product = product;
    }

    @Override
    public final void onComplete(Object errorObj, Object listObj) {
        FCCommonError error = (FCCommonError) errorObj;
        List list = (List) listObj;
        if (error != null || list == null || list.isEmpty()) {
            FCSDKError failure = new InternalSDKError(FCSDKErrorCode.PURCHASE_ERROR, "Fetching product detail from store failed.");
            FCLog.e(failure.getErrorMessage());
            ProductTracker.logPurchaseError(this.product, true, null, failure);
            ProductRepository.invokeCallback(this.purchaseManager, failure, this.callback);
            return;
        }
        // Only the first merged product is purchased. Because get(0) is called, the merge must
        // return at least one product whenever the store list is non-empty.
        List matched = ProductRepository.mergeProductDetails(this.purchaseManager, this.productList, list);
        Product product = (Product) matched.get(0);
        ProductTracker.logQueryProductSuccess(product, true);
        ProductRepository manager = this.purchaseManager;
        Activity activity = this.activity;
        SubscribeResultAdapter callback = this.callback;

        StoreSubscribeCallback callback2 = new StoreSubscribeCallback(manager, product, callback, activity);
        EventTracker.getInstance().purchaseOnMainThread(activity, null, null, true, product, null, callback2);
    }
}
