package com.bellefen.fcsdk.sdk.internal.repository.entities.purchase;

import java.util.List;

/**
 * Wallet balance response
 */
public class WalletBalanceResponseEntity {
    /**
     * balances is held by reference, not copied. getBalances returns the same list, which may be
     * null.
     */
    private List<WalletBalanceEntity> balances;

    /**
     * Constructor for the WalletBalanceResponseEntity
     *
     * @param balances Balance details
     */
    public WalletBalanceResponseEntity(List<WalletBalanceEntity> balances) {
        this.balances = balances;
    }

    /**
     * Get the balance details
     */
    public List<WalletBalanceEntity> getBalances() {
        return this.balances;
    }

    /**
     * Set the balance details
     */
    public void setBalances(List<WalletBalanceEntity> balances) {
        this.balances = balances;
    }

    /**
     * Wallet balance details
     */
    public static class WalletBalanceEntity {
        /**
         * currencyCode is a free-form string. No format or case is enforced here.
         */
        private String currencyCode;
        /**
         * The amounts are strings rather than numbers, and nothing here parses them. Callers
         * converting them, for example with new BigDecimal(paidAmount), must handle null or
         * non-numeric text.
         */
        private String paidAmount;
        private String freeAmount;

        /**
         * Constructor for the WalletBalanceEntity
         *
         * @param currencyCode Currency code
         * @param paidAmount   Paid amount
         * @param freeAmount   Free amount
         */
        public WalletBalanceEntity(String currencyCode, String paidAmount, String freeAmount) {
            this.currencyCode = currencyCode;
            this.paidAmount = paidAmount;
            this.freeAmount = freeAmount;
        }

        /**
         * Get the currency code
         */
        public String getCurrencyCode() {
            return this.currencyCode;
        }

        /**
         * Set the currency code
         */
        public void setCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
        }

        /**
         * Get the paid amount
         */
        public String getPaidAmount() {
            return this.paidAmount;
        }

        /**
         * Set the paid amount
         */
        public void setPaidAmount(String paidAmount) {
            this.paidAmount = paidAmount;
        }

        /**
         * Get the free amount
         */
        public String getFreeAmount() {
            return this.freeAmount;
        }

        /**
         * Set the free amount
         */
        public void setFreeAmount(String freeAmount) {
            this.freeAmount = freeAmount;
        }
    }
}
