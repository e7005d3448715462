package com.bellefen.fcsdk.sdk;

/**
 * A subscription product of a store that was recovered.
 */
public class SubscriptionStoreProduct {
    private final String store;
    private final String productId;

    public SubscriptionStoreProduct(String store, String productId) {
        this.store = store;
        this.productId = productId;
    }

    public String getStore() {
        return store;
    }

    public String getProductId() {
        return productId;
    }
}
