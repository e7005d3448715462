/*
 * Sends verification codes and password resets through HttpHelper posts, via one shared instance
 * that keeps no state. Each request builds a params map, posts it to its AuthApi address, and
 * answers through a JsonCallBack: a JSON object reply goes to the caller's onSuccess unchanged,
 * while a transport failure or a body that is not a JSON object becomes an FCStoreError tagged
 * with a per-request error type.
 */
package com.bellefen.store.common.utils;

import android.content.Context;

import com.bellefen.fcsdk.sdk.common.utils.HttpHelper;
import com.bellefen.fcsdk.sdk.common.utils.MD5;
import com.bellefen.http.okhttp.callback.JsonCallBack;
import com.bellefen.http.okhttp.exception.HttpError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Requests shared by the login and account screens: verification codes by SMS and email, and the
 * password reset.
 */
public class FCStoreTask {
    private static final FCStoreTask INSTANCE = new FCStoreTask();

    public static FCStoreTask getInstance() {
        return INSTANCE;
    }

    /**
     * Sends an SMS code; type tells the server what the code is for. The reply's "status" is
     * read by the caller.
     */
    public void sendVerifyCode(Context context, String phone, String areaCode, int type, OnSendVerifyCode callback) {
        Map<String, Object> params = new HashMap<>();
        // The app's own package name is sent as bundleId with each SMS request.
        params.put("bundleId", context.getPackageName());
        params.put("phone", phone);
        params.put("areaId", areaCode);
        // signed as MobileUtils signs its code requests
        params.put("sig", MD5.encode2Hex(phone + MD5.decodeFromBase64("YmxhY2tEZU5B")));
        // Only the phone number enters the signature above; areaCode and type are sent unsigned.
        params.put("type", type);
        HttpHelper.obtain().post(AuthApi.getSendSMSVerifyApi(), params, new JsonCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(HttpError error) {
                // Tagged with the SMS error type so callers can tell this failure from the email
                // and reset ones.
                callback.onError(new FCStoreError(error, FCStoreError.DErrorType.SETTINGS_SEND_VERIFY_CODE_ERROR));
            }
        });
    }

    public void sendVerifyEmail(String email, int type, OnSendVerifyEmail callback) {
        // Unlike the SMS request, this one carries no bundleId and no signature.
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("type", type);
        HttpHelper.obtain().post(AuthApi.getSendEmailVerifyApi(), params, new JsonCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(HttpError error) {
                callback.onError(new FCStoreError(error, FCStoreError.DErrorType.SETTINGS_SEND_VERIFY_EMAIL_ERROR));
            }
        });
    }

    /**
     * Failures carry the HTTP status as their code.
     */
    public void resetPassword(Map<String, Object> params, OnResetPassword callback) {
        // The caller builds the whole params map, and it is posted as given.
        HttpHelper.obtain().post(AuthApi.getResetPwdApi(), params, new JsonCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(HttpError error) {
                callback.onError(new FCStoreError(error, FCStoreError.DErrorType.SETTINGS_SET_PWD_ERROR));
            }
        });
    }

    /**
     * The three callback interfaces share one shape but are kept apart per request.
     */
    public interface OnSendVerifyCode {
        void onSuccess(JSONObject result);

        void onError(FCStoreError error);
    }

    public interface OnSendVerifyEmail {
        void onSuccess(JSONObject result);

        void onError(FCStoreError error);
    }

    public interface OnResetPassword {
        void onSuccess(JSONObject result);

        void onError(FCStoreError error);
    }
}
