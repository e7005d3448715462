package com.bellefen.fcsdk.sdk.common.domain.model.purchase;

import java.util.List;

/**
 * The outcome of finishing (consuming) purchases: the transactions the finish call reports on,
 * each with its error when the store could not finish it.
 */
public class StoreFinishPurchaseResult {
    private final List<StoreIncompletePurchases.Transaction> transactions;

    public StoreFinishPurchaseResult(List<StoreIncompletePurchases.Transaction> transactions) {
        this.transactions = transactions;
    }

    public List<StoreIncompletePurchases.Transaction> getTransactions() {
        return transactions;
    }
}
