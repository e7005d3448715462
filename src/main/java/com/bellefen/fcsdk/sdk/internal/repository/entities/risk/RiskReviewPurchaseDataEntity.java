package com.bellefen.fcsdk.sdk.internal.repository.entities.risk;

import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.CreatePurchaseResponseEntity;

/**
 * Data of a passed purchase risk review: the purchase transaction the server created.
 */
public class RiskReviewPurchaseDataEntity {
    private CreatePurchaseResponseEntity purchase;

    public CreatePurchaseResponseEntity getPurchase() {
        return purchase;
    }
}
