package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.content.DialogInterface;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.Product;
import com.bellefen.fcsdk.sdk.PurchaseResultAdapter;
import com.bellefen.fcsdk.sdk.common.FCLog;

/**
 * The user said to be a minor: that is bound to the user and the purchase transaction is created
 * again, under the minority limits. If the binding fails, the purchase ends with the original
 * error.
 */
public final class MinorityCancelListener implements MinorityConfirmDialog.OnNegativeClickListener {
    public final ProductRepository manager;
    public final Product product;
    public final FCSDKError error;
    public final PurchaseResultAdapter callback;
    public final Activity activity;
    public final String orderId;

    public MinorityCancelListener(ProductRepository manager, Product product, FCSDKError error, PurchaseResultAdapter callback,
                                  Activity activity, String orderId) {
        this.manager = manager;
        this.product = product;
        this.error = error;
        this.callback = callback;
        this.activity = activity;
        this.orderId = orderId;
    }

    @Override
    public void onClick(DialogInterface dialog) {
        FCLog.i("User confirmed he is minor.");
        RequestDispatcher.getInstance().bindUserMinorityInfo(SessionManager.getInstance().getUserId(), true, null, (bindError, data) -> {
            if (bindError != null) {
                PurchaseProgress.finish(product);
                ProductRepository.invokeCallback(manager, error, callback);
                return;
            }
            RequestDispatcher.getInstance().createPurchaseTransaction(product, orderId,
                    new PurchaseCreateCallback(manager, activity, product, orderId, callback));
        });
    }
}
