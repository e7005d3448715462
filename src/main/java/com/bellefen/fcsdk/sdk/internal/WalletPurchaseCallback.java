/*
 * Completes a purchase paid from the wallet once the server responds. With no error it logs a
 * restricted wallet-success event holding the transaction id, SKU and a price memo, records
 * purchase success and verify-retry success, and then hands the order id to the repository's
 * success path. With an error it logs the failure and a verify-retry error and passes the error to
 * the repository's callback. The status code argument is used only for tracking.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.Product;
import com.bellefen.fcsdk.sdk.PurchaseResultAdapter;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StorePurchaseResult;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.CreatePurchaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public final class WalletPurchaseCallback implements FunctionalCallback2 {
    public final ProductRepository purchaseFlow;
    public final Product product;
    public final CreatePurchaseResponseEntity purchaseResponse;
    public final Activity activity;
    public final PurchaseResultAdapter sdk;

    public WalletPurchaseCallback(Activity activity, PurchaseResultAdapter sdk,
                                  Product product, ProductRepository purchaseFlow, CreatePurchaseResponseEntity purchaseResponse) {
        this.purchaseFlow = purchaseFlow;
        this.product = product;
        this.purchaseResponse = purchaseResponse;
        this.activity = activity;
        this.sdk = sdk;
    }

    @Override
    public void onComplete(Object code, Object err) {
        // Here the first argument is an Integer status code and the second is the error, the
        // reverse of AccountTransferSignInCallback and IncompletePurchasesCallback2, which take
        // the error first.
        Integer statusCode = (Integer) code;
        FCSDKError error = (FCSDKError) err;

        if(error == null) {
            FCLog.i("The wallet balance is sufficient, directly callback purchase success.");
            String transactionId = purchaseResponse.getId();
            JSONObject logData = new JSONObject();
            // A JSON failure is only logged, so the event is still sent with whatever fields were
            // added before it.
            try {
                logData.put("tx_id", transactionId);
                logData.put("sku", product.getProductId());
                JSONObject memo = new JSONObject();
                memo.put("price", product.getPrice());
                memo.put("currency_code", product.getPriceCode());
                // memo is stored as a JSON string inside logData, such as
                // "{\"price\":...,\"currency_code\":...}", rather than as a nested object.
                logData.put("memo", memo.toString());
            } catch (JSONException e) {
                FCLog.e(e.getMessage());
            }
            EventTracker.getInstance().logRestrictedWithData(LogEvent.WALLET_PURCHASE_SUCCESS, logData.toString());

            ProductTracker.logPurchaseSuccess(product, false, purchaseResponse.getId(), null, true);
            // Passes null for the store purchase result.
            ProductTracker.logPurchaseVerifyRetrySuccess(purchaseResponse.getId(), statusCode, (StorePurchaseResult) null);

            // The server order id is passed on as the transaction id of the successful purchase.
            ProductRepository.onPurchaseSuccess(purchaseFlow, activity, purchaseResponse.getId(), product, sdk);
        }else {
            ErrorLogger.log(error, "The wallet balance is sufficient, but server validation failed: ");
            ProductTracker.logPurchaseVerifyRetryError(purchaseResponse.getId(), statusCode, error);

            ProductRepository.invokeCallback(purchaseFlow, error, sdk);
        }
    }
}
