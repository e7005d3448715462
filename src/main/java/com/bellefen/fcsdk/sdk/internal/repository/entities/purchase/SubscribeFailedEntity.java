package com.bellefen.fcsdk.sdk.internal.repository.entities.purchase;

/**
 * Subscription failed details
 */
public class SubscribeFailedEntity {
    /**
     * Pairs an original order ID with a failure reason. Both are plain strings stored without
     * checks, so either may be null or empty.
     */
    private String originalOrderId;
    private String reason;

    /**
     * Constructor for the SubscribeFailedEntity
     *
     * @param originalOrderId   Original order ID
     * @param reason            Reason for failure
     */
    public SubscribeFailedEntity(String originalOrderId, String reason) {
        this.originalOrderId = originalOrderId;
        this.reason = reason;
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
     * Get the reason for failure
     */
    public String getReason() {
        return this.reason;
    }

    /**
     * Set the reason for failure
     */
    public void setReason(String reason) {
        this.reason = reason;
    }
}
