/*
 * Describes what a purchase exchanges into: an in-game currency name, an integer amount and an
 * amount detail object. All three values are set in the constructor and only read afterwards,
 * since no setters exist.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.purchase;

public class ExchangedEntity {

    private String inGameCurrencyName;
    private int amount;
    private AmountDetailEntity amountDetail;

    public ExchangedEntity(String inGameCurrencyName, int amount, AmountDetailEntity amountDetail) {
        this.inGameCurrencyName = inGameCurrencyName;
        this.amount = amount;
        this.amountDetail = amountDetail;
    }

    public String getInGameCurrencyName() {
        return inGameCurrencyName;
    }

    public int getAmount() {
        return amount;
    }

    public AmountDetailEntity getAmountDetail() {
        return amountDetail;
    }
}
