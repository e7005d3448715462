/*
 * Holds the body of a retry request for incomplete purchases: the store, one receipt string, the
 * store order ids, the purchase entries, the notification URL filters and a zone id. It has no
 * constructor arguments and no logic, so callers fill every field through setters, and unset
 * fields stay null.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.purchase;

import java.util.List;

public class RetryIncompletePurchasesRequestEntity {

    private String store;
    private String receipt;
    private List<String> storeOrderIds;
    private List<IncompletePurchaseEntity> purchases;
    private String[] gameServerNotificationUrlFilters;
    private String zoneId;

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public List<String> getStoreOrderIds() {
        return storeOrderIds;
    }

    public void setStoreOrderIds(List<String> storeOrderIds) {
        this.storeOrderIds = storeOrderIds;
    }

    public List<IncompletePurchaseEntity> getPurchases() {
        return purchases;
    }

    public void setPurchases(List<IncompletePurchaseEntity> purchases) {
        this.purchases = purchases;
    }

    public String[] getGameServerNotificationUrlFilters() {
        return gameServerNotificationUrlFilters;
    }

    public void setGameServerNotificationUrlFilters(String[] gameServerNotificationUrlFilters) {
        // As with the purchase creation request, the array reference is kept as given rather than
        // copied.
        this.gameServerNotificationUrlFilters = gameServerNotificationUrlFilters;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }


}
