/*
 * Same shape as the purchase entry, but it carries originalOrderId instead of a store order id;
 * the fields are final and set only in the constructor.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.purchase;

/**
 * One unfinished store subscription sent for verification again.
 */
public class IncompleteSubscriptionEntity {
    private final String userId;
    private final String transactionId;
    private final String originalOrderId;

    public IncompleteSubscriptionEntity(String userId, String transactionId, String originalOrderId) {
        this.userId = userId;
        this.transactionId = transactionId;
        this.originalOrderId = originalOrderId;
    }
}
