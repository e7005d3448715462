/*
 * Holds a created purchase's id, a purchaseInfo string and the skipStoreSdkPurchase flag as plain
 * data with no checks.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.purchase;

/**
 * The constructor sets id, purchaseInfo and skipStoreSdkPurchase together. Each can be replaced
 * later through its setter.
 */
public class CreatePurchaseResponseEntity {

    private String id;
    private String purchaseInfo;
    private boolean skipStoreSdkPurchase;

    /**
     * id and purchaseInfo are adjacent String parameters, so swapping them still compiles. Match
     * arguments by position.
     */
    public CreatePurchaseResponseEntity(String id, String purchaseInfo, boolean skipStoreSdkPurchase) {
        this.id = id;
        this.purchaseInfo = purchaseInfo;
        this.skipStoreSdkPurchase = skipStoreSdkPurchase;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPurchaseInfo() {
        return purchaseInfo;
    }

    public void setPurchaseInfo(String purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }

    /**
     * Returns the stored flag as is. Nothing in this class acts on it.
     */
    public boolean isSkipStoreSdkPurchase() {
        return skipStoreSdkPurchase;
    }

    public void setSkipStoreSdkPurchase(boolean skipStoreSdkPurchase) {
        this.skipStoreSdkPurchase = skipStoreSdkPurchase;
    }



}
