/*
 * Immutable record of one completed store purchase, filled entirely by the constructor. Every
 * field is final and each getter returns its field unchanged, so an instance can be handed on
 * freely once built.
 */
package com.bellefen.fcsdk.sdk.common.domain.model.purchase;

/**
 * A purchase the store completed: its order ids, the receipt the server validates, and the SDK's
 * user and transaction ids that were attached to it.
 */
public class StorePurchaseResult {
    private final String storeOrderId;
    private final String receipt;
    private final String originalOrderId;
    /**
     * The SDK's ids were attached to the store purchase, so together with transactionId they tie
     * the store order back to the SDK's own order.
     */
    private final String userId;
    private final String transactionId;
    private final String productId;
    /**
     * Whether the product bought is a subscription rather than a one-off product.
     */
    private final boolean subscription;

    public StorePurchaseResult(String storeOrderId, String receipt, String originalOrderId, String userId,
                               String transactionId, String productId, boolean subscription) {
        this.storeOrderId = storeOrderId;
        this.receipt = receipt;
        this.originalOrderId = originalOrderId;
        this.userId = userId;
        this.transactionId = transactionId;
        this.productId = productId;
        this.subscription = subscription;
    }

    public String getStoreOrderId() {
        return storeOrderId;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getOriginalOrderId() {
        return originalOrderId;
    }

    public String getUserId() {
        return userId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getProductId() {
        return productId;
    }

    public boolean isSubscription() {
        return subscription;
    }
}
