/*
 * Result of a purchase: the payment data as JSON, or an error code and message.
 */
package com.bellefen.store.common.callback;

import org.json.JSONObject;

public interface OnPurchase {
    void onSuccess(JSONObject paymentData);

    void onError(int errorCode, String errorMsg);
}
