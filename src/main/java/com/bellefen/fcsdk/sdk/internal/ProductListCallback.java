/*
 * Handles the server's product list reply. An error is logged and passed to the caller with a null
 * list, and an empty list is returned at once. A non-empty list is sent to
 * EventTracker.getProductList to fetch store details, and a ProductFetchCallback built from this
 * object and the list completes the request.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;

import java.util.List;

public final class ProductListCallback implements FunctionalCallback2 {
    public final ProductRepository manager;
    public final FCSDK.GetProductListCallback callback;
    public final Activity activity;

    public ProductListCallback(ProductRepository manager, FCSDK.GetProductListCallback callback, Activity activity) {
        this.manager = manager;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public final void onComplete(Object error, Object products) {
        FCSDKError fcsdkError = (FCSDKError) error;
        List productList = (List) products;
        if (fcsdkError != null) {
            ErrorLogger.log(fcsdkError, "Failed to fetch products from server: ");
            this.callback.onComplete(fcsdkError, null);
            return;
        }

        FCLog.i("Fetching products from server success.");
        // An empty list skips the store query. productList must be non-null whenever no error is
        // present, or isEmpty throws.
        if (productList.isEmpty()) {
            this.callback.onComplete(null, productList);
        } else {
            EventTracker.getInstance().getProductList(this.activity, productList, false, new ProductFetchCallback(this, productList));
        }

    }
}
