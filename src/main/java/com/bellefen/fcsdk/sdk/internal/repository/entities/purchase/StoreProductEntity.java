package com.bellefen.fcsdk.sdk.internal.repository.entities.purchase;

/**
 * A product as the server names it: the store and the product id there.
 */
public class StoreProductEntity {
    private String store;
    private String id;

    public StoreProductEntity(String store, String id) {
        this.store = store;
        this.id = id;
    }

    public String getStore() {
        return store;
    }

    public String getId() {
        return id;
    }
}
