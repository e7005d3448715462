/*
 * Carries what the store reports as unfinished: one receipt text for the whole set, plus a
 * Transaction per purchase. Each Transaction holds the SDK's user and transaction ids, the store's
 * order ids, a state and an optional error. getState turns the state into a name that
 * PurchaseResult.PurchaseState can read, and substitutes UNKNOWN for a missing state so that a
 * lookup by name still has text to read.
 */
package com.bellefen.fcsdk.sdk.common.domain.model.purchase;

import java.util.List;

/**
 * The purchases the store still holds unfinished: their receipts as one JSON text, and one
 * Transaction each.
 */
public class StoreIncompletePurchases {
    private final String receiptJsonString;
    /**
     * The list is kept as passed, without a copy. It may be null, which isIncompletePurchaseExist
     * treats like an empty list.
     */
    private final List<Transaction> incompletePurchaseInfoList;

    public StoreIncompletePurchases(String receiptJsonString, List<Transaction> incompletePurchaseInfoList) {
        this.receiptJsonString = receiptJsonString;
        this.incompletePurchaseInfoList = incompletePurchaseInfoList;
    }

    public String getReceiptJsonString() {
        return receiptJsonString;
    }

    public List<Transaction> getIncompletePurchaseInfoList() {
        return incompletePurchaseInfoList;
    }

    /**
     * False for both a null and an empty list, so callers can test this instead of checking the
     * list for null themselves.
     */
    public boolean isIncompletePurchaseExist() {
        return incompletePurchaseInfoList != null && !incompletePurchaseInfoList.isEmpty();
    }

    /**
     * One store purchase. The store's purchase token is its original order id. errorCode and
     * errorMessage are set only for a purchase that cannot be finished yet.
     */
    public static class Transaction {
        private final String userId;
        private final String transactionId;
        private final String productId;
        private final String storeOrderId;
        private final String originalOrderId;
        /**
         * May be null. getState then reports UNKNOWN rather than failing.
         */
        private final StorePurchaseState state;
        private final String errorCode;
        private final String errorMessage;

        public Transaction(String userId, String transactionId, String productId, String storeOrderId,
                           String originalOrderId, StorePurchaseState state, String errorCode, String errorMessage) {
            this.userId = userId;
            this.transactionId = transactionId;
            this.productId = productId;
            this.storeOrderId = storeOrderId;
            this.originalOrderId = originalOrderId;
            this.state = state;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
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

        public String getStoreOrderId() {
            return storeOrderId;
        }

        public String getOriginalOrderId() {
            return originalOrderId;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        /**
         * The state's name, as PurchaseResult.PurchaseState.valueOf reads it.
         */
        public String getState() {
            // For example, a PENDING state gives "PENDING". A null state gives "UNKNOWN" instead
            // of a null, because valueOf would throw on a null.
            return state == null ? StorePurchaseState.UNKNOWN.name() : state.name();
        }
    }
}
