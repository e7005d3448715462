package com.bellefen.fcsdk.sdk.internal.repository.entities.purchase;

/**
 * Subscription verification response
 */
public class SubscribeVerifyEntity {
    /**
     * Wraps a single record. It may be null if none was supplied.
     */
    private SubscriptionRecordEntity subscriptionRecord;

    /**
     * Constructor for the SubscribeVerifyEntity
     *
     * @param subscriptionRecord Subscription record
     */
    public SubscribeVerifyEntity(SubscriptionRecordEntity subscriptionRecord) {
        this.subscriptionRecord = subscriptionRecord;
    }

    /**
     * Get the subscription record
     */
    public SubscriptionRecordEntity getSubscriptionRecord() {
        return this.subscriptionRecord;
    }

    /**
     * Set the subscription record
     */
    public void setSubscriptionRecord(SubscriptionRecordEntity subscriptionRecord) {
        this.subscriptionRecord = subscriptionRecord;
    }

    /**
     * Subscription record details
     */
    public static class SubscriptionRecordEntity {
        private StoreProductEntity storeProduct;
        /**
         * endDate is a raw long. This class neither converts nor checks it, so its unit and epoch
         * are whatever the builder of the entity used.
         */
        private long endDate;
        /**
         * The fields keep the "is" prefix, while the accessors follow the boolean bean pattern
         * isRevoked()/setRevoked(). Renaming a field changes its name for any field-based mapping.
         */
        private boolean isRevoked;
        /**
         * Both flags are primitives and read false unless set to true.
         */
        private boolean isFreeTrial;

        /**
         * Constructor for the SubscriptionRecordEntity
         *
         * @param storeProduct   Store product details
         * @param endDate        End date
         * @param isRevoked      Revoked flag
         * @param isFreeTrial    Free trial flag
         */
        public SubscriptionRecordEntity(StoreProductEntity storeProduct, long endDate, boolean isRevoked, boolean isFreeTrial) {
            this.storeProduct = storeProduct;
            this.endDate = endDate;
            this.isRevoked = isRevoked;
            this.isFreeTrial = isFreeTrial;
        }

        /**
         * Get the store product details
         */
        public StoreProductEntity getStoreProduct() {
            return this.storeProduct;
        }

        /**
         * Set the store product details
         */
        public void setStoreProduct(StoreProductEntity storeProduct) {
            this.storeProduct = storeProduct;
        }

        /**
         * Get the end date
         */
        public long getEndDate() {
            return this.endDate;
        }

        /**
         * Set the end date
         */
        public void setEndDate(long endDate) {
            this.endDate = endDate;
        }

        /**
         * Get the revoked flag
         */
        public boolean isRevoked() {
            return this.isRevoked;
        }

        /**
         * Set the revoked flag
         */
        public void setRevoked(boolean isRevoked) {
            this.isRevoked = isRevoked;
        }

        /**
         * Get the free trial flag
         */
        public boolean isFreeTrial() {
            return this.isFreeTrial;
        }

        /**
         * Set the free trial flag
         */
        public void setFreeTrial(boolean isFreeTrial) {
            this.isFreeTrial = isFreeTrial;
        }
    }
}
