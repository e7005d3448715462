/*
 * Pairs a receipt list held as one JSON string with the list of purchase transactions that failed,
 * and answers whether any incomplete purchase remains.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.purchase;

import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.PurchaseTransaction;

import java.util.List;

public class IncompletePurchasesEntity {
    private String receiptJsonListString;
    private List<PurchaseTransaction> purchaseFailedTransactions;

    public IncompletePurchasesEntity(String receiptJsonListString, List<PurchaseTransaction> purchaseFailedTransactions) {
        this.receiptJsonListString = receiptJsonListString;
        this.purchaseFailedTransactions = purchaseFailedTransactions;
    }

    public String getReceiptJsonListString() {
        return receiptJsonListString;
    }

    public void setReceiptJsonListString(String receiptJsonListString) {
        this.receiptJsonListString = receiptJsonListString;
    }

    public List<PurchaseTransaction> getPurchaseFailedTransactions() {
        return purchaseFailedTransactions;
    }

    public void setPurchaseFailedTransactions(List<PurchaseTransaction> purchaseFailedTransactions) {
        this.purchaseFailedTransactions = purchaseFailedTransactions;
    }


    /**
     * Returns true only when both parts are present: a receipt string that is neither null nor
     * empty, and a failed-transaction list that is neither null nor empty. For example, an empty
     * string with two failed transactions gives false, as does a receipt string with an empty
     * list.
     */
    public boolean isIncompletePurchaseExist() {
        if (!TextUtils.isEmpty(receiptJsonListString) && purchaseFailedTransactions != null && !purchaseFailedTransactions.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

}
