/*
 * Sends account-settings requests to the server: binding an email, phone or third-party account,
 * sending verification codes or emails, reading user info, refreshing tokens and setting a
 * password. Most methods build a parameter map, post it through HttpHelper, and turn the
 * asynchronous reply into calls on a listener the caller passes in. bindThirdAccount picks its
 * endpoint from a type string and maps the numeric code in the reply body to typed FCStoreError
 * values. sendVerifyCode and sendVerifyEmail only forward to FCStoreTask. The static getUserInfo
 * and refreshTokens need no instance, and refreshTokens stores new tokens and updates the UI
 * itself.
 */
package com.bellefen.store.fcstore.auth.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.HttpHelper;
import com.bellefen.fcsdk.sdk.common.utils.MD5;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.http.okhttp.IHttpCallBack;
import com.bellefen.http.okhttp.exception.HttpError;
import com.bellefen.http.okhttp.session.Session;
import com.bellefen.store.common.utils.AuthApi;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.common.utils.FCStoreTask;
import com.bellefen.store.common.utils.StoreConst;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.store.fcstore.auth.utils.SsoUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置页相关网络任务处理类
 */
public class SettingsTask {
    /**
     * Shared instance, created lazily by getInstance; no other state is kept between requests.
     */
    private static SettingsTask mInstance;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private SettingsTask() {}

    /**
     * Creates the instance on the first call and returns the stored one afterwards.
     */
    public static SettingsTask getInstance() {
        if (mInstance == null) {
            mInstance = new SettingsTask();
        }
        return mInstance;
    }

