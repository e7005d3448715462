/*
 * Drives Facebook login, logout, token checks and friend lookup through one shared instance.
 * with() binds the current Activity and builds an Initialize for it, which owns a CallbackManager
 * and registers the login listener on the SDK LoginManager. login() then starts the SDK flow, and
 * the result only arrives once the Activity forwards onActivityResult() here. A successful login
 * sets the current access token, fetches the profile through FacebookUtils and hands a
 * FacebookUser to the caller's FacebookAuthCallback. mCurActivity and mInitialize are read and
 * replaced under the class lock, and with() must run before login(), onActivityResult() or
 * getFriendsList() does anything.
 */
package com.bellefen.store.fcstore.auth.facebook;

import android.app.Activity;
import android.content.Intent;

import com.bellefen.facebook.sdk.FacebookInitializer;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCCommonErrorCode;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.store.common.callback.CheckTokenCallBack;
import com.bellefen.store.common.callback.LogoutCallBack;
import com.bellefen.store.common.callback.OnGetFriends;
import com.bellefen.store.common.utils.StoreLog;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 1、登录逻辑需要在登录Activity完成
 * </p>
 */
public class FacebookLoginHelper {
    /**
     * 当前活跃的Activity
     */
    private Activity mCurActivity;
    /**
     * 初始化登录
     */
    private Initialize mInitialize;

    /**
     * Kept in a field so the tracker built by checkToken() can stop itself from inside its own
     * callback; onDestroy() clears it.
     */
    private AccessTokenTracker mAccessTokenTracker;


    /**
     * 获取单例对象
     *
     * @return FacebookLoginHelper
     */
    public static FacebookLoginHelper get() {
        // Holder creates the instance lazily on the first get(), and class initialisation in the
        // JVM makes that creation happen once.
        return Holder.INSTANCE;
    }

    /**
     * 绑定当前Activity，Activity变化时重新初始化
     *
     * @param activity Activity对象
     */
    public FacebookLoginHelper with(Activity activity) {
        // The SDK is initialised on every call, before the lock is taken, with the application
        // context.
        FacebookInitializer.initFacebookSdk(activity.getApplicationContext());
        synchronized (FacebookLoginHelper.class) {
            // For the same Activity the existing Initialize is kept, so its CallbackManager is the
            // one already registered for a pending login; only a missing one is built. A different
            // Activity gets a fresh Initialize and becomes mCurActivity.
            if (mCurActivity == activity) {
                if (mInitialize == null) {
                    mInitialize = new Initialize(activity);
                }
            } else {
                mInitialize = new Initialize(activity);
                mCurActivity = activity;
            }
            // Returns the singleton, which is the same object as this, so calls can chain as in
            // with(activity).login(cb).
            return FacebookLoginHelper.get();
        }
    }

    /**
     * 登录Facebook
     *
     * @param listener FacebookAuthCallback
     */
    public void login(final FacebookAuthCallback listener) {

        StoreLog.d("login");
        synchronized (FacebookLoginHelper.class) {
            // Without a prior with() there is no Initialize, so the call does nothing and the
            // listener is never called.
            if (mInitialize != null) {
                mInitialize.login(listener);
            }
        }
    }


    /**
     * 登出Facebook
     */
    public void logout(LogoutCallBack logoutCallBack) {

        StoreLog.d("logout");
        synchronized (FacebookLoginHelper.class) {
            if (mInitialize != null) {
                mInitialize.logout();
            }
            // logoutCallBack is told of success on every call, even when no Initialize existed to
            // log out; a null logoutCallBack throws here.
            logoutCallBack.onSuccess("facebook logout success");
        }
    }

