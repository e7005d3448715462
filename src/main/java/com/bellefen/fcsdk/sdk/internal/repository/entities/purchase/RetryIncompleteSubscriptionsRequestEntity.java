/*
 * Request body for retrying incomplete subscriptions, filled one field at a time through setters.
 * No method validates a value or relates one field to another.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.purchase;

import java.util.List;

/**
 * Subscription counterpart of the purchase retry request, keyed by originalOrderIds rather than
 * storeOrderIds. The lists and the filter array are held by reference, and every field is null
 * until its setter runs.
 */
public class RetryIncompleteSubscriptionsRequestEntity {

    /**
     * store and receipt are free-form strings. No method here limits which values they take.
     */
    private String store;
    private String receipt;
    /**
     * Nothing checks that originalOrderIds and subscriptions match in length or order, so the
     * caller must keep them aligned.
     */
    private List<String> originalOrderIds;
    private List<IncompleteSubscriptionEntity> subscriptions;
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

    public List<String> getOriginalOrderIds() {
        return originalOrderIds;
    }

    /**
     * Replaces the whole list rather than adding to it, so after two calls only the second list
     * remains.
     */
    public void setOriginalOrderIds(List<String> originalOrderIds) {
        this.originalOrderIds = originalOrderIds;
    }

    public List<IncompleteSubscriptionEntity> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(List<IncompleteSubscriptionEntity> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public String[] getGameServerNotificationUrlFilters() {
        return gameServerNotificationUrlFilters;
    }

    /**
     * Passing null clears the filters, while an empty array is kept as an empty array. Readers of
     * the field see these two cases differently.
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
