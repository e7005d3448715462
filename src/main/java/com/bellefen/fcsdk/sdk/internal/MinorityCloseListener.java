/*
 * Handles the close button of the minority confirmation shown during a purchase. It clears the
 * product's purchase progress, then reports the error the purchase had hit before the dialog
 * appeared.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.content.DialogInterface;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.Product;
import com.bellefen.fcsdk.sdk.PurchaseResultAdapter;

/**
 * Closing the minority confirmation ends the purchase with the original error.
 */
public final class MinorityCloseListener implements MinorityConfirmDialog.OnCloseClickListener {
    public final ProductRepository manager;
    public final Product product;
    public final FCSDKError error;
    public final PurchaseResultAdapter callback;

    public MinorityCloseListener(ProductRepository manager, Product product, FCSDKError error, PurchaseResultAdapter callback) {
        this.manager = manager;
        this.product = product;
        this.error = error;
        this.callback = callback;
    }

    @Override
    public void onClose(DialogInterface dialog) {
        // Progress is cleared first, so it is already finished when the app's callback runs.
        PurchaseProgress.finish(product);
        ProductRepository.invokeCallback(manager, error, callback);
    }
}
