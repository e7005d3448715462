/*
 * Holds one currency's wallet balance: a currency code plus paid and free amounts. The amounts are
 * BigDecimal, so fractional values are kept exactly rather than rounded as with the int fields of
 * UserBalance. All three fields start null and change only through their setters.
 */
package com.bellefen.fcsdk.sdk;

import java.math.BigDecimal;

/**
 * 已付费货币（钻石）余额 ETC
 */
public class WalletBalance {

    /**
     * 表示货币代码
     */
    private String currencyCode;

    /**
     * 表示付费货币金额
     */
    private BigDecimal paidAmount;

    /**
     * 表示免费货币金额
     */
    private BigDecimal freeAmount;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public BigDecimal getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(BigDecimal paidAmount) {
        this.paidAmount = paidAmount;
    }

    public BigDecimal getFreeAmount() {
        return freeAmount;
    }

    public void setFreeAmount(BigDecimal freeAmount) {
        this.freeAmount = freeAmount;
    }

}
