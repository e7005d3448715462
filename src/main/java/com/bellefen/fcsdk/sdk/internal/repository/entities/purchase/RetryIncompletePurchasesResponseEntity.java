/*
 * Splits the result of retrying incomplete purchases into two lists: store order ids that were
 * verified, and store order ids that failed together with a reason string. The two nested types
 * expose public fields directly rather than through accessors.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.purchase;

import java.util.List;

public class RetryIncompletePurchasesResponseEntity {

    private List<PurchaseVerifiedEntity> success;
    private List<PurchaseFailedEntity> error;

    public RetryIncompletePurchasesResponseEntity(List<PurchaseVerifiedEntity> success, List<PurchaseFailedEntity> error) {
        this.success = success;
        this.error = error;
    }

    public List<PurchaseVerifiedEntity> getSuccess() {
        return success;
    }

    public void setSuccess(List<PurchaseVerifiedEntity> success) {
        this.success = success;
    }

    public List<PurchaseFailedEntity> getError() {
        return error;
    }

    public void setError(List<PurchaseFailedEntity> error) {
        this.error = error;
    }

    /**
     * A verified entry keeps only its store order id.
     */
    public static class PurchaseVerifiedEntity {

        public String storeOrderId;

        public PurchaseVerifiedEntity(String storeOrderId) {
            this.storeOrderId = storeOrderId;
        }
    }

    /**
     * Each failed entry pairs its store order id with the reason text; both fields are public and
     * can be reassigned.
     */
    public static class PurchaseFailedEntity {

        public String storeOrderId;
        public String reason;

        public PurchaseFailedEntity(String storeOrderId, String reason) {
            this.storeOrderId = storeOrderId;
            this.reason = reason;
        }
    }
}
