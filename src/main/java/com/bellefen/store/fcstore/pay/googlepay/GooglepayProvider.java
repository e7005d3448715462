package com.bellefen.store.fcstore.pay.googlepay;

import android.app.Activity;
import android.content.Intent;

import com.bellefen.fcsdk.payment.google.GooglePaymentProvider;
import com.bellefen.fcsdk.sdk.common.FCCommonErrorCode;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.bellefen.store.common.callback.OnConsume;
import com.bellefen.store.common.callback.OnGetCurrencyCode;
import com.bellefen.store.common.callback.OnPurchase;
import com.bellefen.store.common.callback.OnStoreRecovery;
import com.bellefen.store.common.interfaces.PayProvider;
import com.bellefen.store.common.utils.StoreLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Google Play pay channel of the store's payment picker (pay type "googlepay"). It buys the
 * order's product through Play Billing, with the SDK's GooglePaymentProvider, and answers the
 * picker with the Google purchase, which FCPayProvider hands to the store server's notify. Once
 * the SDK has verified the order, consume finishes that purchase on Google Play.
 */
public class GooglepayProvider implements PayProvider {
    private final JSONObject mPaymentInfo;
    private final GooglePaymentProvider mGooglePayment = new GooglePaymentProvider();

    /**
     * @param paymentInfo the pay way as the store server offers it; its type and subtype go back
     *                    with the purchase.
     */
    public GooglepayProvider(Activity activity, JSONObject paymentInfo, boolean isSandbox) {
        mPaymentInfo = paymentInfo;
    }

    @Override
    public void onCreate(Activity activity) {
        StoreLog.i("onCreate()");
        mGooglePayment.init(activity, mPaymentInfo);
    }

    @Override
    public void onDestroy(Activity activity) {
        StoreLog.i("onDestroy()");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Buys params' sku, with the store's transaction id as the purchase's profile id. A bought
     * product answers {"result":{purchaseToken, productId, orderId, purchaseState},"type":n,
     * "subtype":n}; a cancelled one 1002, any other failure 1001.
     */
    @Override
    public void purchase(final Activity activity, final JSONObject params, final OnPurchase onPurchase) {
        final String sku = params.optString("sku");
        StoreLog.i("Google Play purchase of " + sku);
        mGooglePayment.getProductList(activity, Collections.singletonList(sku), false, (error, products) -> {
            if (error != null || products.isEmpty()) {
                String errorMsg = error != null ? error.errorMessage : "No product " + sku + " on Google Play.";
                StoreLog.e(errorMsg);
                onPurchase.onError(1001, errorMsg);
                return;
            }
            mGooglePayment.purchase(activity, false, params.optString("dTransactionId"), null,
                    products.get(0).getProductDetail(), null, (purchaseError, result) -> {
                if (purchaseError != null) {
                    StoreLog.e("Google Play purchase failed: " + purchaseError);
                    onPurchase.onError(purchaseError.errorCode == FCCommonErrorCode.USER_CANCEL ? 1002 : 1001,
                            purchaseError.errorMessage);
                    return;
                }
                try {
                    JSONObject payResult = new JSONObject();
                    payResult.put("result", new JSONArray(result.getReceipt()).getJSONObject(0));
                    payResult.put("type", mPaymentInfo.optInt("type"));
                    payResult.put("subtype", mPaymentInfo.optInt("subtype"));
                    onPurchase.onSuccess(payResult);
                } catch (JSONException e) {
                    onPurchase.onError(1001, e.getMessage());
                }
            });
        });
    }

    /**
     * Consumes the Google purchase that the store server confirmed paid: its notify answer, which
     * FCPayProvider's result carries as dNotifyResponse, holds it as payInfo.
     */
    @Override
    public void consume(Activity activity, JSONObject purchaseInfo, String operationParam, final OnConsume onConsume) {
        final JSONObject purchase;
        try {
            purchase = new JSONObject(purchaseInfo.optString("dNotifyResponse")).getJSONObject("payInfo");
        } catch (JSONException e) {
            StoreLog.e("No Google purchase to consume: " + e.getMessage());
            onConsume.onError(1003, e.getMessage());
            return;
        }
        mGooglePayment.finishPurchaseTransaction(activity, false, operationParam, "[" + purchase + "]",
                Collections.singletonList(purchase.optString("purchaseToken")), (error, result) -> {
            StoreIncompletePurchases.Transaction transaction = result == null ? null : result.getTransactions().get(0);
            if (error != null || transaction.getErrorCode() != null) {
                String errorMsg = error != null ? error.errorMessage : transaction.getErrorMessage();
                StoreLog.e("Google Play consume failed: " + errorMsg);
                onConsume.onError(1003, errorMsg);
            } else {
                onConsume.onSuccess(purchase);
            }
        });
    }

    @Override
    public void storeRecovery(Activity activity, List<Map<String, Object>> storeRecoverys, OnStoreRecovery onStoreRecovery) {
        onStoreRecovery.onError(2001, "Unsupported operation.");
    }

    @Override
    public void getCurrencyCode(Activity activity, List<Map<String, Object>> productList, OnGetCurrencyCode onGetCurrencyCode) {
        onGetCurrencyCode.onFailure("Unsupported operation.");
    }

    @Override
    public String getPaymentIconResId() {
        return "bellefen_store_pay_icon_googlepay";
    }
}
