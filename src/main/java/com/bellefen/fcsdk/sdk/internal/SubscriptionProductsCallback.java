/*
 * Receives store product details for a subscription query and reports them to the callback held by
 * fetcher. A store error is converted to an InternalSDKError by looking up the matching
 * FCSDKErrorCode, then logged and delivered with a null list. On success the store details are
 * merged into the requested Product list through ProductRepository.mergeProductDetails and
 * delivered with a null error.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.Product;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreProduct;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;

import java.util.List;

public final class SubscriptionProductsCallback implements FunctionalCallback2<FCCommonError, List<StoreProduct>> {
    public final SubscriptionProductsCallback2 fetcher;
    public final List<Product>                productIds;

    public SubscriptionProductsCallback(SubscriptionProductsCallback2 fetcher,
                                        List<Product> productIds) {
        this.fetcher    = fetcher;
        this.productIds = productIds;
    }

    @Override
    public final void onComplete(FCCommonError error, List<StoreProduct> products) {
        if (error != null) {
            // Keeps the common error's message and inner error and only maps its code to the SDK
            // error code type.
            FCSDKErrorCode errorCode = FCSDKErrorCode.find(error.errorCode.getErrorCode());
            InternalSDKError internalSDKError = new InternalSDKError(errorCode, error.errorMessage, error.internalError);
            FCLog.e("Failed to fetch subscription products from store: " + internalSDKError);
            fetcher.callback.onComplete(internalSDKError, null);
            return;
        }

        FCLog.i("Fetching subscription products from store success.");
        // The whole list is serialized only for debug logging.
        FCLog.d("Store products: " + JsonUtil.toJSONString(products));

        // The requested products drive the merge, with the repository and store details supplying
        // data for each.
        List<Product> subProducts = ProductRepository.mergeProductDetails(
                fetcher.productRepository, productIds, products);
        FCLog.i("Fetching subscription products success.");
        fetcher.callback.onComplete(null, subProducts);
    }
}
