package com.obtarel.store.dstore.auth.utils;

import android.app.Activity;

import com.obtarel.http.okhttp.IHttpCallBack;
import com.obtarel.http.okhttp.exception.HttpError;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.model.StoreLogEvent;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.HttpHelper;
import com.obtarel.lcx.sdk.common.utils.LogService;
import com.obtarel.lcx.sdk.common.utils.MD5;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.common.async.AsyncJob;
import com.obtarel.store.common.async.Callback;
import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.common.utils.AuthApi;
import com.obtarel.store.common.utils.DStoreError;
import com.obtarel.store.common.utils.DenaStoreUtils;
import com.obtarel.store.common.utils.StoreLog;
import com.obtarel.store.dstore.auth.DenaAuthProvider;
import com.obtarel.store.dstore.auth.settings.inherit.AccountInheritMessageDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask {

    private final Activity mActivity;
    private static LoginTask mInstance;

    public LoginTask(Activity activity) {
        mActivity = activity;
    }
    /**
     * The first Activity passed in is kept for the life of the process. Later calls return that
     * instance and ignore their argument.
     */
    public static LoginTask getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new LoginTask(activity);
        }
        return mInstance;
    }

    /**
     * Capabilities are gathered before the login request. A failure there is reported as
     * STORE_AUTH_ERROR and no request is sent.
     */
    public void login(final String credential, final LoginCallBack callBack) {
        getCapabilities().start(new Callback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                loginWithCapability(result, credential, callBack);
            }

            @Override
            public void onError(Exception e) {
                callBack.onError(new DStoreError(DStoreError.DErrorType.STORE_AUTH_ERROR));
            }
        });
    }

    private void loginWithCapability(JSONObject capability, String credential, final LoginCallBack callBack) {
        final String loginUrl = AuthApi.getLoginApi();
        StoreLog.d("loginUrl：" + loginUrl);
        String loginMethod = null;
        try {
            // The credential is a JSON string with "loginMethod" and "credential". optString
            // yields "" for a missing key, so loginMethod is never null below.
            loginMethod = new JSONObject(credential).optString("loginMethod");

            if ("pwd".equals(loginMethod) || "inherit".equals(loginMethod)) {
                // For pwd and inherit, the inner "credential" is itself a JSON string whose
                // "account" becomes the current account.
                String accountData = new JSONObject(credential).optString("credential");
                DenaAuthProvider.mCurrentAccount = new JSONObject(accountData).optString("account");
                StoreLog.d("mCurrentAccount： " + DenaAuthProvider.mCurrentAccount);
            } else if (loginMethod.equals("mobile")) {
                // The mobile credential is Base64 encoded, with the account before the first comma
                String phoneCredential = new JSONObject(credential).optString("credential");
                String phoneData = MD5.decodeFromBase64(phoneCredential);
                // The decoded text must contain a comma. indexOf returns -1 without one, and
                // substring then throws.
                DenaAuthProvider.mCurrentAccount = phoneData.substring(0, phoneData.indexOf(","));
                StoreLog.d("mCurrentAccount： " + DenaAuthProvider.mCurrentAccount);

            }
            Map<String, Object> map = new HashMap<>();
            map.put("capability", capability);
            // The credential goes out as the original string, not as a parsed object.
            map.put("credential", credential);
            final String finalLoginMethod = loginMethod;
            HttpHelper.obtain().post(loginUrl, map, new IHttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    StoreLog.d("result:" + result);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An inherit login shows the dialog and still reports success. A body that
                    // cannot be parsed is also reported as success.
                    if (jsonObject != null && "inherit".equalsIgnoreCase(jsonObject.optString("login_type"))) {
                        LCXResources res = LCXResources.getInstance(mActivity);
                        final AccountInheritMessageDialog messageDialog = new AccountInheritMessageDialog(
                                mActivity,
                                res.getString("dena_store_tw_account_inherit_succeed"),
                                res.getString("dena_store_tw_account_inherit_succeed_tips"),
                                res.getString("dena_store_tw_account_inherit_succeed_ok"));
                        messageDialog.show();
                    }
                    callBack.onSuccess(finalLoginMethod, result);
                }

                @Override
                public void onFailure (HttpError e) {
                    Map params = new HashMap<String, String>();
                    // Logs the HTTP status when there is a response, otherwise the
                    // STORE_AUTH_ERROR code.
                    int errorCode = e.hasNetworkResponse() ? e.networkCode() : DStoreError.DErrorType.STORE_AUTH_ERROR.getErrorCode();
                    params.put("code", String.valueOf(errorCode));
                    params.put("msg", e.getMessage());
                    JSONObject paramsJson = new JSONObject(params);
                    LogService.logEvent(StoreLogEvent.D_LOGIN_ERROR, paramsJson.toString());
                    StoreLog.d("result:" + e);
                    if (e.hasNetworkResponse()) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(e.networkResponse());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        if (jsonObject != null) {
                            StoreLog.e("login failed: " + jsonObject);
                            LCXResources res = LCXResources.getInstance(mActivity);
                            // 401 and 402 come from the "code" field of the response body, not
                            // from the HTTP status. Both map to STORE_AUTH_INHERIT_ERROR; any
                            // other code falls through to STORE_AUTH_ERROR.
                            int code = jsonObject.optInt("code");
                            if (401 == code) {
                                ToastUtils.showShortToast(mActivity, res.getString("dena_store_tw_account_inherit_failed_code_invalid"));
                                callBack.onError(new DStoreError(e, DStoreError.DErrorType.STORE_AUTH_INHERIT_ERROR));
                                return;
                            } else if (402 == code) {
                                AccountInheritMessageDialog messageDialog = new AccountInheritMessageDialog(
                                        mActivity,
                                        res.getString("dena_store_tw_account_inherit_failed"),
                                        res.getString("dena_store_tw_account_inherit_failed_guest_account_exists"),
                                        res.getString("dena_store_tw_account_inherit_failed_back"));
                                messageDialog.show();
                                callBack.onError(new DStoreError(e, DStoreError.DErrorType.STORE_AUTH_INHERIT_ERROR));
                                return;
                            }
                        }
                    }
                    callBack.onError(new DStoreError(e, DStoreError.DErrorType.STORE_AUTH_ERROR));
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public AsyncJob<JSONObject> getCapabilities() {
        Map<String, Object> map = new HashMap<>();
        map.put("sdkVersion", "RC9.8.7");
        map.put("uuid", null);
        map.put("androidId", AppUtil.getAndroidId(mActivity));
        map.put("advertisingId", null);
        map.put("bundleId", DenaStoreUtils.getPackageName(mActivity));
        // Keep this value as it stands. The server receives it as sent.
        map.put("deviceId", 16);
        // This field carries the version name, not the numeric version code.
        map.put("versionCode", DenaStoreUtils.getVersionName(mActivity));
        map.put("deviceLanguage", AppUtil.getLanguage());
        map.put("ip", AppUtil.getIP(mActivity));
        StoreLog.d("login  Capabilities = " + map);
        return AsyncJob.wrapper(new JSONObject(map));
    }
}
