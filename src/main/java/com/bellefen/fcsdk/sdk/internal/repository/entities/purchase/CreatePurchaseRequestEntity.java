/*
 * Holds the body of a purchase creation request: the store product, a purchase payload string,
 * payment details, an array of game server notification URL filters and a zone id. The fields are
 * filled through setters after the implicit no-argument constructor.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.purchase;

public class CreatePurchaseRequestEntity {
    private StoreProductEntity storeProduct;
    private String purchasePayload;
    private PaymentEntity payment;
    private String[] gameServerNotificationUrlFilters;
    private String zoneId;

    public StoreProductEntity getStoreProduct() {
        return storeProduct;
    }

    public void setStoreProduct(StoreProductEntity storeProduct) {
        this.storeProduct = storeProduct;
    }

    public String getPurchasePayload() {
        return purchasePayload;
    }

    public void setPurchasePayload(String purchasePayload) {
        this.purchasePayload = purchasePayload;
    }

    public PaymentEntity getPayment() {
        return payment;
    }

    public void setPayment(PaymentEntity payment) {
        this.payment = payment;
    }

    public String[] getGameServerNotificationUrlFilters() {
        return gameServerNotificationUrlFilters;
    }

    /**
     * The array is stored and returned as the same reference, so any change the caller makes to it
     * after this call also shows up in this object.
     */
    public void setGameServerNotificationUrlFilters(String[] gameServerNotificationUrlFilters) {
        this.gameServerNotificationUrlFilters = gameServerNotificationUrlFilters;
    }
    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }
}
