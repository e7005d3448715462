/*
 * Handles the confirm button of the minority confirmation. It binds "not minor" for the current
 * session user, then retries by creating the transaction again with the same product and order id,
 * and hands the result to a new PurchaseCreateCallback. A failed binding clears the purchase
 * progress and reports the binding error, not the error that opened the dialog.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.content.DialogInterface;

import com.bellefen.fcsdk.sdk.Product;
import com.bellefen.fcsdk.sdk.PurchaseResultAdapter;
import com.bellefen.fcsdk.sdk.common.FCLog;

/**
 * The user confirmed not being a minor: the answer is bound to the user, then the purchase
 * transaction is created again.
 */
public final class MinorityConfirmListener implements MinorityConfirmDialog.OnPositiveClickListener {
    public final ProductRepository manager;
    public final Activity activity;
    public final Product product;
    public final String orderId;
    public final PurchaseResultAdapter callback;

    public MinorityConfirmListener(ProductRepository manager, Activity activity, Product product, String orderId, PurchaseResultAdapter callback) {
        this.manager = manager;
        this.activity = activity;
        this.product = product;
        this.orderId = orderId;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog) {
        FCLog.i("User confirmed he is not minor.");
        // false is the minority flag here; MinorityCancelListener makes the same call with true.
        RequestDispatcher.getInstance().bindUserMinorityInfo(SessionManager.getInstance().getUserId(), false, null, (error, data) -> {
            if (error != null) {
                PurchaseProgress.finish(product);
                ProductRepository.invokeCallback(manager, error, callback);
                return;
            }
            FCLog.i("User minority info bind successfully.");
            // From here the new PurchaseCreateCallback carries the purchase on; this listener does
            // nothing further.
            RequestDispatcher.getInstance().createPurchaseTransaction(product, orderId,
                    new PurchaseCreateCallback(manager, activity, product, orderId, callback));
        });
    }
}
