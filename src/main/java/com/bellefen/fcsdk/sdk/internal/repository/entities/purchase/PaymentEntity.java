package com.bellefen.fcsdk.sdk.internal.repository.entities.purchase;

/**
 * Price of a purchase as the server is told it: currency code and amount.
 */
public class PaymentEntity {
    private final String currencyCode;
    private final double currencyPrice;

    public PaymentEntity(String currencyCode, double currencyPrice) {
        this.currencyCode = currencyCode;
        this.currencyPrice = currencyPrice;
    }
}
