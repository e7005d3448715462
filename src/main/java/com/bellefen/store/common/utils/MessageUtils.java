package com.bellefen.store.common.utils;

import android.text.TextUtils;

import com.bellefen.http.okhttp.exception.HttpError;

import org.json.JSONObject;

public class MessageUtils {

    /**
     * The "message" of the server's error body when there is one, else the error's own message.
     */
    public static String getErrorMsgFromHttpError(HttpError httpError) {
        if (httpError.hasNetworkResponse()) {
            try {
                String message = new JSONObject(httpError.networkResponse()).optString("message");
                if (!TextUtils.isEmpty(message)) {
                    return message;
                }
            } catch (Exception e) {
                StoreLog.d("error body is not json: " + e.getMessage());
            }
        }
        return httpError.getMessage();
    }
}
