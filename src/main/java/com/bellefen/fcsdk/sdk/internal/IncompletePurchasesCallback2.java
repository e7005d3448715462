/*
 * Adapts the store's incomplete-purchase lookup to the SDK's entity for the wrapped callback. A
 * common error becomes an InternalSDKError with the matching SDK error code. An absent or empty
 * result becomes an entity with a null receipt and a null list. Otherwise each store transaction
 * is converted into a PurchaseTransaction and returned together with the receipt JSON. Each path
 * calls the wrapped callback once, unless a conversion throws.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.PurchaseResult;
import com.bellefen.fcsdk.sdk.PurchaseTransaction;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.IncompletePurchasesEntity;

import java.util.ArrayList;

public final class IncompletePurchasesCallback2 implements FunctionalCallback2 {
    public final FunctionalCallback2 callback;

    public IncompletePurchasesCallback2(FunctionalCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(Object err, Object result) {
        FCCommonError fcCommonError = (FCCommonError) err;
        StoreIncompletePurchases storeIncompletePurchases = (StoreIncompletePurchases) result;

        if (fcCommonError != null) {
            // The numeric code of the common error is looked up among the FCSDKErrorCode values,
            // while the message and internal error pass through unchanged.
            FCSDKErrorCode errorCode = FCSDKErrorCode.find(fcCommonError.errorCode.getErrorCode());
            InternalSDKError internalError = new InternalSDKError(errorCode, fcCommonError.errorMessage, fcCommonError.internalError);
            callback.onComplete(internalError, null);
        } else {
            // Null and "no incomplete purchase" are treated alike, so callers get an entity rather
            // than null.
            if (storeIncompletePurchases == null || !storeIncompletePurchases.isIncompletePurchaseExist()) {
                IncompletePurchasesEntity incompletePurchasesEntity = new IncompletePurchasesEntity(null, null);
                callback.onComplete(null, incompletePurchasesEntity);
                return;
            }

            // 初始化 incomplete purchases list
            String receiptJsonString = storeIncompletePurchases.getReceiptJsonString();
            ArrayList<PurchaseTransaction> purchaseTransactions = new ArrayList<>();

            for (StoreIncompletePurchases.Transaction storeTransaction : storeIncompletePurchases.getIncompletePurchaseInfoList()) {
                // The store state string must exactly match a PurchaseState constant name;
                // otherwise valueOf throws IllegalArgumentException, which this method does not
                // catch.
                PurchaseResult.PurchaseState purchaseState = PurchaseResult.PurchaseState.valueOf(
                        storeTransaction.getState()
                );

                purchaseTransactions.add(new PurchaseTransaction(
                        storeTransaction.getUserId(),
                        storeTransaction.getTransactionId(),
                        storeTransaction.getStoreOrderId(),
                        storeTransaction.getProductId(),
                        purchaseState,
                        storeTransaction.getOriginalOrderId()
                ));
            }

            // List order follows the store's transaction list.
            IncompletePurchasesEntity purchasesEntity = new IncompletePurchasesEntity(receiptJsonString, purchaseTransactions);
            callback.onComplete(null, purchasesEntity);
        }
    }
}
