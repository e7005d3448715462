/*
 * Adapts Facebook login to the store's LoginProvider interface by forwarding to the
 * FacebookLoginHelper singleton. onCreate() binds the Activity and keeps it for logout() and
 * onLoginFailure(), and the host Activity must forward onDestroy() and onActivityResult() for
 * logins to complete. login() and bind() check the network, run the same Facebook login, and turn
 * the resulting FacebookUser into the credential shape each callback expects, mapping failures to
 * FCStoreError. Token checks skip the network when the token is already known to be expired.
 */
package com.bellefen.store.fcstore.auth.facebook;

import android.app.Activity;
import android.content.Intent;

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

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginProvider implements LoginProvider {
    private Activity mActivity;
    @Override
    public boolean isInstalledApp() {
        // Returns true without checking for any installed app.
        return true;
    }

    @Override
    public void onCreate(Activity activity) {
        mActivity = activity;
        // Initialises the SDK and creates the Initialize whose listener later receives login
        // results.
        FacebookLoginHelper.get().with(activity);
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
        // Unregisters the helper's login listener and drops its token tracker.
        FacebookLoginHelper.get().onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        // Needed for login() and bind() to finish, since the helper only hands the result to the
        // SDK from here.
        FacebookLoginHelper.get().onActivityResult(requestCode, responseCode, data);
    }

    @Override
    public void login(Activity activity, final LoginCallBack callBack) {
        // When offline, a toast is shown and callBack receives an auth error.
        if (!NetworkUtils.isOnline(activity)) {
            ToastUtils.toast(activity.getApplicationContext(), FCResources.getInstance(activity).getString("bellefen_store_common_net_error"));
            callBack.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR));
            return;
        }
        // with(activity) rebinds to the caller's Activity, which may differ from the one given to
        // onCreate().
        FacebookLoginHelper.get().with(activity).login(new FacebookLoginHelper.FacebookAuthCallback() {
            @Override
            public void onSuccess(FacebookUser fbUser) {
                if (fbUser == null) {
                    callBack.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR));
                    return;
                }

                StoreLog.d("FaceBook:login credential-->" + fbUser);
                try {
                    // callBack gets the string {"loginMethod":"facebook","credential":{...}}, with
                    // credential holding the f_id, f_name, f_access_token and f_access_expire
                    // keys. A JSONException is only printed, and callBack is then not called.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("loginMethod", "facebook");
                    jsonObject.put("credential", FacebookUtils.buildLoginCredential(fbUser));
                    callBack.onSuccess("facebook", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                callBack.onCancel();
            }

            @Override
            public void onError(Exception e) {
                callBack.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR));
            }
        });
    }

    @Override
    public void logout(LogoutCallBack logoutCallBack) {
        // Uses the Activity stored by onCreate() rather than one passed in.
        FacebookLoginHelper.get().with(mActivity).logout(logoutCallBack);
    }

    @Override
    public void bind(Activity activity, final BindCallBack bindCallBack) {
        StoreLog.d("bind facebook");
        // Unlike login(), being offline only shows the toast, and bindCallBack is not called.
        if (!NetworkUtils.isOnline(activity)) {
            ToastUtils.toast(activity.getApplicationContext(), FCResources.getInstance(activity).getString("bellefen_store_common_net_error"));
            return;
        }
        FacebookLoginHelper.get().with(activity).login(new FacebookLoginHelper.FacebookAuthCallback() {
            @Override
            public void onSuccess(FacebookUser fbUser) {
                if (fbUser == null) {
                    bindCallBack.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR));
                    return;
                }

                StoreLog.d("FaceBook:bind credential-->" + fbUser);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("loginMethod", "facebook");
                    jsonObject.put("credential", FacebookUtils.buildLoginCredential(fbUser));
                    // The bind callback gets the facebook-prefixed map from buildBindCredential()
                    // and an empty third argument.
                    bindCallBack.onSuccess("facebook", FacebookUtils.buildBindCredential(fbUser), "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                // A cancelled bind is reported as a STORE_AUTH_CANCEL error, while login() uses
                // callBack.onCancel().
                bindCallBack.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_CANCEL));
            }

            @Override
            public void onError(Exception e) {
                bindCallBack.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR));
            }
        });

    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLoginFailure(FCStoreError error) {
        StoreLog.e(error.toString());
        // Only STORE_AUTH_ERROR brings up the login-error toast; other codes are only logged.
        if (error.getErrorCode() == FCStoreError.DErrorType.STORE_AUTH_ERROR.getErrorCode()) {
            ToastUtils.toast(mActivity.getApplicationContext(), FCResources.getInstance(mActivity).getString("settings_store_auth_login_error"));
        }
    }

    @Override
    public void doExtras(String extraKey, OnExtrasCallBack callBack) {

    }

    @Override
    public void getFriendsList(boolean isAll, OnGetFriends callback) {
        // The helper reads the one Graph reply it gets, so isAll changes nothing here.
        FacebookLoginHelper.get().getFriendsList(callback);
    }

    @Override
    public void checkToken (CheckTokenCallBack callback) {
        // An expired token answers false at once; otherwise the helper refreshes the token and
        // answers asynchronously.
        boolean expired = FacebookLoginHelper.get().isTokenExpired();
        if (expired) {
            callback.onChecked(false);
        } else {
            FacebookLoginHelper.get().checkToken(callback);
        }
    }
}
