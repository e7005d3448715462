package com.bellefen.fcsdk.sdk.internal.repository.entities.purchase;

/**
 * Verify state of a purchase, e.g. PURCHASE_SUCCESS or PURCHASE_IS_PROCESSING.
 */
public class PurchaseVerifyResponseEntity {
    private String status;

    public String getStatus() {
        return status;
    }
}
