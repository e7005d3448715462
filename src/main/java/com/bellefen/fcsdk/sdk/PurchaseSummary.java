/*
 * An immutable value holding one product's purchase totals for one store. Every field is set once
 * in the constructor and only read back through the getters.
 */
package com.bellefen.fcsdk.sdk;

import java.math.BigDecimal;

/**
 * How often the user bought one store product, and for how much in total.
 */
public class PurchaseSummary {
    private final String store;
    private final String productId;
    private final int count;
    /**
     * A BigDecimal keeps the total as an exact decimal. It is meant to be read together with
     * currencyCode, since nothing here converts it.
     */
    private final BigDecimal amount;
    private final String currencyCode;

    /**
     * No argument is checked, so a null or negative value is returned by the getter exactly as it
     * was passed in.
     */
    public PurchaseSummary(String store, String productId, int count, BigDecimal amount, String currencyCode) {
        this.store = store;
        this.productId = productId;
        this.count = count;
        this.amount = amount;
        this.currencyCode = currencyCode;
    }

    public String getStore() {
        return store;
    }

    public String getProductId() {
        return productId;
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