    /**
     * 绑定邮箱。
     * @param email 邮箱地址
     */
    public void bindEmail(String email, String code, SettingCallBack callback) {

        String url = AuthApi.getBindEmailApi();

        //构造参数
        HashMap<String, Object> params = new HashMap<>();
        // The email goes under the generic key "account", the same key bindMobile uses for the
        // phone number.
        params.put("account", email);
        params.put("verifyCode", code);

        //请求参数日志打印
        StoreLog.i("sendVerifyEmail request/url=" + url);
        // The raw result string goes to the callback unparsed, so the caller must read any server
        // code from it. Every transport failure becomes SETTINGS_BIND_EMAIL_ERROR, and the
        // HttpError detail is dropped.
        HttpHelper.obtain().post(url,  params, new IHttpCallBack() {

            @Override
            public void onSuccess(String result) {
                StoreLog.d("result: " + result);
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(HttpError error) {
                callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_EMAIL_ERROR));
            }

        });
    }

    /**
     * 绑定手机号。
     * @param mobile 手机号
     */
    public void bindMobile(String mobile, String areaId, String code, int type, SettingCallBack callback) {

        String url = AuthApi.getBindMobileApi();

        //构造参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", mobile);
        params.put("verifyCode", code);
        params.put("areaId", areaId);
        // type is stored as an Integer, so the posted body carries it as a number rather than a
        // string.
        params.put("type", type);

        // The JSON copy exists only for logging, so removing verifyCode from it leaves params,
        // which is what gets posted, unchanged.
        JSONObject postJson = new JSONObject(params);
        // 验证码不写入日志
        postJson.remove("verifyCode");
        //请求参数日志打印
        StoreLog.i("bindMobile request/url=" + url);
        StoreLog.i("bindMobile request/param=" + postJson);
        HttpHelper.obtain().post(url, params, new IHttpCallBack() {

            @Override
            public void onSuccess(String result) {
                StoreLog.d("result: " + result);
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(HttpError error) {

                // As in bindEmail, the HttpError is discarded and only the mobile-specific error
                // type reaches the caller.
                callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_MOBILE_ERROR));
            }

        });
    }

    /**
     * 绑定第三方账号。
     * @param bindType 要登录的第三方账号类型
     */
    public void bindThirdAccount(String bindType, Map<String, Object> postData, OnBindListener callback) {

        // bindType is matched case-sensitively against five literals. equals is called on the
        // literal, so a null bindType falls through to the invalid branch instead of throwing.
        String url;

        if ("wechat".equals(bindType)) {
            url = AuthApi.getBindWechatApi();
        } else if ("facebook".equals(bindType)) {
            url = AuthApi.getBindFacebookApi();
        } else if ("google".equals(bindType)) {
            url = AuthApi.getBindGoogleApi();
        } else if ("apple".equals(bindType)) {
            url = AuthApi.getBindAppleApi();
        } else if ("line".equals(bindType)) {
            url = AuthApi.getBindLineApi();
        } else {
            // An unknown type fails synchronously on the caller's thread, before any request is
            // made.
            callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_METHOD_INVALID));
            return;
        }

        StoreLog.i("bindThirdAccount request/url=" + url);
        // postData is posted as given, so the caller supplies the provider-specific fields.
        HttpHelper.obtain().post(url, postData, new IHttpCallBack() {

            @Override
            public void onSuccess(String response) {

                StoreLog.d("bindThirdAccount response success: " + response);
                // A null body counts as the provider's generic bind error. Because bindType was
                // checked above, exactly one of the five cases matches.
                if (response == null) {
                    switch (bindType) {
                        case "wechat":
                            callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_WECHAT_ERROR));
                            break;
                        case "facebook":
                            callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_FACEBOOK_ERROR));
                            break;
                        case "google":
                            callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_GOOGLE_ERROR));
                            break;
                        case "apple":
                            callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_APPLE_ERROR));
                            break;
                        case "line":
                            callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_LINE_ERROR));
                            break;
                    }
                    return;
                }

                //请求成功回调，将result解析实体类,返回用户信息参数
                SettingResultBean resultBean = new Gson().fromJson(response, SettingResultBean.class);

                int code = resultBean.getCode();
                String message = resultBean.getMessage();
                StoreLog.d("message: " + message);

                // The switch uses the code inside the body, not the HTTP status; transport
                // failures go to onFailure instead.
                switch (code) {
                    case 200:
                        //绑定成功
                        Intent data = new Intent();

                        // Extras are added only when present. For example, a body like
                        // {"code":200,"uniId":"u1"} with no userInfo yields an Intent carrying
                        // just the unionId extra and no level extras.
                        String unionId = resultBean.getUniId();
                        if (!TextUtils.isEmpty(unionId)) {
                            data.putExtra(StoreConst.key_unionId, unionId);
                        }
                        SettingResultBean.UserInfoBean userInfoBean = resultBean.getUserInfo();
                        if (userInfoBean != null) {
                            int level = userInfoBean.getLevel();
                            int levelType = userInfoBean.getLevelType();
                            data.putExtra(StoreConst.key_level, level);
                            data.putExtra(StoreConst.key_level_type, levelType);
                        }

                        // The Intent only carries extras keyed by StoreConst; no action or
                        // component is set.
                        callback.onSuccess(data);
                        break;
                    // 407 and 408 are mapped only for wechat; with any other type these branches
                    // make no callback.
                    case 407:
                        if ("wechat".equals(bindType)) {
                            //微信绑定失败,微信账号已绑定网站
                            callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_WECHAT_WEB_BOUND));
                        }
                        break;
                    case 408:
                        if ("wechat".equals(bindType)) {
                            //微信绑定失败
                            callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_WECHAT_FIVECROSSID_BOUND));
                        }
                        break;
                    case 409:
                        // 409 means the provider account is already bound, and each type gets its
                        // own error type.
                        switch (bindType) {
                            case "wechat":
                                //绑定失败,unionid已绑定
                                callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_WECHAT_UNIONID_BOUND));
                                break;
                            case "facebook":
                                //绑定失败,facebook已绑定其他账号
                                callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_FACEBOOK_HAS_BOUND_OTHER));
                                break;
                            case "google":
                                //绑定失败,google已绑定其他账号
                                callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_GOOGLE_HAS_BOUND_OTHER));
                                break;
                            case "apple":
                                //绑定失败,apple已绑定其他账号
                                callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_APPLE_HAS_BOUND_OTHER));
                                break;
                            case "line":
                                //绑定失败,line已绑定其他账号
                                callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_LINE_HAS_BOUND_OTHER));
                                break;
                        }
                        break;
                    // 403 has no wechat case. Facebook maps to ID_EMPTY, and the other three types
                    // reuse their generic bind errors.
                    case 403:
                        switch (bindType) {
                            case "facebook":
                                callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_FACEBOOK_ID_EMPTY));
                                break;
                            case "google":
                                callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_GOOGLE_ERROR));
                                break;
                            case "apple":
                                callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_APPLE_ERROR));
                                break;
                            case "line":
                                callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_LINE_ERROR));
                                break;
                        }
                        break;
                    // 402 is mapped only for facebook, as an invalid provider token.
                    case 402:
                        switch (bindType) {
                            case "facebook":
                                // 绑定失败,facebook token错误
                                callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_FACEBOOK_INVALID_TOKEN));
                                break;
                        }
                        break;
                    case 404:
                        // 除微信外的绑定方式都返回用户不存在错误
                        switch (bindType) {
                            case "facebook":
                                callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_FACEBOOK_USER_NOT_EXIST));
                                break;
                            case "google":
                                callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_FACEBOOK_USER_NOT_EXIST));
                                break;
                            case "apple":
                                callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_FACEBOOK_USER_NOT_EXIST));
                                break;
                            case "line":
                                callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_FACEBOOK_USER_NOT_EXIST));
                                break;
                        }
                        break;
                    // 500 maps to the same per-type generic errors as a null body.
                    case 500:
                        switch (bindType) {
                            case "wechat":
                                callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_WECHAT_ERROR));
                                break;
                            case "facebook":
                                callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_FACEBOOK_ERROR));
                                break;
                            case "google":
                                callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_GOOGLE_ERROR));
                                break;
                            case "apple":
                                callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_APPLE_ERROR));
                                break;
                            case "line":
                                callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_BIND_LINE_ERROR));
                                break;
                        }
                        break;
                    // Any code not listed above, including the 0 that Gson leaves when the field
                    // is absent, becomes SETTINGS_UNKNOWN_ERROR whatever bindType is.
                    default:
                        callback.onError(new FCStoreError(FCStoreError.DErrorType.SETTINGS_UNKNOWN_ERROR));
                        break;
                }

            }

            @Override
            public void onFailure(HttpError error) {
                // A transport failure becomes NETWORK_ERROR for every bind type, unlike the
                // per-type errors chosen from the parsed code.
                StoreLog.e("Bind Third Account response error: " + error.toString());
                callback.onError(new FCStoreError(FCStoreError.DErrorType.NETWORK_ERROR));
            }

        });

    }

    /**
     * 绑定第三方账号回调
     */
    public interface OnBindListener {
        /**
         * Receives the Intent built from a code-200 reply.
         */
        void onSuccess(Intent intent);
        /**
         * Receives the invalid-type error, a per-type error mapped from the reply code, or
         * NETWORK_ERROR.
         */
        void onError(FCStoreError error);
    }

    /**
     * 发短信验证码到手机
     * @param mobile 账号
     * @param type 类型
     * @param callback 回调
     */
    public void sendVerifyCode(Activity activity, String areaId, String mobile, int type, OnSendVerifyCode callback) {
        // Adapts FCStoreTask's listener to this class's OnSendVerifyCode, passing the response and
        // error through unchanged.
        FCStoreTask.getInstance().sendVerifyCode(activity, areaId, mobile, type, new FCStoreTask.OnSendVerifyCode() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(FCStoreError error) {
                callback.onError(error);
            }
        });

    }

    /**
     * 发验证邮件到邮箱
     * @param email 邮箱账号
     * @param callback 回调
     */
    public void sendVerifyEmail(String email, OnSendVerifyEmail callback) {
        // The second argument is always the literal 1 here; the caller cannot choose it.
        FCStoreTask.getInstance().sendVerifyEmail(email, 1, new FCStoreTask.OnSendVerifyEmail() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(FCStoreError error) {
                callback.onError(error);
            }
        });

    }

    /**
     * Has the same shape as FCStoreTask.OnSendVerifyCode, which sendVerifyCode adapts to it.
     */
    public interface OnSendVerifyCode {
        void onSuccess(JSONObject response);

        void onError(FCStoreError error);
    }

    /**
     * Has the same shape as FCStoreTask.OnSendVerifyEmail, which sendVerifyEmail adapts to it.
     */
    public interface OnSendVerifyEmail {
        void onSuccess(JSONObject response);

        void onError(FCStoreError error);
    }

    /**
     * 获取用户信息
     *
     * @param listener 回调监听
     */
    public static void getUserInfo(final OnGetUserInfoListener listener) {

        //获取账号信息
        String url = AuthApi.getUserInfoApi();
        // A GET with null parameters. The raw body goes to the listener unparsed.
        HttpHelper.obtain().get(url, null, new IHttpCallBack() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onFailure(HttpError error) {
                // Unlike the other methods, the listener gets the HttpError itself rather than an
                // FCStoreError. It is notified before the failure is logged.
                listener.onError(error);
                StoreLog.e("Failed to get account info data: " + error);
            }
        });

    }

    public interface OnGetUserInfoListener {
        void onSuccess(String result);

        void onError(HttpError error);
    }

    /**
     * Posts with no parameters. It handles the result itself by storing the tokens, showing a
     * toast and closing the dialog, so it takes no callback.
     */
    public static void refreshTokens(Activity activity, Dialog dialog) {

        String url = AuthApi.getRefreshTokenApi();

        HttpHelper.obtain().post(url, null, new IHttpCallBack() {

            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject response = new JSONObject(result);
                    // optString does not throw for a missing key, so only a body that is not valid
                    // JSON reaches the catch block.
                    String accessToken = response.optString("accessToken");

                    String ssoToken = response.optString("ssoToken");
                    // The access token goes to Session and the SSO token to SsoUtils before any UI
                    // change. If either store call throws, the catch shows the error toast.
                    Session.getInstance().setStoreAccessToken(accessToken);
                    SsoUtils.getInstance(activity).saveSsoToken(ssoToken);

                    // The toast text is looked up by resource name through FCResources, using the
                    // activity as context.
                    ToastUtils.showShortToast(activity,
                            FCResources.getInstance(activity).getString("bellefen_login_management_operation_success"));
                    // The dialog is dismissed only after a successful refresh. On any error it
                    // stays open and only the error toast appears.
                    dialog.dismiss();
                } catch(Exception e) {
                    StoreLog.e("Failed to refresh tokens: " + e.getMessage());
                    ToastUtils.showShortToast(activity,
                            FCResources.getInstance(activity).getString("bellefen_login_management_operation_error"));
                }

            }

            @Override
            public void onFailure(HttpError error) {
                StoreLog.e("Failed refresh tokens: " + error.getMessage());
                ToastUtils.showShortToast(activity,
                        FCResources.getInstance(activity).getString("bellefen_login_management_operation_error"));
            }
        });

    }


    /**
     * 设置密码
     */
    public void setPassword(int type, String password, String newPassword, SettingCallBack callback) {
        // The password fields go through MD5.encode2Base64 before they are put in params, so the
        // plain strings are never posted.
        String url = AuthApi.getSetPwdApi();

        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("pwd", MD5.encode2Base64(newPassword));


        // type 为 1 时需要传旧密码
        if (type == 1) {
            // For any other type the password argument is not used and no old_pwd key is sent.
            params.put("old_pwd", MD5.encode2Base64(password));
        }

        StoreLog.i("set password request/url=" + url);
        // As in bindMobile, this copy serves only the log line. Removing old_pwd when it was never
        // added does nothing.
        JSONObject postJson = new JSONObject(params);
        // 密码不写入日志
        postJson.remove("pwd");
        postJson.remove("old_pwd");
        StoreLog.i("set password request/params=" + postJson);

        HttpHelper.obtain().post(url, params, new IHttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // The full response is logged and then passed through as a raw string.
                StoreLog.i("set password success. response=" + result);
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(HttpError error) {
                StoreLog.e("set password error", error);
                // Unlike the bind methods, this keeps the HttpError inside the FCStoreError
                // together with SETTINGS_SET_PWD_ERROR.
                callback.onError(new FCStoreError(error, FCStoreError.DErrorType.SETTINGS_SET_PWD_ERROR));
            }
        });

    }

}
