package com.bellefen.fcsdk.sdk;

/**
 * One subscription of the user: its store product, when it ends (epoch milliseconds), and
 * whether it was revoked or is a free trial.
 */
public class SubscriptionRecord {
    private final String store;
    private final String productId;
    private final long endDate;
    private final boolean revoked;
    private final boolean freeTrial;

    public SubscriptionRecord(String store, String productId, long endDate, boolean isRevoked, boolean isFreeTrial) {
        this.store = store;
        this.productId = productId;
        this.endDate = endDate;
        this.revoked = isRevoked;
        this.freeTrial = isFreeTrial;
    }

    public String getStore() {
        return store;
    }

    public String getProductId() {
        return productId;
    }

    public long getEndDate() {
        return endDate;
    }

    public boolean isRevoked() {
        return revoked;
    }

    public boolean isFreeTrial() {
        return freeTrial;
    }
}
