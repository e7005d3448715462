/*
 * Immutable body entry that names one unfinished purchase by user, transaction id and store order
 * id; all fields are final and have no getters.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.purchase;

/**
 * One unfinished store purchase sent for verification again.
 */
public class IncompletePurchaseEntity {
    private final String userId;
    private final String transactionId;
    private final String storeOrderId;

    public IncompletePurchaseEntity(String userId, String transactionId, String storeOrderId) {
        this.userId = userId;
        this.transactionId = transactionId;
        this.storeOrderId = storeOrderId;
    }
}
