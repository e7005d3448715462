package com.bellefen.fcsdk.sdk.internal.repository.entities.purchase;

import java.util.List;

/**
 * Store balance response
 */
public class StoreBalanceResponseEntity {
    private String userId;
    /**
     * balances is held by reference, not copied. Changes the caller makes to the list show up
     * here. getBalances returns that same list, which may be null.
     */
    private List<BalanceEntity> balances;

    /**
     * Constructor for the StoreBalanceResponseEntity
     *
     * @param userId             LCX user ID
     * @param balances           List of balance details
     */
    public StoreBalanceResponseEntity(String userId, List<BalanceEntity> balances) {
        this.userId = userId;
        // No null or empty check is made. An empty list and a null list are both stored as given.
        this.balances = balances;
    }

    /**
     * Get the LCX user ID
     */
    public String getUserId() {
        return this.userId;
    }

    /**
     * Set the LCX user ID
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Get the list of balance details
     */
    public List<BalanceEntity> getBalances() {
        return this.balances;
    }

    /**
     * Set the list of balance details
     */
    public void setBalances(List<BalanceEntity> balances) {
        this.balances = balances;
    }

    /**
     * Store balance item
     */
    public static class BalanceEntity {
        /**
         * BalanceEntity is a static nested class, so it can be built without an enclosing
         * StoreBalanceResponseEntity.
         */
        private String inGameCurrencyName;
        /**
         * amount is a primitive int: whole units only, never null. WalletBalanceEntity, by
         * contrast, keeps its amounts as strings.
         */
        private int amount;
        /**
         * amountDetail is stored as given and may be null when no breakdown was supplied.
         */
        private AmountDetailEntity amountDetail;

        /**
         * Constructor for the BalanceEntity
         *
         * @param inGameCurrencyName In-game currency name
         * @param amount             Amount
         * @param amountDetail       Balance details
         */
        public BalanceEntity(String inGameCurrencyName, int amount, AmountDetailEntity amountDetail) {
            this.inGameCurrencyName = inGameCurrencyName;
            this.amount = amount;
            this.amountDetail = amountDetail;
        }

        /**
         * Get the in-game currency name
         */
        public String getInGameCurrencyName() {
            return this.inGameCurrencyName;
        }

        /**
         * Set the in-game currency name
         */
        public void setInGameCurrencyName(String inGameCurrencyName) {
            this.inGameCurrencyName = inGameCurrencyName;
        }

        /**
         * Get the amount
         */
        public int getAmount() {
            return this.amount;
        }

        /**
         * Set the amount
         */
        public void setAmount(int amount) {
            this.amount = amount;
        }

        /**
         * Get the balance details
         */
        public AmountDetailEntity getAmountDetail() {
            return this.amountDetail;
        }

        /**
         * Set the balance details
         */
        public void setAmountDetail(AmountDetailEntity amountDetail) {
            this.amountDetail = amountDetail;
        }
    }
}
