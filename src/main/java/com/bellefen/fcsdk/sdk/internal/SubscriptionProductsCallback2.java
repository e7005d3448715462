/*
 * Handles the server's subscription product list. Errors go to the caller and an empty list is
 * returned at once. A non-empty list is passed to the event tracker's product query, whose result
 * continues in SubscriptionProductsCallback.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;

import java.util.List;

public final class SubscriptionProductsCallback2 implements FunctionalCallback2 {

    public final ProductRepository productRepository;
    public final FCSDK.GetSubscriptionProductListCallback callback;
    public final Activity activity;

    public SubscriptionProductsCallback2(ProductRepository productRepository, FCSDK.GetSubscriptionProductListCallback callback, Activity activity) {
        this.productRepository = productRepository;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public final void onComplete(Object err, Object result) {
        FCSDKError error = (FCSDKError) err;
        List products = (List) result;
        if (error != null) {
            ErrorLogger.log(error, "Failed to fetch subscription products from server: ");
            callback.onComplete(error, null);
        } else {
            FCLog.i("Fetching subscription products from server success.");
            // An empty list skips the store lookup, and the caller gets the same empty list with a
            // null error.
            if (products.isEmpty()) {
                callback.onComplete(null, products);
            } else {
                // This callback, the list and the flag true are handed on; the caller's callback
                // is not called here on this path.
                EventTracker.getInstance().getProductList(activity, products, true, new SubscriptionProductsCallback(this, products));
            }
        }
    }
}
