/*
 * Wraps the normal purchase and subscription flows of ProductRepository so that, while debugging
 * is enabled, a scripted error from a JSON payload can be returned instead. Both overrides ask for
 * a "payment" result first, then either fail straight to the callback or fall through to the
 * parent.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.Product;
import com.bellefen.fcsdk.sdk.PurchaseResultAdapter;
import com.bellefen.fcsdk.sdk.SubscribeResultAdapter;
import com.bellefen.fcsdk.sdk.common.FCLog;

import org.json.JSONObject;

public final class DebugPaymentErrorInterceptor extends ProductRepository {
    public final JSONObject payload;
    public DebugPaymentErrorInterceptor(JSONObject payload) {
        this.payload = payload;
    }

    @Override
    public void startPurchase(Activity activity, final Product product, final String productId, final PurchaseResultAdapter callback) {
        // The payload lookup runs before the debug flag is checked, so it happens on every call;
        // the injected error is used only when the flag is also on.
        InternalSDKError err = DebugFeatureUtil.nextDebugResult(this.payload, "payment");
        if (null != err && DebugFeature.isDebugFeatureEnabled()) {
            FCLog.d("debug purchase error: " + err);
            callback.onComplete(err);
            return;
        }

        super.startPurchase(activity, product, productId, callback);
    }

    @Override
    public void startSubscription(Activity activity, Product product, SubscribeResultAdapter callback) {
        InternalSDKError err = DebugFeatureUtil.nextDebugResult(this.payload, "payment");
        if (null != err && DebugFeature.isDebugFeatureEnabled()) {
            FCLog.d("debug subscribe error: " + err);
            callback.onComplete(err);
            return;
        }

        super.startSubscription(activity, product, callback);
    }
}