    /**
     * 此方法需要在{@code FragmentActivity#onActivityResult()}方法中调用
     *
     * @param requestCode 请求码
     * @param responseCode Response码
     * @param data Intent对象
     */
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        synchronized (FacebookLoginHelper.class) {
            if (mInitialize != null) {
                // If this is not forwarded, the CallbackManager never sees the login result and no
                // FacebookAuthCallback method fires.
                mInitialize.onActivityResult(requestCode, responseCode, data);
            }
        }
    }

    /**
     * 此方法需要在{@code FragmentActivity#onDestroy()}方法中调用
     */
    public void onDestroy() {
        synchronized (FacebookLoginHelper.class) {
            if (mInitialize != null) {
                // Unregisters the login listener from the shared LoginManager.
                mInitialize.onDestroy();
            }

            if (mAccessTokenTracker != null) {
                mAccessTokenTracker = null;
            }
        }
    }

    /**
     * 判断当前Token是否失效
     *
     * @return 数据访问或Token已失效时返回true
     */
    public boolean isTokenExpired() {
        // True when either check fails. A token that is still valid but whose data access has
        // lapsed counts as expired, and so does having no token at all.
        return !AccessToken.isDataAccessActive() || !AccessToken.isCurrentAccessTokenActive();
    }


    /**
     * Refreshes the current token in the background and tells callback whether a token exists once
     * the refresh changes it. Each call replaces mAccessTokenTracker with a new tracker.
     */
    public void checkToken(final CheckTokenCallBack callback) {
        mAccessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken accessToken, final AccessToken newToken) {
                // Tracking stops on the first change, so callback fires once per tracker; a null
                // newToken means the token was cleared and reports false.
                if (mAccessTokenTracker != null) {
                    mAccessTokenTracker.stopTracking();
                }
                callback.onChecked(newToken != null);
            }
        };
        // Starts the refresh whose resulting token change the tracker above reports.
        AccessToken.refreshCurrentAccessTokenAsync();
    }

    /**
     * 获取好友列表
     *
     * @param callback
     */
    public void getFriendsList(final OnGetFriends callback) {
        // Uses the Activity last bound by with() to initialise the SDK.
        FacebookInitializer.initFacebookSdk(mCurActivity.getApplicationContext());

        try {
            StoreLog.d("getFriendsList");
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // With no logged-in user the callback gets an error, not an empty list.
            if (accessToken == null) {
                StoreLog.e("Get friends list failed: accessToken is null.");
                callback.onGetFriends(new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "Facebook access token is null."), null);
                return;
            }

            // userID is read once and used both in the request path and in the "user" entry of the
            // result.
            String userID = accessToken.getUserId();

            // GET /{userID}/friends with no extra parameters; the callback runs when the reply
            // arrives, after this method has returned.
            new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/" + userID + "/friends",
                    null,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            StoreLog.d("facebook GraphResponse:" + response);
                            JSONObject object = response.getJSONObject();
                            // A null JSON body means failure and is reported as an error. A parse
                            // error below instead returns what was read so far, which may lack
                            // "user" and "friends".
                            if (object == null) {
                                StoreLog.e("Get friends list failed.");
                                callback.onGetFriends(new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "Get friends list failed."), null);
                                return;
                            }

                            // idList only feeds the debug log; the callback gets the raw data
                            // array.
                            List<String> idList = new ArrayList<>();
                            JSONObject result = new JSONObject();
                            try {
                                JSONArray data = object.getJSONArray("data");
                                // Each entry's "id" is read into idList; an entry without "id"
                                // throws JSONException and ends the loop before result is filled.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject nodeObject = (JSONObject) data.get(i);
                                    String id = (String) nodeObject.get("id");
                                    idList.add(id);
                                    StoreLog.d("facebook idList:" + idList);
                                }
                                // The SDK reads the player under "user" and the friends (id, name) under "friends".
                                result.put("user", new JSONObject().put("id", userID));
                                // For data [{"id":"7","name":"A"}] and userID "3", result becomes
                                // {"user":{"id":"3"},"friends":[{"id":"7","name":"A"}]}.
                                result.put("friends", data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callback.onGetFriends(null, result);
                        }
                    }
            ).executeAsync();

        } catch (Exception e) {
            e.printStackTrace();
            // Only exceptions raised while building or starting the request land here; failures
            // inside the reply callback do not.
            callback.onGetFriends(new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, e.getMessage()), null);
        }
    }


    /**
     * 单例对象
     */
    private FacebookLoginHelper() {

    }

    private static final class Holder {
        private static final FacebookLoginHelper INSTANCE = new FacebookLoginHelper();
    }

    /**
     * 初始化Facebook
     */
    public static class Initialize {
        /**
         * Set by login() and read by the listener registered in the constructor; it stays null
         * until the first login(), which is why each listener method checks it.
         */
        private FacebookAuthCallback mFacebookAuthCallback;
        private final Activity mActivity;
        private final CallbackManager mCallbackManager;
        private final LoginManager mLoginManager;

        /**
         * Creates its own CallbackManager but registers on the shared LoginManager instance, with
         * AUTH_TYPE so that permissions declined earlier are asked for again.
         */
        public Initialize(Activity activity) {
            this.mActivity = activity;
            mCallbackManager = CallbackManager.Factory.create();
            mLoginManager = LoginManager.getInstance();
            mLoginManager.setAuthType(FacebookUtils.AUTH_TYPE);
            mLoginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    StoreLog.d("LoginResult: " + loginResult);
                    // Success carries no user yet; the profile is fetched before the caller hears
                    // anything.
                    requestUserInfo(loginResult);
                }

                @Override
                public void onCancel() {
                    StoreLog.d("LoginResult: onCancel");
                    if (mFacebookAuthCallback != null) {
                        mFacebookAuthCallback.onCancel();
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    StoreLog.d("LoginResult: onError: " + e);
                    if (mFacebookAuthCallback != null) {
                        mFacebookAuthCallback.onError(e);
                    }
                }
            });
        }

        /**
         * 登录
         *
         * @param facebookAuthCallback FacebookAuthCallback
         */
        public void login(final FacebookAuthCallback facebookAuthCallback) {
            mFacebookAuthCallback = facebookAuthCallback;
            //登录前，若存在登录信息，则先退出
            if (AccessToken.isCurrentAccessTokenActive()) {
                logout();
            }
            if (mLoginManager != null) {
                // The meta-data flag NEED_USER_FRIENDS_PERMISSION, read through AppUtil with true
                // passed as the default, picks the list: true asks for public_profile, email and
                // user_friends, false leaves out user_friends.
                boolean whetherNeedUserFriends = AppUtil.getMetaDataBoolean(mActivity, "NEED_USER_FRIENDS_PERMISSION", true);
                mLoginManager.logInWithReadPermissions(mActivity, whetherNeedUserFriends ? FacebookUtils.PERMISSION_LIST : FacebookUtils.PERMISSION_LIST_SMALL);
            }
        }


        /**
         * 登出Facebook
         */
        public void logout() {
            if (mLoginManager != null) {
                mLoginManager.logOut();
            }
        }

        /**
         * onDestroy
         */
        public void onDestroy() {
            if (mLoginManager != null && mCallbackManager != null) {
                mLoginManager.unregisterCallback(mCallbackManager);
            }
        }

        /**
         * 在Activity的onActivityResult()方法中调用，以处理登录结果
         *
         * @param requestCode 请求码
         * @param responseCode Response码
         * @param data Intent data
         */
        public void onActivityResult(int requestCode, int responseCode, Intent data) {
            // Only results carrying the SDK's Login request code are passed on; every other
            // request code is ignored here.
            if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
                mCallbackManager.onActivityResult(requestCode, responseCode, data);
            }
        }

        private void requestUserInfo(LoginResult loginResult) {
            FacebookInitializer.initFacebookSdk(mActivity.getApplicationContext());
            if (loginResult != null) {
                // Makes this login's token current, because FacebookUtils.requestUserInfo() and
                // jsonToUser() read the current token rather than take one as an argument; a null
                // loginResult leaves the existing token in place.
                AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
            }

            FacebookUtils.requestUserInfo(new FacebookUtils.IGetUserResponse() {
                @Override
                public void onCompleted(FacebookUser user) {
                    if (mFacebookAuthCallback != null) {
                        mFacebookAuthCallback.onSuccess(user);
                    }
                }
            });
        }
    }


    /**
     * Facebook授权回调接口
     */
    public interface FacebookAuthCallback {

        /**
         * Called after the profile fetch; credential is null when the reply had no JSON body,
         * lacked name or id, or no token was current.
         */
        void onSuccess(FacebookUser credential);

        void onCancel();

        void onError(Exception e);
    }
}
