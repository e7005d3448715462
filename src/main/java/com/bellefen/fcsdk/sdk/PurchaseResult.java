/*
 * Holds the outcome of a purchase as two lists, one of completed transactions and one of failed
 * ones, each built by the caller through the constructors or setters. Both nested transaction
 * types carry a store order id, an original order id and a product id. Only the failed type adds a
 * PurchaseState and an FCSDKError, so pending or unknown outcomes are expected to travel as failed
 * transactions with that state set. Nothing here checks, copies or guards the lists against null.
 */
package com.bellefen.fcsdk.sdk;

import java.util.List;

/**
 * The Purchase result.
 */
public class PurchaseResult {
    /**
     * Completed purchases, stored as the very list object passed in, with no copy or null check.
     */
    private List<PurchaseSucceedTransaction> purchaseSucceedTransactions;
    /**
     * Failed or unfinished purchases, stored as passed in, so changes made by the caller to the
     * list later show up here too.
     */
    private List<PurchaseFailedTransaction> purchaseFailedTransactions;

    public PurchaseResult(List<PurchaseSucceedTransaction> purchaseSucceedTransactions, List<PurchaseFailedTransaction> purchaseFailedTransactions) {
        this.purchaseSucceedTransactions = purchaseSucceedTransactions;
        this.purchaseFailedTransactions = purchaseFailedTransactions;
    }

    public List<PurchaseSucceedTransaction> getPurchaseSucceedTransactions() {
        return purchaseSucceedTransactions;
    }

    public void setPurchaseSucceedTransactions(List<PurchaseSucceedTransaction> purchaseSucceedTransactions) {
        this.purchaseSucceedTransactions = purchaseSucceedTransactions;
    }

    public List<PurchaseFailedTransaction> getPurchaseFailedTransactions() {
        return purchaseFailedTransactions;
    }

    public void setPurchaseFailedTransactions(List<PurchaseFailedTransaction> purchaseFailedTransactions) {
        this.purchaseFailedTransactions = purchaseFailedTransactions;
    }

    /**
     * Only PurchaseFailedTransaction carries this state, so PURCHASED can appear on a failed
     * transaction only if a caller sets it there.
     */
    public enum PurchaseState {
        /**
         * Purchase pending.
         */
        PENDING,
        /**
         * Purchase completed.
         */
        PURCHASED,
        /**
         * Purchase failed.
         */
        FAILED,
        /**
         * Purchase status unknown
         */
        UNKNOWN
    }

    /**
     * Purchase succeed transaction, this means that the purchase has already Completed
     */
    public static class PurchaseSucceedTransaction {
        /**
         * Order id issued by the store for this purchase.
         */
        private String storeOrderId;
        private String productId;
        /**
         * Kept apart from storeOrderId so a purchase can be matched back to the order it started
         * from.
         */
        private String originalOrderId;

        /**
         * Arguments follow the field order: store order id, then product id, then original order
         * id.
         */
        public PurchaseSucceedTransaction(String storeOrderId, String productId, String originalOrderId) {
            this.storeOrderId = storeOrderId;
            this.productId = productId;
            this.originalOrderId = originalOrderId;
        }

        public String getStoreOrderId() {
            return storeOrderId;
        }

        public void setStoreOrderId(String storeOrderId) {
            this.storeOrderId = storeOrderId;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getOriginalOrderId() {
            return originalOrderId;
        }

        public void setOriginalOrderId(String originalOrderId) {
            this.originalOrderId = originalOrderId;
        }
    }

    /**
     * Purchase failed transaction, this means that the purchase has failed.
     */
    public static class PurchaseFailedTransaction {
        /**
         * The constructor takes originalOrderId as its last argument, not second as in the field
         * order, so callers must match the parameter list and not the fields.
         */
        private String storeOrderId;
        private String originalOrderId;
        private String productId;
        /**
         * Says why the purchase did not complete, for example PENDING for a purchase still in
         * progress as opposed to FAILED.
         */
        private PurchaseState state;
        /**
         * Error details for the failure, whose value may be null for states that are not errors,
         * such as PENDING.
         */
        private FCSDKError error;

        /**
         * Argument order is store order id, product id, state, error and then original order id;
         * swapping the two order id strings would compile without complaint because both are
         * Strings.
         */
        public PurchaseFailedTransaction(String storeOrderId, String productId, PurchaseState state, FCSDKError error, String originalOrderId) {
            this.storeOrderId = storeOrderId;
            this.originalOrderId = originalOrderId;
            this.productId = productId;
            this.state = state;
            this.error = error;
        }

        public String getStoreOrderId() {
            return storeOrderId;
        }

        public void setStoreOrderId(String storeOrderId) {
            this.storeOrderId = storeOrderId;
        }

        public String getOriginalOrderId() {
            return originalOrderId;
        }

        public void setOriginalOrderId(String originalOrderId) {
            this.originalOrderId = originalOrderId;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public PurchaseState getState() {
            return state;
        }

        public void setState(PurchaseState state) {
            this.state = state;
        }

        public FCSDKError getError() {
            return error;
        }

        public void setError(FCSDKError error) {
            this.error = error;
        }

    }
}
