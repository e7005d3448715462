package com.bellefen.fcsdk.sdk.internal.repository.entities.purchase;

import java.math.BigDecimal;

/**
 * Subscription product details
 */
public class ServerSubscriptionProductEntity {
    private StoreProductEntity storeProduct;
    private String period;
    private String tier;
    /**
     * tierPrice is a BigDecimal, so decimal prices keep their exact value. No scale or rounding is
     * applied here.
     */
    private BigDecimal tierPrice;
    private String groupId;
    /**
     * priority is a primitive int, so unlike the other fields it can never be null.
     */
    private int priority;
    /**
     * productPayload is kept as an opaque string. Nothing in this class parses or checks it.
     */
    private String productPayload;
    private ExchangedEntity exchanged;
    private String title;

    /**
     * Constructor for the ServerSubscriptionProductEntity
     *
     * @param storeProduct     Store product information
     * @param period           Subscription period
     * @param tier             Subscription tier
     * @param tierPrice        Price for this subscription tier
     * @param groupId          Subscription group identifier
     * @param priority         Priority level
     * @param productPayload   Additional payload information
     * @param exchanged        Exchange information
     * @param title            Subscription title
     */
    public ServerSubscriptionProductEntity(
            StoreProductEntity storeProduct,
            String period,
            String tier,
            BigDecimal tierPrice,
            String groupId,
            int priority,
            String productPayload,
            ExchangedEntity exchanged,
            String title
    ) {
        // Every argument is stored as given, with no null checks or validation. Any field except
        // priority may therefore be null.
        this.storeProduct = storeProduct;
        this.period = period;
        this.tier = tier;
        // BigDecimal is immutable, so the caller keeping this reference cannot change the stored
        // price.
        this.tierPrice = tierPrice;
        this.groupId = groupId;
        this.priority = priority;
        this.productPayload = productPayload;
        this.exchanged = exchanged;
        this.title = title;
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
     * Get the subscription period
     */
    public String getPeriod() {
        return this.period;
    }

    /**
     * Set the subscription period
     */
    public void setPeriod(String period) {
        this.period = period;
    }

    /**
     * Get the subscription tier
     */
    public String getTier() {
        return this.tier;
    }

    /**
     * Set the subscription tier
     */
    public void setTier(String tier) {
        this.tier = tier;
    }

    /**
     * Get the price for this subscription tier
     */
    public BigDecimal getTierPrice() {
        // Returns null when no price was supplied. Callers must check before doing arithmetic.
        return this.tierPrice;
    }

    /**
     * Set the price for this subscription tier
     */
    public void setTierPrice(BigDecimal tierPrice) {
        this.tierPrice = tierPrice;
    }

    /**
     * Get the subscription group identifier
     */
    public String getGroupId() {
        return this.groupId;
    }

    /**
     * Set the subscription group identifier
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Get the subscription priority
     */
    public int getPriority() {
        return this.priority;
    }

    /**
     * Set the subscription priority
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Get the additional payload information
     */
    public String getProductPayload() {
        return this.productPayload;
    }

    /**
     * Set the additional payload information
     */
    public void setProductPayload(String productPayload) {
        this.productPayload = productPayload;
    }

    /**
     * Get the exchange information
     */
    public ExchangedEntity getExchanged() {
        return this.exchanged;
    }

    /**
     * Set the exchange information
     */
    public void setExchanged(ExchangedEntity exchanged) {
        this.exchanged = exchanged;
    }

    /**
     * Get the subscription title
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Set the subscription title
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
