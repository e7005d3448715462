package com.bellefen.fcsdk.payment.google.model;

import com.google.gson.Gson;

/**
 * One Google purchase as sent to the server for verification; a list of them is parsed back with
 * Gson as Receipt[] when the purchase is finished.
 */
public class Receipt {
    private String purchaseToken;
    private String productId;
    private String orderId;
    private int purchaseState;

    public Receipt(String purchaseToken, String productId, String orderId, int purchaseState) {
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseState = purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
