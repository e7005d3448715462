/*
 * Finishes a product list request once the store lookup returns. On success the store details are
 * merged into the local products through ProductRepository and the merged list goes to the owner's
 * callback. On failure the outcome depends on the session's walletEnabled flag.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;

import java.util.List;

/** Triggered after the product details are fetched from the store. */
public final class ProductFetchCallback implements FunctionalCallback2<FCCommonError, List> {

    public final ProductListCallback owner;
    public final List localProducts;

    public ProductFetchCallback(ProductListCallback owner, List localProducts) {
        this.owner = owner;
        this.localProducts = localProducts;
    }

    @Override
    public final void onComplete(FCCommonError error, List storeProducts) {
        if (error != null) {
            final SessionManager session = SessionManager.getInstance();
            // With the wallet enabled, a store failure is not reported: the callback gets the
            // unmerged local products and no error.
            if (session.walletEnabled) {
                owner.callback.onComplete(null, localProducts);
            } else {
                // The store error code is mapped to an FCSDKErrorCode and wrapped with the store's
                // message and cause; the callback then gets the error and no list.
                FCSDKErrorCode errorCode = FCSDKErrorCode.find(error.errorCode.getErrorCode());
                InternalSDKError sdkError = new InternalSDKError(errorCode,
                        error.errorMessage, error.internalError);
                FCLog.e("Failed to fetch products from store: " + sdkError);
                owner.callback.onComplete(sdkError, null);
            }
            return;
        }
        FCLog.i("Fetching products from store success.");
        FCLog.d("Store products: " + JsonUtil.toJSONString(storeProducts));
        List products = ProductRepository.mergeProductDetails(owner.manager, localProducts,
                storeProducts);
        FCLog.i("Fetching products success.");
        owner.callback.onComplete(null, products);
    }

}
