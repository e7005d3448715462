package com.bellefen.fcsdk.sdk.internal.repository.entities.purchase;

/**
 * Subscription verified details
 */
public class SubscribeVerifiedEntity {
    /**
     * Holds the original order ID alongside the store product it was verified for. Neither value
     * is checked, so both may be null.
     */
    private String originalOrderId;
    private StoreProductEntity subscriptionStoreProduct;

    /**
     * Constructor for the SubscribeVerifiedEntity
     *
     * @param originalOrderId          Original order ID
     * @param subscriptionStoreProduct Subscription details
     */
    public SubscribeVerifiedEntity(String originalOrderId, StoreProductEntity subscriptionStoreProduct) {
        this.originalOrderId = originalOrderId;
        this.subscriptionStoreProduct = subscriptionStoreProduct;
    }

    /**
     * Get the original order ID
     */
    public String getOriginalOrderId() {
        return this.originalOrderId;
    }

    /**
     * Set the original order ID
     */
    public void setOriginalOrderId(String originalOrderId) {
        this.originalOrderId = originalOrderId;
    }

    /**
     * Get the subscription details
     */
    public StoreProductEntity getSubscriptionStoreProduct() {
        return this.subscriptionStoreProduct;
    }

    /**
     * Set the subscription details
     */
    public void setSubscriptionStoreProduct(StoreProductEntity subscriptionStoreProduct) {
        // Replaces the product reference only. originalOrderId is left untouched.
        this.subscriptionStoreProduct = subscriptionStoreProduct;
    }
}
