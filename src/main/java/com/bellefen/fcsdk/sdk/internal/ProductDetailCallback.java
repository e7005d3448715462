/*
 * Continues a purchase after the store's product details arrive. When details come back, it merges
 * them into the owner's product list and creates a purchase transaction for the merged product.
 * When they don't, it either goes on with the original product if the wallet is enabled or fails
 * the purchase through the owner's callback path. PurchaseCreateCallback takes over once the
 * transaction request is sent.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.Product;
import com.bellefen.fcsdk.sdk.PurchaseResultAdapter;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreProduct;

import java.util.List;

public final class ProductDetailCallback implements FunctionalCallback2<FCCommonError, List<StoreProduct>> {
    public final ProductRepository owner;
    public final List products;
    public final Activity activity;
    public final String productId;
    public final PurchaseResultAdapter callback;
    public final Product product;
    public ProductDetailCallback(ProductRepository owner, List products, Activity activity, String productId, PurchaseResultAdapter callback, Product product) {
        this.owner = owner;
        this.products = products;
        this.activity = activity;
        this.productId = productId;
        this.callback = callback;
        this.product = product;
    }
    @Override
    public void onComplete(FCCommonError error, List<StoreProduct> details) {
        // Details count only when there is no error and the list is non-empty; an empty list is
        // handled like a failure. The first element of the merged list becomes the product that is
        // bought.
        if (null == error && null != details && !details.isEmpty()) {
            Product product = (Product) ProductRepository.mergeProductDetails(this.owner, this.products, details).get(0);

            this.owner.purchaseTracker.logQueryProductSuccess(product, false);
            FCLog.i("Creating purchase transaction.");
            RequestDispatcher.getInstance().createPurchaseTransaction(product, this.productId, new PurchaseCreateCallback(this.owner, this.activity, product, this.productId, this.callback));
        }else {
            // With the wallet enabled, missing store details do not stop the purchase; the
            // unmerged product passed to the constructor is used instead.
            if(SessionManager.getInstance().walletEnabled){
                FCLog.i("Failed to get product detail, but the wallet is enabled, continues purchase process." );
                FCLog.i("Creating purchase transaction.");
                RequestDispatcher.getInstance().createPurchaseTransaction(this.product, this.productId, new PurchaseCreateCallback(this.owner, this.activity, this.product, this.productId, this.callback));
                return;
            }

            // Otherwise the failure is logged, tracked against the original product and delivered
            // through ProductRepository.invokeCallback.
            FCSDKError err = new InternalSDKError(FCSDKErrorCode.PURCHASE_ERROR, "Fetching product detail from store failed.");
            FCLog.e(err.getErrorMessage());
            this.owner.purchaseTracker.logPurchaseError(this.product, false, null, err);
            ProductRepository.invokeCallback(this.owner, err, this.callback);
        }
    }
}
