/*
 * Product holds a store item's identity, title, prices, currency exchange, payload, subscription
 * period, group and priority in plain fields. The constructor fills every field at once, and each
 * setter replaces one field later. No method checks or converts a value. The getters return the
 * stored references themselves, and since BigDecimal and ExchangedInfo cannot change, sharing them
 * exposes nothing mutable. Extra nested data lives in ExchangedInfo, and subscription length comes
 * from the SubscriptionPeriod enum.
 */
package com.bellefen.fcsdk.sdk;

import java.math.BigDecimal;

/**
 * Mutable store product description. Every field can be replaced through its setter.
 */
public class Product {
    private String productId;
    private String title;
    /**
     * Prices are kept as BigDecimal, so no binary floating-point rounding enters them.
     */
    private BigDecimal price;
    private String priceCode;
    /**
     * Kept apart from price. Nothing relates the two, so changing one leaves the other as it was.
     */
    private BigDecimal tierPrice;
    /**
     * A display string held separately from the numeric prices. setPrice does not rebuild it, so a
     * caller who changes price must also call setDisplayPrice or the two will disagree.
     */
    private String displayPrice;
    private ExchangedInfo exchanged;
    private String description;
    private String productPayload;
    /**
     * Untyped. Nothing here enforces a type, so readers must know what was stored.
     */
    private Object productDetail;
    private String groupId;
    /**
     * Stored as given, with no range check. Zero and negative values are kept.
     */
    private int priority;
    /**
     * A null period and UNKNOWN are separate states. Nothing here maps one to the other, so
     * readers may need to handle both.
     */
    private SubscriptionPeriod period;

    /**
     * The argument order differs from the field order: period comes before groupId and priority.
     * Positional mistakes compile silently, since several neighbouring parameters are Strings.
     */
    public Product(String productId, String title, BigDecimal price, String priceCode, BigDecimal tierPrice, String displayPrice, ExchangedInfo exchanged, String description, String productPayload, Object productDetail, SubscriptionPeriod period, String groupId, int priority) {
        this.productId = productId;
        this.title = title;
        this.price = price;
        this.priceCode = priceCode;
        this.tierPrice = tierPrice;
        this.displayPrice = displayPrice;
        this.exchanged = exchanged;
        this.description = description;
        this.productPayload = productPayload;
        this.productDetail = productDetail;
        this.period = period;
        this.groupId = groupId;
        this.priority = priority;
    }

    public String getProductId() {
        return this.productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BigDecimal getPrice() {
        return this.price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getPriceCode() {
        return this.priceCode;
    }

    public void setPriceCode(String priceCode) {
        this.priceCode = priceCode;
    }

    public BigDecimal getTierPrice() {
        return this.tierPrice;
    }

    public void setTierPrice(BigDecimal tierPrice) {
        this.tierPrice = tierPrice;
    }

    public String getDisplayPrice() {
        return this.displayPrice;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    public ExchangedInfo getExchanged() {
        return this.exchanged;
    }

    public void setExchanged(ExchangedInfo exchanged) {
        this.exchanged = exchanged;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProductPayload() {
        return this.productPayload;
    }

    public void setProductPayload(String productPayload) {
        this.productPayload = productPayload;
    }

    /**
     * Returns the same object that was stored. Callers cast it to whatever type they put in.
     */
    public Object getProductDetail() {
        return this.productDetail;
    }

    public SubscriptionPeriod getPeriod() {
        return this.period;
    }

    public void setPeriod(SubscriptionPeriod period) {
        this.period = period;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setProductDetail(Object productDetail) {
        this.productDetail = productDetail;
    }

    /**
     * Immutable, unlike Product. To change the amounts, replace the whole object with
     * setExchanged.
     */
    public static class ExchangedInfo {
        /**
         * Together with the two amounts, this is fixed when the object is built.
         */
        private final String inGameCurrencyName;
        private final int paidAmount;
        /**
         * Paid and free amounts are kept separately, as ints.
         */
        private final int freeAmount;

        /**
         * The amounts are stored exactly as passed, with no sign check and no total. For example,
         * paid 100 and free 20 stay 100 and 20, and a caller that needs 120 must add them.
         */
        public ExchangedInfo(String inGameCurrencyName, int paidAmount, int freeAmount) {
            this.inGameCurrencyName = inGameCurrencyName;
            this.paidAmount = paidAmount;
            this.freeAmount = freeAmount;
        }

        public String getInGameCurrencyName() {
            return this.inGameCurrencyName;
        }

        public int getPaidAmount() {
            return this.paidAmount;
        }

        public int getFreeAmount() {
            return this.freeAmount;
        }
    }

    /**
     * UNKNOWN is a constant in its own right, so code that switches over this enum must handle it
     * as well as the four fixed lengths.
     */
    public static enum SubscriptionPeriod {
        ONE_MONTH,
        THREE_MONTHS,
        SIX_MONTHS,
        ONE_YEAR,
        UNKNOWN;

        /**
         * Enum constructors are implicitly private, and this one takes no arguments and sets
         * nothing.
         */
        private SubscriptionPeriod() {
        }
    }
}
