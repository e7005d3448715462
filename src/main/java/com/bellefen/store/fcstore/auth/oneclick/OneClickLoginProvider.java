/*
 * A LoginProvider for one-click login, where the real work is in login, which hands off to
 * OneClickUtil when the device is online. onCreate stores the activity, and login and
 * onLoginFailure use that stored activity rather than their argument, so onCreate must run first.
 * The remaining lifecycle hooks and bind are empty. Logout and token checks always succeed, and
 * the friends list always reports an error.
 */
package com.bellefen.store.fcstore.auth.oneclick;

import android.app.Activity;
import android.content.Intent;

import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCCommonErrorCode;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.NetworkUtils;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.store.common.callback.BindCallBack;
import com.bellefen.store.common.callback.CheckTokenCallBack;
import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.callback.LogoutCallBack;
import com.bellefen.store.common.callback.OnExtrasCallBack;
import com.bellefen.store.common.callback.OnGetFriends;
import com.bellefen.store.common.interfaces.LoginProvider;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.common.utils.StoreLog;

public class OneClickLoginProvider implements LoginProvider {

    private Activity mActivity;

    @Override
    public boolean isInstalledApp() {
        return true;
    }

    @Override
    public void onCreate(Activity activity) {
        StoreLog.d("onCreate");
        mActivity = activity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void login(Activity activity, final LoginCallBack loginCallBack) {
        StoreLog.d("oneClick:  login");
        // When online, the callback is passed to OneClickUtil, which completes it with a success
        // or an error.
        if (NetworkUtils.isOnline(mActivity)) {
            OneClickUtil.
                    getInstance(mActivity).
                    login(loginCallBack);
        } else {
            // Offline shows a toast, and loginCallBack receives an auth error.
            ToastUtils.toast(mActivity.getApplicationContext(), FCResources.getInstance(mActivity).getString("bellefen_store_common_net_error"));
            loginCallBack.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR));
        }
    }

    @Override
    public void logout(LogoutCallBack logoutCallBack) {
        // Nothing is cleared here; the callback succeeds at once with a fixed message.
        logoutCallBack.onSuccess("登出成功");
    }

    @Override
    public void bind(Activity activity, BindCallBack bindCallBack) {
    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLoginFailure(FCStoreError error) {
        StoreLog.e(error.toString());

        // Only auth and network errors get a toast; every other error code is only logged.
        if (error.getErrorCode() == FCStoreError.DErrorType.STORE_AUTH_ERROR.getErrorCode()) {
            ToastUtils.toast(
                    mActivity.getApplicationContext(),
                    FCResources.getInstance(mActivity).getString("settings_store_auth_login_error")
            );
        } else if (error.getErrorCode() == FCStoreError.DErrorType.NETWORK_ERROR.getErrorCode()) {
            ToastUtils.toast(
                    mActivity.getApplicationContext(),
                    FCResources.getInstance(mActivity).getString("bellefen_store_common_net_error")
            );
        }
    }

    @Override
    public void doExtras(String type, OnExtrasCallBack callBack) {

    }

    @Override
    public void getFriendsList(boolean isAll, OnGetFriends callback) {
        // No friends list is available, so the callback always gets an error.
        callback.onGetFriends(new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "No friends list for one-click login."), null);
    }

    @Override
    public void checkToken(CheckTokenCallBack callback) {
        // Tokens are always reported valid, without any check.
        callback.onChecked(true);
    }
}
