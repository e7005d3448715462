package com.bellefen.fcsdk.sdk.common.domain.model.purchase;

/**
 * A purchase's state in the store. The names match PurchaseResult.PurchaseState, which is read
 * from them by name.
 */
public enum StorePurchaseState {
    PENDING,
    PURCHASED,
    FAILED,
    UNKNOWN
}
