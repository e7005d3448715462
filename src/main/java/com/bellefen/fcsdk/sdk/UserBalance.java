/*
 * Holds one user's wallet snapshot: the wallet currency name, a free ("coin") amount, a paid
 * ("diamond") amount, and a breakdown of the paid amount by currency in PaidAmountByCurrency
 * entries. Every field is a plain mutable property with a getter and setter. Nothing here checks
 * that the entries add up to paidAmount.
 */
package com.bellefen.fcsdk.sdk;

import java.util.List;

public class UserBalance {

    /**
     * 表示用户钱包"coin"的名称
     */
    private String inGameCurrencyName;

    /**
     * 表示用户持有的"coin"的金额
     */
    private int freeAmount;

    /**
     * 表示用户持有的"diamond"的金额
     */
    private int paidAmount;

    /**
     * Per-currency breakdown of the paid amount. It is null until the setter runs. The setter
     * stores the caller's list reference and the getter returns it, so later changes the caller
     * makes to that list show through here.
     */
    private List<PaidAmountByCurrency> PaidAmountByCurrencyList;

    public String getInGameCurrencyName() {
        return inGameCurrencyName;
    }

    public void setInGameCurrencyName(String inGameCurrencyName) {
        this.inGameCurrencyName = inGameCurrencyName;
    }

    public int getFreeAmount() {
        return freeAmount;
    }

    public void setFreeAmount(int freeAmount) {
        this.freeAmount = freeAmount;
    }

    public int getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(int paidAmount) {
        this.paidAmount = paidAmount;
    }

    public List<PaidAmountByCurrency> getPaidAmountByCurrencyList() {
        return PaidAmountByCurrencyList;
    }

    public void setPaidAmountByCurrencyList(List<PaidAmountByCurrency> paidAmountByCurrencyList) {
        PaidAmountByCurrencyList = paidAmountByCurrencyList;
    }

    /**
     * One breakdown entry, pairing a currency code with the amount paid in that currency. It is
     * static, so it can be built without a UserBalance instance.
     */
    public static class PaidAmountByCurrency {

        /**
         * 表示支付金额的货币代码
         */
        private String currencyCode;

        /**
         * 表示通过特定货币支付的金额
         */
        private int paidAmount;

        /**
         * Declaring this constructor removes the default no-argument one, so every entry is
         * created with both its code and its amount.
         */
        public PaidAmountByCurrency(String currencyCode,int paidAmount) {
            this.currencyCode = currencyCode;
            this.paidAmount = paidAmount;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public void setCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
        }

        public int getPaidAmount() {
            return paidAmount;
        }

        public void setPaidAmount(int paidAmount) {
            this.paidAmount = paidAmount;
        }
    }

}
