/*
 * An immutable record of an unfinished purchase: the user, transaction, store order, product and
 * original order ids, plus a state. Every field is fixed at construction and only read back.
 */
package com.bellefen.fcsdk.sdk;

/**
 * A store purchase that is not finished yet.
 */
public class PurchaseTransaction {
    private final String userId;
    private final String transactionId;
    private final String storeOrderId;
    private final String productId;
    /**
     * The state is PurchaseResult's nested PurchaseState enum, so this class depends on that type.
     */
    private final PurchaseResult.PurchaseState state;
    /**
     * The original order id is kept apart from storeOrderId; nothing here relates or compares the
     * two.
     */
    private final String originalOrderId;

    /**
     * No argument is validated, so any field may be null and its getter returns null.
     */
    public PurchaseTransaction(String userId, String transactionId, String storeOrderId, String productId,
                               PurchaseResult.PurchaseState state, String originalOrderId) {
        this.userId = userId;
        this.transactionId = transactionId;
        this.storeOrderId = storeOrderId;
        this.productId = productId;
        this.state = state;
        this.originalOrderId = originalOrderId;
    }

    public String getUserId() {
        return userId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getStoreOrderId() {
        return storeOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public PurchaseResult.PurchaseState getState() {
        return state;
    }

    public String getOriginalOrderId() {
        return originalOrderId;
    }
}
