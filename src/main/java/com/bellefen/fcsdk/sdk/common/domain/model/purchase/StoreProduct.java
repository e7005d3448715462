/*
 * Holds one store listing as the SDK passes it on. The price is a BigDecimal so the amount keeps
 * its exact decimal digits, and it sits beside the store's ready-formatted text and the untyped
 * store object.
 */
package com.bellefen.fcsdk.sdk.common.domain.model.purchase;

import java.math.BigDecimal;

/**
 * A product as the store lists it. productDetail is the store's own object, handed back to the
 * store when the product is bought.
 */
public class StoreProduct {
    private final String productId;
    private final String title;
    /**
     * The exact numeric amount; its text form is kept separately in displayPrice.
     */
    private final BigDecimal price;
    private final String priceCode;
    private final String displayPrice;
    private final String description;
    /**
     * Typed as Object, so this class names no store library's type.
     */
    private final Object productDetail;

    public StoreProduct(String productId, String title, BigDecimal price, String priceCode,
                        String displayPrice, String description, Object productDetail) {
        this.productId = productId;
        this.title = title;
        this.price = price;
        this.priceCode = priceCode;
        this.displayPrice = displayPrice;
        this.description = description;
        this.productDetail = productDetail;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getPriceCode() {
        return priceCode;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    public String getDescription() {
        return description;
    }

    public Object getProductDetail() {
        return productDetail;
    }
}
