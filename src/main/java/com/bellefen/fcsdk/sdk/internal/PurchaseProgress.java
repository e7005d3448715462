package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.Product;
import com.bellefen.fcsdk.sdk.common.FCLog;

/**
 * Ends the purchase in progress, so another one may start.
 */
public abstract class PurchaseProgress {
    public static void finish(Product product) {
        FCLog.d("Purchase finished: " + (product == null ? null : product.getProductId()));
        SessionManager.getInstance().purchaseInProgress = false;
    }
}
