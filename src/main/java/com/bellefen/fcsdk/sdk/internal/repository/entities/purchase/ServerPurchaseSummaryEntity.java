package com.bellefen.fcsdk.sdk.internal.repository.entities.purchase;

import java.math.BigDecimal;

/**
 * Purchases of one product in a time range: how many, and the amount spent.
 */
public class ServerPurchaseSummaryEntity {
    private StoreProductEntity storeProduct;
    private int count;
    private BigDecimal amount;
    private String currencyCode;

    public StoreProductEntity getStoreProduct() {
        return storeProduct;
    }

    public int getCount() {
        return count;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
