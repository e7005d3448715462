/*
 * Second step of a login: it receives the device capability JSON produced by the async job that
 * LoginStarter starts. It reads loginMethod from the credential JSON and, for password, inherit,
 * mobile and mobileAuth logins, records the account in FCAuthProvider's static fields. It then
 * posts capability and credential to the login API, and LoginResponseCallback handles the
 * response. Any failure before the request is sent is reported as STORE_AUTH_ERROR.
 */
package com.bellefen.store.fcstore.auth;

import com.bellefen.fcsdk.sdk.common.utils.HttpHelper;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;
import com.bellefen.fcsdk.sdk.common.utils.MD5;
import com.bellefen.store.common.async.Callback;
import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.utils.AuthApi;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.store.fcstore.auth.login.bean.MobileAuthRequestBean;

import java.util.HashMap;

import org.json.JSONObject;

public final class LoginRequestCallback implements Callback {
    public final LoginStarter starter;
    public final String credentialJson;
    public final LoginCallBack callback;

    public LoginRequestCallback(LoginCallBack callback, LoginStarter starter, String credentialJson) {
        this.starter = starter;
        this.credentialJson = credentialJson;
        this.callback = callback;
    }

    @Override
    public final void onError(Exception e) {
        // Whatever failed in the async step, the caller sees only STORE_AUTH_ERROR and the
        // exception is dropped.
        this.callback.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR));
    }

    @Override
    public final void onResult(Object result) {
        // Assumes the async job delivered a JSONObject, which is what LoginStarter wraps.
        JSONObject capability = (JSONObject) result;
        LoginStarter starter = this.starter;
        String credentialJson = this.credentialJson;
        LoginCallBack callback = this.callback;
        String loginUrl = AuthApi.getLoginApi();
        StoreLog.d("loginUrl：" + loginUrl);
        try {
            // optString returns "" for a missing key, so no branch matches, the stored account is
            // left unchanged, and the request is still sent.
            String loginMethod = new JSONObject(credentialJson).optString("loginMethod");
            if ("pwd".equals(loginMethod) || "inherit".equals(loginMethod)) {
                String credential = new JSONObject(credentialJson).optString("credential");
                // Here the credential value is itself a JSON string; for example a credential of
                // {"account":"user1"} sets the current account to "user1".
                String account = new JSONObject(credential).optString("account");
                FCAuthProvider.mCurrentAccount = account;
                StoreLog.d("mCurrentAccount： " + FCAuthProvider.mCurrentAccount);
            } else if (loginMethod.equals("mobile")) {
                String str = MD5.decodeFromBase64(new JSONObject(credentialJson).optString("credential"));
                // The Base64-decoded credential's text before the first comma is the account, for
                // example "user1,rest" gives "user1". Without a comma, indexOf returns -1,
                // substring throws, and the catch below reports an auth error.
                String currentAccount = str.substring(0, str.indexOf(","));
                FCAuthProvider.mCurrentAccount = currentAccount;
                StoreLog.d("mCurrentAccount： " + FCAuthProvider.mCurrentAccount);
            } else if (loginMethod.equals("mobileAuth")) {
                MobileAuthRequestBean mobileAuthRequestBean = JsonUtil.toObject(MD5.decodeFromBase64(new JSONObject(credentialJson).optString("credential")),
                        MobileAuthRequestBean.class);
                // If the decoded text does not parse into the bean, the account and mobile auth
                // type keep their previous values.
                if (mobileAuthRequestBean != null) {
                    FCAuthProvider.mCurrentAccount = mobileAuthRequestBean.getPhone();
                    FCAuthProvider.mMobileAuthType = mobileAuthRequestBean.getType();
                }
                StoreLog.d("mCurrentAccount： " + FCAuthProvider.mCurrentAccount);
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("capability", capability);
            // The credential is sent as the original string, not re-encoded from what was parsed
            // above.
            params.put("credential", credentialJson);
            // The login method is passed on so the response handler can act on the kind of login.
            HttpHelper.obtain().post(loginUrl, params, new LoginResponseCallback(callback, starter, loginMethod));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR));
        }
    }
}
