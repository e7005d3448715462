package com.bellefen.store.common.interfaces;

import android.app.Activity;
import android.content.Intent;

import com.bellefen.store.common.callback.OnConsume;
import com.bellefen.store.common.callback.OnPurchase;

import org.json.JSONObject;

/**
 * The store's own payment provider, which FCStoreProvider loads by name with an
 * (Activity, String extras) constructor.
 */
public interface PayInterface {
    void purchase(Activity activity, JSONObject params, OnPurchase onPurchase);

    void consume(Activity activity, JSONObject purchase, String idToken, OnConsume onConsume);

    void onCreate(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onDestroy(Activity activity);
}
