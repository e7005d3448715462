package com.bellefen.store.common.interfaces;

import android.app.Activity;
import android.content.Intent;

import com.bellefen.store.common.callback.OnConsume;
import com.bellefen.store.common.callback.OnGetCurrencyCode;
import com.bellefen.store.common.callback.OnPurchase;
import com.bellefen.store.common.callback.OnStoreRecovery;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One pay channel of the store's payment picker (com.bellefen.store.fcstore.pay.<type>.<Type>Provider),
 * which ConcretePaymentProvider loads by name with an (Activity, JSONObject paymentInfo,
 * boolean isSandbox) constructor.
 */
public interface PayProvider {
    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void purchase(Activity activity, JSONObject params, OnPurchase onPurchase);

    void consume(Activity activity, JSONObject purchaseInfo, String operationParam, OnConsume onConsume);

    void storeRecovery(Activity activity, List<Map<String, Object>> storeRecoverys, OnStoreRecovery onStoreRecovery);

    void getCurrencyCode(Activity activity, List<Map<String, Object>> productList, OnGetCurrencyCode onGetCurrencyCode);

    /** The name of the channel's icon drawable. */
    String getPaymentIconResId();
}
