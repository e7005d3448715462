package com.bellefen.fcsdk.payment.google;

import com.android.billingclient.api.ProductDetails;

/**
 * Google product details together with the token of the offer chosen for the purchase.
 */
public class GoogleProductDetails {
    private final ProductDetails productDetails;
    private final String offerToken;

    public GoogleProductDetails(ProductDetails productDetails, String offerToken) {
        this.productDetails = productDetails;
        this.offerToken = offerToken;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public String getOfferToken() {
        return offerToken;
    }
}
