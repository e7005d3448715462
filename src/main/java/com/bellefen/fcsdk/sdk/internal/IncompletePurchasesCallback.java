/*
 * Converts the store's incomplete-purchase query result into the SDK's form and hands it to the
 * wrapped callback. A store error becomes an InternalSDKError built from the matching
 * FCSDKErrorCode, the message and the inner error, and is passed with a null result. Success
 * yields a list of PurchaseTransaction, empty when the store reports none, so a successful call
 * never passes a null list.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.PurchaseResult;
import com.bellefen.fcsdk.sdk.PurchaseTransaction;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreIncompletePurchases;

import java.util.ArrayList;

public final class IncompletePurchasesCallback implements FunctionalCallback2 {
    public final FunctionalCallback2 callback;

    public IncompletePurchasesCallback(FunctionalCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onComplete(Object taskErr, Object taskResult) {
        FCCommonError error = (FCCommonError) taskErr;
        StoreIncompletePurchases result = (StoreIncompletePurchases) taskResult;
        if (error != null) {
            FCSDKErrorCode errorCode = FCSDKErrorCode.find(error.errorCode.getErrorCode());
            InternalSDKError iError = new InternalSDKError(errorCode, error.errorMessage, error.internalError);
            FCLog.e("Failed to fetch incomplete transactions: " + iError);
            callback.onComplete(iError, null);
        } else {
            FCLog.i("Fetching incomplete transactions from store success.");
            if (result != null && result.isIncompletePurchaseExist()) {
                ArrayList<PurchaseTransaction> transactionList = new ArrayList<>();

                for (StoreIncompletePurchases.Transaction transactionInfo : result.getIncompletePurchaseInfoList()) {
                    // The store state string must match a PurchaseState constant name exactly;
                    // otherwise Enum.valueOf throws IllegalArgumentException and no callback is
                    // made.
                    PurchaseResult.PurchaseState state = PurchaseResult.PurchaseState.valueOf(transactionInfo.getState());
                    // The first two constructor arguments are null; only the store order id,
                    // product id, state and original order id come from the store entry.
                    PurchaseTransaction transaction = new PurchaseTransaction(null, null, transactionInfo.getStoreOrderId(),
                            transactionInfo.getProductId(), state, transactionInfo.getOriginalOrderId());
                    transactionList.add(transaction);
                }

                FCLog.i("Incomplete transactions exist, size: " + transactionList.size());
                this.callback.onComplete(null, transactionList);
            } else {
                FCLog.i("Incomplete transactions don't exist.");
                this.callback.onComplete(null, new ArrayList<>());
            }
        }

    }
}
