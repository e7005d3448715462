/*
 * Describes a product as the server sends it: the store product it maps to, a tier with its price
 * and currency code, a payload string, the exchanged in-game currency, a title, a memo, a creation
 * time and an availability flag. Values are set through the ten-argument constructor and only read
 * back, since there are no setters.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.purchase;

import java.math.BigDecimal;

public class ServerProductEntity {

    private StoreProductEntity storeProduct;
    private String tier;
    private String productPayload;
    /**
     * BigDecimal keeps the tier price exact, without the rounding a double would introduce.
     */
    private BigDecimal tierPrice;
    private String currencyCode;
    private ExchangedEntity exchanged;
    private String title;
    private String memo;
    private long createdAt;
    private boolean availability;

    /**
     * The argument order differs from the field order: tier, price and currency come first, and
     * the payload comes before storeProduct, so callers must follow this order.
     */
    public ServerProductEntity(String tier, BigDecimal tierPrice, String currencyCode, String productPayload, StoreProductEntity storeProduct, ExchangedEntity exchanged, String title, String memo, long createdAt, boolean availability) {
        this.tier = tier;
        this.tierPrice = tierPrice;
        this.currencyCode = currencyCode;
        this.productPayload = productPayload;
        this.storeProduct = storeProduct;
        this.exchanged = exchanged;
        this.title = title;
        this.memo = memo;
        this.createdAt = createdAt;
        this.availability = availability;
    }

    public StoreProductEntity getStoreProduct() {
        return storeProduct;
    }

    public String getTier() {
        return tier;
    }

    public String getProductPayload() {
        return productPayload;
    }

    public BigDecimal getTierPrice() {
        return tierPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public ExchangedEntity getExchanged() {
        return exchanged;
    }

    public String getTitle() {
        return title;
    }

    public String getMemo() {
        return memo;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public boolean isAvailability() {
        return availability;
    }


}
