/*
 * Sends account-settings requests to the server and reports each outcome through the caller's
 * callback. Covered actions are changing the password, binding a mobile number, binding an email,
 * binding a third-party login, and fetching user info. Each method picks an endpoint from AuthApi,
 * builds a parameter map, and posts or gets it through HttpHelper. Results come back
 * asynchronously, and failures are wrapped in a DStoreError typed for that operation. Sending
 * verification codes and emails is delegated to DenaStoreTask, and its callbacks are passed
 * straight through. Apart from the singleton instance, nothing is shared between calls, and the
 * class imposes no call order.
 */
package com.obtarel.store.dstore.auth.settings;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.obtarel.http.okhttp.IHttpCallBack;
import com.obtarel.http.okhttp.exception.HttpError;
import com.obtarel.lcx.sdk.common.utils.HttpHelper;
import com.obtarel.lcx.sdk.common.utils.MD5;
import com.obtarel.store.common.utils.AuthApi;
import com.obtarel.store.common.utils.DStoreError;
import com.obtarel.store.common.utils.DStoreError.DErrorType;
import com.obtarel.store.common.utils.DenaStoreTask;
import com.obtarel.store.common.utils.StoreConst;
import com.obtarel.store.common.utils.StoreLog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingsTask {

    /**
     * Holds the single instance. It is created on the first getInstance call and kept for the life
     * of the process.
     */
    private static SettingsTask mInstance;

    private SettingsTask() {
    }

    /**
     * Creates the instance lazily on first use and returns that same object on every later call.
     * The private constructor ensures this is the only way to obtain one.
     */
    public static SettingsTask getInstance() {
        if (mInstance == null) {
            mInstance = new SettingsTask();
        }
        return mInstance;
    }

    /**
     * Posts a password change to the set-password endpoint. The result string is handed unchanged
     * to callback.onSuccess, while a transport failure becomes SETTINGS_SET_PWD_ERROR wrapping the
     * original HttpError.
     */
    public void setPassword(int type, String oldPwd, String pwd, final SettingCallBack callback) {
        String api = AuthApi.getSetPwdApi();
        Map<String, Object> param = new HashMap<>();
        param.put("type", type);
        param.put("pwd", MD5.encode2Base64(pwd));
        // Only type 1 carries the old password. For example, type 1 sends the keys type, pwd and
        // old_pwd, while type 0 sends only type and pwd, so oldPwd is ignored and may be anything.
        if (type == 1) {
            param.put("old_pwd", MD5.encode2Base64(oldPwd));
        }

        // password hashes are kept out of the log
        StoreLog.i("set password request/url=" + api);
        // Only the URL and type are logged; neither password value is written.
        StoreLog.i("set password request/type=" + type);

        HttpHelper.obtain().post(api, param, new IHttpCallBack() {
            @Override
            public void onSuccess(String result) {
                StoreLog.i("set password success. response=" + result);
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(HttpError error) {
                StoreLog.e("set password error", error);
                // Unlike the bind methods, this keeps the underlying HttpError inside the
                // DStoreError, so the caller can inspect the transport cause.
                callback.onError(new DStoreError(error, DErrorType.SETTINGS_SET_PWD_ERROR));
            }
        });
    }

    /**
     * Forwards every argument unchanged to DenaStoreTask. It then adapts that class's callback
     * into this class's OnSendVerifyCode, so callers never touch DenaStoreTask's interface.
     */
    public void sendVerifyCode(Activity activity, String phoneNum, String areaId, int type, final OnSendVerifyCode callback) {
        DenaStoreTask.getInstance().sendVerifyCode(activity, phoneNum, areaId, type, new DenaStoreTask.OnSendVerifyCode() {
            @Override
            public void onSuccess(JSONObject json) {
                callback.onSuccess(json);
            }

            @Override
            public void onError(DStoreError dError) {
                callback.onError(dError);
            }
        });
    }

    /**
     * Binds a phone number using the verification code the user received. The server response
     * string is passed through unparsed.
     */
    public void bindMobile(String phoneNum, String areaId, String verifyCode, int type,
            final SettingCallBack callback) {
        String api = AuthApi.getBindMobileApi();
        Map<String, Object> param = new HashMap<>();
        param.put("account", phoneNum);
        param.put("verifyCode", verifyCode);
        param.put("areaId", areaId);
        param.put("type", type);

        // The JSONObject exists only to print the parameters in the log; the request itself still
        // posts the map.
        JSONObject jo = new JSONObject(param);
        StoreLog.i("bindMobile request/url=" + api);
        StoreLog.i("bindMobile request/param=" + jo);

        HttpHelper.obtain().post(api, param, new IHttpCallBack() {
            @Override
            public void onSuccess(String result) {
                StoreLog.d("result: " + result);
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(HttpError error) {
                // The HttpError is dropped, so the caller sees only the SETTINGS_BIND_MOBILE_ERROR
                // type and not the transport cause.
                callback.onError(new DStoreError(DErrorType.SETTINGS_BIND_MOBILE_ERROR));
            }
        });
    }

    public void sendVerifyEmail(String email, final OnSendVerifyEmail callback) {
        // The second argument is always 1, so callers of this wrapper cannot choose that value.
        DenaStoreTask.getInstance().sendVerifyEmail(email, 1, new DenaStoreTask.OnSendVerifyEmail() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                callback.onSuccess(jsonObj);
            }

            @Override
            public void onError(DStoreError dError) {
                callback.onError(dError);
            }
        });
    }

    /**
     * Binds an email with its verification code. On success the raw response is passed through; on
     * failure the caller gets SETTINGS_BIND_EMAIL_ERROR without the HttpError.
     */
    public void bindEmail(String email, String verifyCode, final SettingCallBack callback) {
        String api = AuthApi.getBindEmailApi();
        Map<String, Object> param = new HashMap<>();
        param.put("account", email);
        param.put("verifyCode", verifyCode);

        StoreLog.i("sendVerifyEmail request/url=" + api);

        HttpHelper.obtain().post(api, param, new IHttpCallBack() {
            @Override
            public void onSuccess(String result) {
                StoreLog.d("result: " + result);
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(HttpError error) {
                callback.onError(new DStoreError(DErrorType.SETTINGS_BIND_EMAIL_ERROR));
            }
        });
    }

    /**
     * 绑定第三方账号
     */
    public void bindThirdAccount(final String loginMethod, Map<String, Object> param, final OnBindListener callback) {

        // The endpoint is chosen by exact, case-sensitive match. "Google" or a null loginMethod
        // falls to the else branch, which reports SETTINGS_BIND_METHOD_INVALID and returns before
        // any network request is made.
        String api;
        if ("wechat".equals(loginMethod)) {
            api = AuthApi.getBindWechatApi();
        } else if ("facebook".equals(loginMethod)) {
            api = AuthApi.getBindFacebookApi();
        } else if ("google".equals(loginMethod)) {
            api = AuthApi.getBindGoogleApi();
        } else if ("apple".equals(loginMethod)) {
            api = AuthApi.getBindAppleApi();
        } else {
            callback.onError(new DStoreError(DErrorType.SETTINGS_BIND_METHOD_INVALID));
            return;
        }

        StoreLog.i("bindThirdAccount request/url=" + api);

        HttpHelper.obtain().post(api, param, new IHttpCallBack() {
            @Override
            public void onSuccess(String result) {
                StoreLog.d("bindThirdAccount response success: " + result);
                // A null body is reported as that provider's generic bind error. Because
                // loginMethod was already validated above, exactly one of the four cases matches.
                if (result == null) {
                    switch (loginMethod) {
                        case "google":
                            callback.onError(new DStoreError(DErrorType.SETTINGS_BIND_GOOGLE_ERROR));
                            break;
                        case "facebook":
                            callback.onError(new DStoreError(DErrorType.SETTINGS_BIND_FACEBOOK_ERROR));
                            break;
                        case "wechat":
                            callback.onError(new DStoreError(DErrorType.SETTINGS_BIND_WECHAT_ERROR));
                            break;
                        case "apple":
                            callback.onError(new DStoreError(DErrorType.SETTINGS_BIND_APPLE_ERROR));
                            break;
                    }
                    return;
                }
                // The switch below is driven by the code field in the JSON body, not by the HTTP
                // status. HTTP-level failures arrive in onFailure instead.
                SettingResultBean settingResultBean = new Gson().fromJson(result, SettingResultBean.class);
                int code = settingResultBean.getCode();
                String message = settingResultBean.getMessage();
                StoreLog.d("message: " + message);
                switch (code) {
                    case 200:
                        // Extras are added only when present. The union id is added only if
                        // non-empty, and level and levelType only if userInfo exists. For example,
                        // a response with an empty uniId and no userInfo still calls onSuccess,
                        // with an Intent carrying no extras, so receivers must treat every extra
                        // as optional.
                        Intent resData = new Intent();
                        String uniId = settingResultBean.getUniId();
                        if (!TextUtils.isEmpty(uniId)) {
                            resData.putExtra(StoreConst.key_unionId, uniId);
                        }
                        SettingResultBean.UserInfoBean userInfo = settingResultBean.getUserInfo();
                        if (userInfo != null) {
                            int level = userInfo.getLevel();
                            int levelType = userInfo.getLevelType();
                            resData.putExtra(StoreConst.key_level, level);
                            resData.putExtra(StoreConst.key_level_type, levelType);
                        }
                        callback.onSuccess(resData);
                        break;
                    // Code 402 is mapped only for facebook, where it becomes an invalid-token
                    // error.
                    case 402:
                        if ("facebook".equals(loginMethod)) {
                            callback.onError(new DStoreError(DErrorType.SETTINGS_BIND_FACEBOOK_INVALID_TOKEN));
                        }
                        break;
                    case 403:
                        switch (loginMethod) {
                            case "facebook":
                                callback.onError(new DStoreError(DErrorType.SETTINGS_BIND_FACEBOOK_ID_EMPTY));
                                break;
                            case "google":
                                callback.onError(new DStoreError(DErrorType.SETTINGS_BIND_GOOGLE_ERROR));
                                break;
                            case "apple":
                                callback.onError(new DStoreError(DErrorType.SETTINGS_BIND_APPLE_ERROR));
                                break;
                        }
                        break;
                    case 404:
                        switch (loginMethod) {
                            case "facebook":
                            case "google":
                            case "apple":
                                // For facebook, google and apple alike, code 404 is reported with
                                // the SETTINGS_BIND_FACEBOOK_USER_NOT_EXIST type.
                                callback.onError(new DStoreError(DErrorType.SETTINGS_BIND_FACEBOOK_USER_NOT_EXIST));
                                break;
                        }
                        break;
                    // Code 409 means the third-party account is already bound elsewhere. Each
                    // provider gets its own type, and wechat's is
                    // SETTINGS_BIND_WECHAT_UNIONID_BOUND.
                    case 409:
                        switch (loginMethod) {
                            case "facebook":
                                callback.onError(new DStoreError(DErrorType.SETTINGS_BIND_FACEBOOK_HAS_BOUND_OTHER));
                                break;
                            case "google":
                                callback.onError(new DStoreError(DErrorType.SETTINGS_BIND_GOOGLE_HAS_BOUND_OTHER));
                                break;
                            case "wechat":
                                callback.onError(new DStoreError(DErrorType.SETTINGS_BIND_WECHAT_UNIONID_BOUND));
                                break;
                            case "apple":
                                callback.onError(new DStoreError(DErrorType.SETTINGS_BIND_APPLE_HAS_BOUND_OTHER));
                                break;
                        }
                        break;
                    // Codes 407 and 408 are wechat-specific, separating a web binding from a
                    // binding to another account id.
                    case 407:
                        if ("wechat".equals(loginMethod)) {
                            callback.onError(new DStoreError(DErrorType.SETTINGS_BIND_WECHAT_WEB_BOUND));
                        }
                        break;
                    case 408:
                        if ("wechat".equals(loginMethod)) {
                            callback.onError(new DStoreError(DErrorType.SETTINGS_BIND_WECHAT_DENAID_BOUND));
                        }
                        break;
                    case 500:
                        switch (loginMethod) {
                            case "facebook":
                                callback.onError(new DStoreError(DErrorType.SETTINGS_BIND_FACEBOOK_ERROR));
                                break;
                            case "google":
                                callback.onError(new DStoreError(DErrorType.SETTINGS_BIND_GOOGLE_ERROR));
                                break;
                            case "wechat":
                                callback.onError(new DStoreError(DErrorType.SETTINGS_BIND_WECHAT_ERROR));
                                break;
                            case "apple":
                                callback.onError(new DStoreError(DErrorType.SETTINGS_BIND_APPLE_ERROR));
                                break;
                        }
                        break;
                    // Any code not listed above becomes SETTINGS_UNKNOWN_ERROR, whatever the login
                    // method.
                    default:
                        callback.onError(new DStoreError(DErrorType.SETTINGS_UNKNOWN_ERROR));
                        break;
                }
            }

            @Override
            public void onFailure(HttpError error) {
                StoreLog.e("Bind Third Account response error: " + error.toString());
                // Transport failures map to the generic NETWORK_ERROR type rather than a
                // per-provider bind error.
                callback.onError(new DStoreError(DErrorType.NETWORK_ERROR));
            }
        });
    }

    /**
     * Receives the outcome of bindThirdAccount. On success, the Intent carries the optional union
     * id and level extras keyed by StoreConst constants.
     */
    public interface OnBindListener {
        void onSuccess(Intent data);

        void onError(DStoreError error);
    }

    /**
     * 获取用户信息
     */
    public static void getUserInfo(OnGetUserInfoListener listener) {
        // This method is static and needs no instance. It sends a GET with null parameters, and
        // both the raw response string and the raw HttpError go to the listener without being
        // wrapped in a DStoreError.
        String getAccountInfoApi = AuthApi.getUserInfoApi();
        HttpHelper.obtain().get(getAccountInfoApi, null, new IHttpCallBack() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onFailure(HttpError e) {
                // The listener is notified before the failure is logged.
                listener.onError(e);
                StoreLog.e("Failed to get account info data: " + e);
            }
        });
    }

    /**
     * Receives the unparsed account-info text; parsing it is left to the caller.
     */
    public interface OnGetUserInfoListener {
        void onSuccess(String accountInfo);

        void onError(HttpError e);
    }

    /**
     * Has the same method shapes as DenaStoreTask.OnSendVerifyEmail, which lets sendVerifyEmail
     * relay each call one to one.
     */
    public interface OnSendVerifyEmail {
        void onSuccess(JSONObject json);

        void onError(DStoreError dError);
    }

    /**
     * Mirrors DenaStoreTask.OnSendVerifyCode, so sendVerifyCode can forward success JSON and
     * errors unchanged.
     */
    public interface OnSendVerifyCode {
        void onSuccess(JSONObject json);

        void onError(DStoreError dError);
    }

}
