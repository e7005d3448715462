package com.bellefen.fcsdk.sdk.internal.repository.entities.purchase;

/**
 * Free and paid parts of a currency amount.
 */
public class AmountDetailEntity {
    private int freeAmount;
    private int paidAmount;

    public int getFreeAmount() {
        return freeAmount;
    }

    public int getPaidAmount() {
        return paidAmount;
    }
}
