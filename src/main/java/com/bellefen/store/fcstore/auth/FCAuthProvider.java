/*
 * Drives store sign-in for one host Activity: it fetches the list of login methods from the
 * server, gets a credential for the caller, and forwards Activity lifecycle events to the login
 * and menu-bar helpers. getStoreCredential runs initAuthData first, then getCredential picks one
 * of three routes: reuse a saved SSO token when history exists, use a linking token when
 * LinkManager is linkable, or show the login picker or entry dialog. Provider results flow through
 * the shared loginCallBack into startLogin, and every successful route ends in loginBackToSdk.
 * That method parses the result, stores the access token and SSO token, updates the account
 * history and hands a JSON credential to the caller's OnGetCredential. The static
 * mCurrentLoginMethod, mCurrentAccount, mMobileAuthType and mLogoutListener are shared with code
 * in other classes, while openId, isInit and loginTypeData belong to this instance.
 */
package com.bellefen.store.fcstore.auth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.AESUtil;
import com.bellefen.fcsdk.sdk.common.utils.ActivityStackManager;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.HttpHelper;
import com.bellefen.fcsdk.sdk.common.utils.NetworkUtils;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.http.okhttp.IHttpCallBack;
import com.bellefen.http.okhttp.exception.HttpError;
import com.bellefen.http.okhttp.session.Session;
import com.bellefen.http.okhttp.utils.HttpLog;
import com.bellefen.store.common.callback.CheckTokenCallBack;
import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.callback.OnExtrasCallBack;
import com.bellefen.store.common.callback.OnGetBindInfo;
import com.bellefen.store.common.callback.OnGetCredential;
import com.bellefen.store.common.callback.OnGetFriends;
import com.bellefen.store.common.callback.OnGetStoreAccount;
import com.bellefen.store.common.callback.OnLogoutListener;
import com.bellefen.store.common.event.StoreEventLogger;
import com.bellefen.store.common.event.StoreLogEvent;
import com.bellefen.store.common.interfaces.AuthInterface;
import com.bellefen.store.common.interfaces.LinkProvider;
import com.bellefen.store.common.interfaces.LoginProvider;
import com.bellefen.store.common.ui.CommonProgressDialog;
import com.bellefen.store.common.utils.ApkUtils;
import com.bellefen.store.common.utils.AuthApi;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.common.utils.FCStoreUtils;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.store.fcstore.auth.history.HistoryBean;
import com.bellefen.store.fcstore.auth.history.HistoryUtils;
import com.bellefen.store.fcstore.auth.history.LoginHistoryDialog;
import com.bellefen.store.fcstore.auth.login.LoginEntryDialog;
import com.bellefen.store.fcstore.auth.login.LoginEntryManager;
import com.bellefen.store.fcstore.auth.login.LoginPickerBar;
import com.bellefen.store.fcstore.auth.login.MobileAuthManager;
import com.bellefen.store.fcstore.auth.login.bean.LoginTypeBean;
import com.bellefen.store.fcstore.auth.model.LoginResult;
import com.bellefen.store.fcstore.auth.settings.AccountDialog;
import com.bellefen.store.fcstore.auth.utils.AccountUtils;
import com.bellefen.store.fcstore.auth.utils.AuthUtils;
import com.bellefen.store.fcstore.auth.utils.ClickUtils;
import com.bellefen.store.fcstore.auth.utils.SsoUtils;
import com.bellefen.store.fcstore.menubar.MenuBarController;
import com.bellefen.store.fcstore.menubar.ui.MenuBarAgreementDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is tied to the Activity passed to the constructor, and every dialog it shows is
 * built on that Activity. The static fields below are shared across all instances.
 */
public class FCAuthProvider implements AuthInterface {

    /**
     * Always sent as "loginMethod" in the payload to the game in loginBackToSdk, whatever the real
     * method was. The real method travels separately in the "from" field.
     */
    private static final String mStoreLoginMethod = "DSTORE";
    /**
     * Read only in loginBackToSdk, and only for "mobileAuth" logins, where it is logged as the
     * "one_key" event parameter.
     */
    public static int mMobileAuthType;

    /**
     * Written by login(), by startLogin's success path and by historiesFindLoginMethod. logout()
     * reads it to decide which provider to sign out of.
     */
    public static String mCurrentLoginMethod;
    /**
     * Used as the stored account of a new history entry, with openId as the fallback when it is
     * null. A "mobileAuth" login replaces it with the server's real mobile value when that value
     * is non-empty.
     */
    public static String mCurrentAccount;
    /**
     * Each of these three prefixes is joined to the lower-cased login method name, so one method
     * needs a matching icon, background and name resource. initAuthData drops any method whose
     * icon or background drawable is missing, except "mobileAuth".
     */
    private static final String prefix_res_login_icon = "bellefen_store_auth_login_method_";
    private static final String prefix_res_login_bg = "bellefen_store_auth_login_bg_";
    private static final String prefix_res_login_name = "bellefen_store_auth_login_type_";
    /**
     * Set by setOnLogoutListener and passed to AuthUtils.logout. Because it is static, the last
     * listener set on any instance is the one that is used.
     */
    public static OnLogoutListener mLogoutListener;
    private final Activity mActivity;
    /**
     * Rebuilt by resetProgressDialog before each startLogin or startSSOLogin, and dismissed from
     * their result callbacks.
     */
    private CommonProgressDialog mProgressDialog;
    /**
     * Created lazily on the first full pass of showLoginPicker and reused afterwards. Its method
     * list is therefore whatever loginTypeData held at that moment.
     */
    private LoginPickerBar mLoginPickerDialog;
    /**
     * Replaced on every getStoreCredential call. Flows that are not handed an explicit callback,
     * such as loginCallBack and startLogin's success path, report to this field.
     */
    private OnGetCredential mOnGetCredential;
    /**
     * Assigned in loginBackToSdk from the server's user info. It is the key for matching history
     * entries and is returned by getStoreAccount, where it is null until a login has succeeded.
     */
    private String openId;
    /**
     * Set to true only after initAuthData succeeds. It stays false after a failure, so the next
     * getStoreCredential call fetches the init data again.
     */
    private boolean isInit;
    private LoginHistoryDialog loginHistoryDialog;
    /**
     * Replaced with a fresh list on each successful init. showLoginPicker removes entries from
     * this same list, so those removals persist.
     */
    private List<LoginTypeBean> loginTypeData = new ArrayList<>();

    // 历史记录弹窗是否已显示
    private boolean isHistoryDialogShowing = false;

    /**
     * The tag is only logged. LoginManager is initialized with the Activity, and showAccountDialog
     * is registered as the menu bar's account-info action.
     */
    public FCAuthProvider(Activity activity, String tag) {
        mActivity = activity;
        StoreLog.i("FCAuthProvider $new_instance$ extraJson.:" + tag);
        HttpLog.init(CommonCapabilities.getInstance().isLogEnabled());
        LoginManager.getInstance().init(activity);
        MenuBarController.setAccountInfoInterface(this::showAccountDialog);
    }

    /**
     * Keeps LoginEntryManager's dialog state in line with each startLogin outcome. A failure
     * passes the method and error so the manager can react to the specific method.
     */
    private void callbackToAccountDialogManager(boolean isSuccess, String loginMethod, FCStoreError fcStoreError) {
        if (isSuccess) {
            LoginEntryManager.getInstance().onLoginSuccess();
        } else {
            LoginEntryManager.getInstance().onLoginFailure(mActivity, loginMethod, fcStoreError);
        }
    }

    /**
     * Looks up the login method saved with the last SSO token and asks LoginManager whether that
     * token is still valid. If it is valid, getSSO exchanges it and a success goes straight to
     * loginBackToSdk with the caller's callback. An invalid token or an exchange error opens the
     * picker with history allowed, so the user can choose a saved account instead. A cancel is
     * reported to the caller as STORE_AUTH_CANCEL.
     */
    private void checkTokenAndLogin(final Activity activity, final OnGetCredential onGetCredential) {
        final String loginMethod = SsoUtils.getInstance(activity).getSsoLoginMethod(activity);
        StoreLog.d("Check if the token has expired, loginMethod: " + loginMethod);
        LoginManager.getInstance().checkToken(loginMethod, new CheckTokenCallBack() {
            @Override
            public void onChecked(boolean isValid) {
                if (isValid) {
                    StoreLog.d("Try to login with previous sso token.");
                    SsoUtils.getInstance(activity).getSSO(new LoginCallBack() {
                        @Override
                        public void onCancel() {
                            StoreLog.d("Login with previous ssoToken failed, user cancel");
                            if (onGetCredential != null) {
                                onGetCredential.onError(FCStoreError.DErrorType.STORE_AUTH_CANCEL.getErrorCode(), "auth canceled");
                            }
                        }

                        @Override
                        public void onError(FCStoreError error) {
                            StoreLog.d("Login with previous ssoToken failed, error: " + error);
                            // An exchange error is not passed to the caller here. The user is sent
                            // back to the history or login picker instead.
                            FCAuthProvider.this.showLoginPicker(true);
                        }

                        @Override
                        public void onSuccess(String loginMethod, String result) {
                            StoreLog.d("Login with previous ssoToken success, loginMethod: " + loginMethod);
                            loginBackToSdk(loginMethod, result, activity, onGetCredential);
                        }
                    });
                } else {
                    StoreLog.d("the token has expired, show login picker.");
                    FCAuthProvider.this.showLoginPicker(true);
                }
            }
        });
    }

    /**
     * A null or empty list returns early, so LoginEntryManager keeps whatever types it already
     * had. Otherwise the list is sorted in place by LoginTypeBean's own ordering before it is
     * published.
     */
    private void completeLoginTypeListData(List<LoginTypeBean> loginTypeData) {
        if (loginTypeData == null || loginTypeData.isEmpty()) {
            return;
        }
        // sort button data
        Collections.sort(loginTypeData);
        LoginEntryManager.getInstance().setLoginTypes(loginTypeData);
    }

    /**
     * An id of 0 is treated as missing, in line with Android's convention that resource id 0 means
     * no resource.
     */
    private boolean drawableResNotFound(Context context, String imageResName) {
        return FCResources.getInstance(context).getDrawableId(imageResName) == 0;
    }

    /**
     * Checks the three routes in a fixed order, so saved history takes precedence over linking.
     * Only when neither applies does the picker open, and it opens without history.
     */
    private void getCredential(Activity activity, OnGetCredential onGetCredential) {
        if (HistoryUtils.hasHistory(activity)) {
            checkTokenAndLogin(activity, onGetCredential);
        } else if (LinkManager.getInstance(activity).linkable()) {
            loginWithPgsToken(activity);
        } else {
            showLoginPicker(false);
        }
    }

    /**
     * Only dismisses the picker. The object is kept so showLoginPicker can show it again without
     * rebuilding the list.
     */
    private void hideLoginPicker() {
        if (mLoginPickerDialog != null && mLoginPickerDialog.isShowing()) {
            mLoginPickerDialog.forceDismiss();
        }
    }

    /**
     * Acts only after an "sso" login, and replaces "sso" in mCurrentLoginMethod with the method
     * stored in this user's history entry. For example, an entry with the current openId and
     * method "mobile" sets mCurrentLoginMethod to "mobile", so logout targets that provider. It
     * must run after openId is assigned and after saveAccountHistory.
     */
    private void historiesFindLoginMethod(String loginMethod) {
        if ("sso".equals(loginMethod)) {
            List<HistoryBean> historyBeans = HistoryUtils.getHistories(mActivity);
            if (historyBeans == null) {
                historyBeans = new ArrayList<>();
            }

            for (HistoryBean historyBean : historyBeans) {
                if (historyBean.getFCId().equals(openId)) {
                    mCurrentLoginMethod = historyBean.getLoginMethod();
                    break;
                }
            }
        }
    }

    /**
     * Fetches a fresh linking token and then links it to the account that just logged in. Both
     * outcomes are only logged and do not affect the login result already delivered to the caller.
     */
    private void linkFCId(final Activity activity) {
        StoreLog.d("Try to link fcId.");
        final boolean linkable = LinkManager.getInstance(activity).linkable();
        StoreLog.d("linkable:" + linkable);
        if (linkable) {
            StoreLog.d("fetch linking-token again");
            LinkManager.getInstance(activity).getLinkingToken(new LinkProvider.GetLinkingTokenCallback() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    StoreLog.d("fetch linking token failed: " + errorCode + ":" + errorMsg);
                }

                @Override
                public void onSuccess(String token) {
                    StoreLog.d("linking token received");
                    StoreLog.d("Link current linking-token to this fcId.");
                    LinkManager.getInstance(activity).link(mActivity, new LinkProvider.LinkCallback() {
                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            StoreLog.e("link fcId failed: " + errorCode + ":" + errorMsg);
                        }

                        @Override
                        public void onSuccess() {
                            StoreLog.d("link fcId succeed");
                        }
                    });
                }
            });
        }
    }

    /**
     * Both values are sent to the event logger as JSON strings, so a code of 500 is sent as "500".
     */
    private void logFCstoreInitError(int code, String msg) {
        Map<String, String> params = new HashMap<>();
        params.put("code", String.valueOf(code));
        params.put("msg", msg);
        StoreEventLogger.logEvent(StoreLogEvent.D_INIT_ERROR, new JSONObject(params).toString());
    }

    /**
     * Tries to log in silently with the linking credential, using LinkManager.LINK_TYPE.typeName
     * as the method. Every failure, including a missing credential, opens the picker without
     * history. On success only the linked flag is set here, because startLogin's own success path
     * already delivers the credential to mOnGetCredential.
     */
    private void loginWithPgsToken(final Activity activity) {
        StoreLog.d("Try to login with pgs linking-token.");
        LinkManager.getInstance(activity).getLinkingToken(new LinkProvider.GetLinkingTokenCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                StoreLog.d("Get linking token failed: " + errorCode + ":" + errorMsg);
                showLoginPicker(false);
            }

            @Override
            public void onSuccess(String token) {
                StoreLog.d("linking token received");
                final String credential = LinkManager.getInstance(activity).getCredential();
                if (!TextUtils.isEmpty(credential)) {
                    // The credential goes in startLogin's loginType slot, which is the value
                    // passed on to LoginStarter.login.
                    startLogin(LinkManager.LINK_TYPE.typeName, credential, new LoginCallBack() {
                        @Override
                        public void onCancel() {
                            StoreLog.d("login with linking-token canceled");
                            showLoginPicker(false);
                        }

                        @Override
                        public void onError(FCStoreError error) {
                            StoreLog.d("login with linking-token failed");
                            showLoginPicker(false);
                        }

                        @Override
                        public void onSuccess(String method, String result) {
                            StoreLog.d("login with linking-token succeed");
                            LinkManager.getInstance(activity).setHasLinked(true);
                        }
                    });
                } else {
                    StoreLog.e("Failed to get link credential.");
                    showLoginPicker(false);
                }
            }
        });
    }

    /**
     * Dismisses any old dialog and builds a new one. The new dialog is attached to the top
     * Activity when that Activity is the mobile-auth login screen, so the spinner appears above
     * that screen, and to the host Activity otherwise. Callers call show() on the field right
     * after this, so it must run first.
     */
    private void resetProgressDialog() {
        Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (topActivity != null && MobileAuthManager.getInstance().isLoginAuthActivity(topActivity.getClass().getSimpleName())) {
            mProgressDialog = new CommonProgressDialog(topActivity);
        } else {
            mProgressDialog = new CommonProgressDialog(mActivity);
        }
    }

    /**
     * Reconciles the stored history with the account in openId. A non-"sso" login removes every
     * entry for this account, so a fresh entry with the new method is appended. An "sso" login
     * keeps the entry and only refreshes its encrypted token and timestamp. For example, an entry
     * (openId X, "pwd") followed by a "mobile" login leaves one entry (X, "mobile").
     */
    private void saveAccountHistory(String loginMethod, LoginResult loginResult) {
        List<HistoryBean> historyBeans = HistoryUtils.getHistories(mActivity);
        if (historyBeans == null) {
            historyBeans = new ArrayList<>();
        }

        StoreLog.d("加密XX: 原token: ***");

        //将当前账号的登录方式转变为最新的。
        HistoryBean matchBean = null;
        // An explicit Iterator is used so entries can be removed while the list is being
        // traversed.
        for (Iterator<HistoryBean> iterator = historyBeans.iterator(); iterator.hasNext(); ) {
            HistoryBean historyBean = iterator.next();
            if (historyBean.getFCId().equals(openId)) {
                if (!loginMethod.equals("sso")) {
                    iterator.remove();
                } else {
                    // If encryption fails the entry is still kept as the match, with its old token
                    // and timestamp, so no duplicate is added below.
                    try {
                        String encryptToken = AESUtil.encrypt(loginResult.getSsoToken());
                        StoreLog.d("加密XX1: encrypt: ***");
                        historyBean.setSsoToken(encryptToken);
                        historyBean.setTimeStap(System.currentTimeMillis());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    matchBean = historyBean;
                }
            }
        }

        //没有存储过该账号的登录方式
        if (matchBean == null) {
            // This branch also runs after a non-"sso" login has removed the old entry. If
            // encryption fails here, no entry is added, but the list is still saved below.
            try {
                String encryptToken = AESUtil.encrypt(loginResult.getSsoToken());
                StoreLog.d("加密XX2: encrypt: ***");
                historyBeans.add(new HistoryBean(loginMethod, encryptToken, mCurrentAccount == null ? openId : mCurrentAccount, openId, AccountUtils.createShowedAccount(mActivity, mCurrentAccount, openId, loginMethod), System.currentTimeMillis()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The whole list is written back even when nothing in it changed.
        HistoryUtils.saveHistories(mActivity, historyBeans);
    }

    /**
     * Repeated taps are throttled through ClickUtils, keyed on AccountDialog's class hash. The
     * dialog is posted to the main looper so the menu bar can trigger this from any thread.
     */
    private void showAccountDialog() {
        if (ClickUtils.clickable(AccountDialog.class.hashCode())) {
            new Handler(Looper.getMainLooper()).post(
                    () -> new AccountDialog(mActivity).show()
            );
        }
    }

    /**
     * Builds the dialog and its listener once, and on later calls only refreshes its entries. The
     * flag is set to true even when the Activity is finishing and the dialog is not shown.
     */
    private void showHistoryDialog() {
        if (loginHistoryDialog == null) {
            loginHistoryDialog = new LoginHistoryDialog(mActivity);
            loginHistoryDialog.setHistoryViewListener(new LoginHistoryDialog.HistoryViewListener() {
                @Override
                public void onHistoryClear(DialogInterface dialog) {
                    dialog.dismiss();
                    showLoginPicker(false);
                }

                @Override
                public void onItemClick(DialogInterface dialog, int position, String loginMethod, String ssoToken, String account) {
                    // Position 0 logs in with the chosen entry, and position 1 switches to the
                    // full picker. Any other position does nothing.
                    if (position == 0) {
                        //获取token需要网络
                        try {
                            if (NetworkUtils.isOnline(mActivity)) {

                                // The token is stored encrypted in history. It is decrypted and
                                // saved as the current SSO token and method before startSSOLogin,
                                // which checks and exchanges that saved token. A decrypt failure
                                // lands in the catch below and is reported as an invalid SSO
                                // token.
                                String ssoTokenDr = AESUtil.decrypt(ssoToken);
                                StoreLog.d("加密XX: ssoTokenDr: ***");

                                SsoUtils.getInstance(mActivity).saveSsoToken(ssoTokenDr);
                                SsoUtils.getInstance(mActivity).saveSsoLoginMethod(loginMethod);

                                startSSOLogin(dialog, loginMethod, account);
                            } else {
                                dialog.dismiss();
                                ToastUtils.toast(mActivity.getApplicationContext(), FCResources.getInstance(mActivity).getString("bellefen_store_common_net_error"));
                                if (mOnGetCredential != null) {
                                    mOnGetCredential.onError(FCStoreError.DErrorType.NETWORK_ERROR.getErrorCode(), "network error");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dialog.dismiss();
                            if (mOnGetCredential != null) {
                                mOnGetCredential.onError(FCStoreError.DErrorType.STORE_AUTH_ERROR.getErrorCode(), "sso token invalid");
                            }
                        }

                    } else if (position == 1) {
                        dialog.dismiss();
                        showLoginPicker(false);
                    }
                }
            });
        } else {
            loginHistoryDialog.updateHistory();
        }
        // The dialog is only shown while the Activity is alive, to avoid showing a window on a
        // finishing Activity.
        if (mActivity != null && !mActivity.isFinishing()) {
            loginHistoryDialog.show();
        }
        isHistoryDialogShowing = true;
    }

    /**
     * Used for methods whose credentials are entered in the store's own dialog, with results going
     * to the shared loginCallBack. "mobileAuth" needs its SDK initialized before the dialog opens.
     * The picker is hidden afterwards so only the entry dialog stays visible.
     */
    private void showLoginDialog(String loginMethod, String account) {
        if ("mobileAuth".equals(loginMethod)) {
            MobileAuthManager.getInstance().mobileAuthSdkInit();
        }
        LoginEntryManager.getInstance().showLoginDialog(mActivity, loginMethod, account, loginCallBack, new LoginEntryDialog.OnBackClickListener() {
            @Override
            public void onBackClick(DialogInterface dialogInterface) {
                // 返回按钮回调
                // 返回历史记录界面或 login_picker
                showLoginPicker(isHistoryDialogShowing);
            }
        });
        hideLoginPicker();
    }

    /**
     * Shows the menu bar only when it is configured to appear by default. Called after a
     * credential has been delivered.
     */
    private void showMenuBar() {
        if (MenuBarController.get().isDisplayByDefault(mActivity)) {
            MenuBarController.get().show(mActivity);
        }
    }

    /**
     * Shows a progress dialog and exchanges the provider result, passed as loginType, through a
     * lazily created shared LoginStarter. All three outcomes first dismiss the progress dialog if
     * the Activity is still alive. LoginEntryManager hears about errors before any other listener
     * does. On success the optional callBack runs first, then the state updates, then
     * loginBackToSdk, which always reports to mOnGetCredential.
     */
    private void startLogin(final String loginMethod, String loginType, final LoginCallBack callBack) {
        resetProgressDialog();
        mProgressDialog.show();
        if (LoginStarter.instance == null) {
            LoginStarter.instance = new LoginStarter(mActivity);
        }
        LoginStarter.instance.login(loginType, new LoginCallBack() {
            @Override
            public void onCancel() {
                if (!mActivity.isFinishing() && mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                if (callBack != null) {
                    callBack.onCancel();
                }
            }

            @Override
            public void onError(FCStoreError error) {
                if (!mActivity.isFinishing() && mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                // 登录失败回调
                callbackToAccountDialogManager(false, loginMethod, error);
                // 不处理继承异常
                if (FCStoreError.DErrorType.STORE_AUTH_INHERIT_ERROR.equals(error.getErrorType())
                        || FCStoreError.DErrorType.STORE_AUTH_ONE_CLICK_ERROR.equals(error.getErrorType())) {
                    // For these two error types neither the provider, the mobile-auth manager nor
                    // callBack is notified.
                    return;
                }
                LoginProvider loginProvider = LoginManager.getInstance().getLoginProvider(loginMethod);
                if (loginProvider != null) {
                    loginProvider.onLoginFailure(error);
                }
                //移动认证失败逻辑
                if ("mobileAuth".equals(loginMethod)) {
                    MobileAuthManager.getInstance().mobileAuthLoginFailure(error);
                }
                if (callBack != null) {
                    callBack.onError(error);
                }
            }

            @Override
            public void onSuccess(String loginMethod, String result) {
                StoreLog.d("D商店登录成功：" + loginMethod);
                StoreLog.d("开始解析数据：");
                if (!mActivity.isFinishing() && mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                if (callBack != null) {
                    callBack.onSuccess(loginMethod, result);
                }
                // This loginMethod is the value LoginStarter reports, which shadows the outer
                // parameter. It is what gets recorded, looked up and passed to loginBackToSdk.
                mCurrentLoginMethod = loginMethod;
                LoginProvider loginProvider = LoginManager.getInstance().getLoginProvider(loginMethod);
                if (loginProvider != null) {
                    loginProvider.onLoginSuccess();
                }
                // 登录成功回调
                callbackToAccountDialogManager(true, loginMethod, null);
                loginBackToSdk(loginMethod, result, mActivity, mOnGetCredential);
            }
        });
    }

    /**
     * Used when a history entry is chosen. It checks whether that entry's saved token is still
     * valid for its method. A valid token is exchanged through getSSO, and the history dialog is
     * closed on every outcome except the one-click error type. An invalid token sends the user to
     * that method's own login, with the account passed so dialog-based methods can prefill it.
     */
    private void startSSOLogin(final DialogInterface dialog, final String loginMethod, final String account) {
        resetProgressDialog();
        mProgressDialog.show();
        LoginManager.getInstance().checkToken(loginMethod, new CheckTokenCallBack() {
            @Override
            public void onChecked(boolean isValid) {
                if (isValid) {
                    SsoUtils.getInstance(mActivity).getSSO(new LoginCallBack() {
                        @Override
                        public void onCancel() {
                            if (!mActivity.isFinishing() && mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            StoreLog.d("取消登录了：：：：");
                            if (mOnGetCredential != null) {
                                mOnGetCredential.onError(FCStoreError.DErrorType.STORE_AUTH_CANCEL.getErrorCode(), "auth canceled");
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onError(FCStoreError error) {
                            StoreLog.d("getStoreCredential getSSO Error：" + error);
                            if (!mActivity.isFinishing() && mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            // A 403 code means the saved token cannot be used. A toast is shown
                            // except for "oneClick" and the link type, and then the same method is
                            // retried: the link type retries through the linking token, and every
                            // other method retries through login() with the stored account.
                            if (error.getErrorCode() == 403) {
                                // 一键登录和多终端账号绑定在走历史记录登录时不提示过期
                                if (!"oneClick".equals(loginMethod) && !LinkManager.LINK_TYPE.typeName.equals(loginMethod)) {
                                    //此种是三方token过期
                                    ToastUtils.toast(mActivity.getApplicationContext(), FCResources.getInstance(mActivity).getString("bellefen_store_auth_login_ssotoken_expire"));
                                }
                                StoreLog.d("startSSOLogin 登錄失效，請重新登錄 ：LoginMethod==" + loginMethod);
                                StoreLog.d("startSSOLogin 登錄失效，請重新登錄 ：LoginMethod==" + account);
                                //继续弹对应登录方式的Dialog
                                if (LinkManager.LINK_TYPE.typeName.equalsIgnoreCase(loginMethod)) {
                                    loginWithPgsToken(mActivity);
                                } else {
                                    login(loginMethod, true, account);
                                }
                                dialog.dismiss();
                                return;
                            }
                            // For the one-click error type the history dialog stays open and the
                            // caller is not notified.
                            if (FCStoreError.DErrorType.STORE_AUTH_ONE_CLICK_ERROR.equals(error.getErrorType())) {
                                return;
                            }
                            // 网络异常
                            if (error.getErrorCode() > 104) {
                                ToastUtils.toast(mActivity.getApplicationContext(), FCResources.getInstance(mActivity).getString("bellefen_store_common_net_error"));
                            }
                            if (mOnGetCredential != null) {
                                mOnGetCredential.onError(FCStoreError.DErrorType.STORE_AUTH_ERROR.getErrorCode(), "sso token invalid");
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onSuccess(String loginMethod, String result) {
                            StoreLog.d("getStoreCredential-->loginMethod: " + loginMethod + "  $$$ result: ***");
                            loginBackToSdk(loginMethod, result, mActivity, mOnGetCredential);
                            if (!mActivity.isFinishing() && mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            dialog.dismiss();
                        }
                    });
                } else {
                    // The progress dialog is dismissed after login() has started the next step.
                    StoreLog.d("startSSOLogin 三方token过期，需要重新登录 ：LoginMethod==" + account);
                    login(loginMethod, true, account);
                    if (!mActivity.isFinishing() && mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Type 0 opens the account dialog, 1 calls MenuBarController.openCsUI, 3 opens the privacy
     * agreement and 4 the user agreement. Type 2 and any other value are only logged.
     */
    @Override
    public void additionalFunction(Activity activity, int type) {
        switch (type) {
            case 0:
                //0账号中心 （用户信息和绑定信息）
                showAccountDialog();
                break;
            case 3:
                //隐私协议
                MenuBarController.openWebDialog(activity, "privacy_agreement");
                break;
            case 4:
                //用户协议
                MenuBarController.openWebDialog(activity, "user_agreement");
                break;
            case 1:
                MenuBarController.openCsUI(activity);
                break;
            default:
                StoreLog.i("default others func");
        }

    }

    /**
     * Runs the "oneClick" provider through the shared loginCallBack, so its result follows the
     * normal startLogin path. It does nothing if that provider is not registered.
     */
    public void doQuickLogin() {
        LoginProvider loginProvider = LoginManager.getInstance().getLoginProvider("oneClick");
        if (loginProvider != null) {
            loginProvider.login(mActivity, loginCallBack);
        }
    }

    /**
     * A GET request with no parameters. The event logged on failure carries the HTTP code when
     * there was a response, or -1 otherwise. The caller receives the raw response string on
     * success and the error message on failure.
     */
    @Override
    public void getAccountBindInfo(OnGetBindInfo onGetBindInfo) {
        String url = AuthApi.getBindInfoApi();
        HttpHelper.obtain().get(url, null, new IHttpCallBack() {
            @Override
            public void onFailure(HttpError error) {
                Map<String, Object> params = new HashMap<>();
                params.put("code", error.hasNetworkResponse() ? error.networkCode() : -1);
                params.put("msg", error.getMessage());
                StoreEventLogger.logEvent(StoreLogEvent.D_ACCOUNT_LINK_INQUIRE, new JSONObject(params).toString());
                if (onGetBindInfo != null) {
                    onGetBindInfo.onFailure(error.getMessage());
                }
            }

            @Override
            public void onSuccess(String response) {
                StoreEventLogger.logEvent(StoreLogEvent.D_ACCOUNT_LINK_INQUIRE, response);
                if (onGetBindInfo != null) {
                    onGetBindInfo.onSuccess(response);
                }
            }
        });
    }

    @Override
    public void getFriendsList(boolean batch, OnGetFriends onGetFriends) {
        LoginManager.getInstance().getFriendsList(batch, onGetFriends);
    }

    /**
     * Asks the "google" provider's extras for an advertising id. A status of 0 returns openId, a
     * null second value and the id. Any other status, or a null bundle, returns code 504.
     * Callbacks with a different tag are ignored, so the caller hears nothing for them.
     */
    @Override
    public void getStoreAccount(Activity activity, OnGetStoreAccount onGetStoreAccount) {
        StoreLog.d(" ** getStoreAccount() ** ");
        StoreLog.d(" **** start doExtras method ");

        LoginManager.getInstance().doExtras("google", "getStoreAccount", new OnExtrasCallBack() {
            @Override
            public void onCallBack(String loginMethod, String tag, Bundle extras) {
                StoreLog.d("loginMethod: " + loginMethod + " && tag: " + tag + " && extras: " + extras);
                if ("getStoreAccount".equals(tag)) {
                    if (extras != null) {
                        int status = extras.getInt("status");
                        if (status == 0) {
                            String gaid = extras.getString("advertisingId");
                            onGetStoreAccount.onSuccess(openId, null, gaid);
                        } else {
                            String errorMessage = extras.getString("errorMessage");
                            StoreLog.d(errorMessage);
                            onGetStoreAccount.onError(504, errorMessage);
                        }
                    } else {
                        onGetStoreAccount.onError(504, "Get advertisingId error, bundle is null");
                    }
                }
            }
        });
    }

    /**
     * The callback is stored before anything else so every later stage, including the shared
     * loginCallBack, reports to this caller. Init runs on the first call and again after a failed
     * init. Once init has succeeded, later calls go straight to getCredential.
     */
    @Override
    public void getStoreCredential(final Activity activity, final OnGetCredential onGetCredential) {
        StoreLog.d("::## getStoreCredential --> isInit: " + isInit);
        mOnGetCredential = onGetCredential;
        if (isInit) {
            getCredential(activity, onGetCredential);
        } else {
            initAuthData(new OnInitListener() {
                @Override
                public void onComplete() {
                    isInit = true;
                    getCredential(activity, onGetCredential);
                }

                @Override
                public void onError(FCStoreError error) {
                    isInit = false;
                    ToastUtils.toast(mActivity.getApplicationContext(), FCResources.getInstance(mActivity).getString("bellefen_store_auth_init_error"));
                    if (onGetCredential != null) {
                        onGetCredential.onError(error.getErrorCode(), error.getErrorMsg());
                    }
                }
            });
        }
    }

    @Override
    public void hideMenuBar(Activity activity) {
        MenuBarController.get().hide(activity, false);
    }

    /**
     * Sends the bundle id, device language, SDK version string and store type to the init
     * endpoint. An HTTP failure logs the HTTP code when there was a response, otherwise the init
     * error code, and reports STORE_AUTH_INIT_ERROR. Any exception while parsing a successful
     * response, such as malformed JSON, is reported the same way. Flags such as inherit, mobile
     * and link support are only ever set to true here.
     */
    public void initAuthData(final OnInitListener onInitListener) {
        StoreEventLogger.logEvent(StoreLogEvent.D_INIT);
        final String url = AuthApi.getInitApi();
        Map<String, Object> params = new HashMap<>();
        params.put("bundleId", mActivity.getPackageName());
        params.put("deviceLanguage", AppUtil.getLanguage());
        params.put("sdkVersion", "RC10.0.6");
        params.put("storeType", CommonCapabilities.getInstance().getStoreType());
        StoreLog.d("auth with url=" + url);
        HttpHelper.obtain().get(url, params, new IHttpCallBack() {
            @Override
            public void onFailure(HttpError error) {
                StoreLog.e("store auth init error: " + error.getMessage());
                int code = error.hasNetworkResponse() ?
                        error.networkCode() : FCStoreError.DErrorType.STORE_AUTH_INIT_ERROR.getErrorCode();
                logFCstoreInitError(code, error.getMessage());
                onInitListener.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_INIT_ERROR));
            }

            @Override
            public void onSuccess(String response) {
                StoreEventLogger.logEvent(StoreLogEvent.D_INIT_SUCCESS);
                try {
                    // The list is replaced before parsing. If parsing throws partway through, it
                    // keeps only the entries added up to that point.
                    loginTypeData = new ArrayList<>();

                    StoreLog.i("Store initAuthData success. response=" + response);

                    JSONObject initJson = new JSONObject(response);
                    JSONArray loginMethodJsonArray = initJson.optJSONArray("loginList");
                    if (loginMethodJsonArray != null) {
                        for (int i = 0; i < loginMethodJsonArray.length(); i++) {
                            JSONObject loginMethodObj = loginMethodJsonArray.optJSONObject(i);
                            String loginMethod = loginMethodObj.optString("loginName");
                            // The link type only turns on LinkManager support and never gets a
                            // button. "inherit" turns on inherit login and still gets a button,
                            // because its branch does not continue.
                            if ("phone".equalsIgnoreCase(loginMethod) || "number".equalsIgnoreCase(loginMethod)) {
                                // 过滤 phone 和 number 登录
                                continue;
                            } else if (LinkManager.LINK_TYPE.typeName.equalsIgnoreCase(loginMethod)) {
                                LinkManager.LINK_TYPE.supported = true;
                                continue;
                            } else if ("inherit".equalsIgnoreCase(loginMethod)) {
                                AuthUtils.setInheritLoginEnabled(true);
                            }
                            // Resource names are the prefix plus the lower-cased method. For
                            // example, Google gives bellefen_store_auth_login_method_google and
                            // bellefen_store_auth_login_bg_google.
                            String icon_name = prefix_res_login_icon + loginMethod.toLowerCase();
                            String bg_name = prefix_res_login_bg + loginMethod.toLowerCase();
                            if ("mobileAuth".equalsIgnoreCase(loginMethod)) {
                                //移动账号支持 特殊处理，不检查资源
                            } else {
                                // 登录图标资源没有则不展示
                                if (drawableResNotFound(mActivity, icon_name)) {
                                    continue;
                                }
                                // 登录背景资源没有则不展示
                                if (drawableResNotFound(mActivity, bg_name)) {
                                    continue;
                                }
                            }
                            if ("mobile".equalsIgnoreCase(loginMethod)
                                    || "mobileAuth".equalsIgnoreCase(loginMethod)) {
                                AuthUtils.setMobileLoginEnabled(true);
                            }

                            // optInt gives 0 when "priority" is missing or not numeric.
                            int priority = loginMethodObj.optInt("priority");

                            LoginTypeBean loginType = new LoginTypeBean();
                            loginType.setPriority(priority);
                            loginType.setLoginMethod(loginMethod);
                            loginType.setIconResId(icon_name);
                            loginType.setBgResId(bg_name);
                            loginType.setNameResId(prefix_res_login_name + loginMethod.toLowerCase());

                            // These two methods get black label text. All other methods keep
                            // LoginTypeBean's default color.
                            if ("google".equalsIgnoreCase(loginMethod) || "apple".equalsIgnoreCase(loginMethod)) {
                                loginType.setNameResColor(Color.BLACK);
                            }

                            loginTypeData.add(loginType);
                        }
                    }

                    // The server's mode is 1-based and the entry type is 0-based. A missing value
                    // gives type 0, and a displayMode of 2 gives type 1.
                    int displayModel = initJson.optInt("displayMode", 1);
                    StoreLog.d("displayMode: " + displayModel);
                    LoginEntryManager.getInstance().setEntryType(displayModel - 1);

                    // Types are sorted and published before onComplete, so getCredential and the
                    // dialogs see the final list.
                    completeLoginTypeListData(loginTypeData);
                    onInitListener.onComplete();

                } catch (Exception e) {
                    StoreLog.e("store auth init error: " + e.getMessage());
                    logFCstoreInitError(FCStoreError.DErrorType.STORE_AUTH_INIT_ERROR.getErrorCode(), e.getMessage());
                    onInitListener.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_INIT_ERROR));
                }
            }
        });
    }

    /**
     * "phone" is recorded as "mobile" and then handled by the entry dialog. The four dialog-based
     * methods open the store's dialog, and every other type goes to LoginManager with the raw type
     * and the shared loginCallBack. For example, login("pwd", true, "a1") prefills "a1", while
     * login("pwd", false, "a1") passes null.
     */
    public void login(final String type, final boolean hasSsoToken, final String account) {
        if ("phone".equals(type)) {
            mCurrentLoginMethod = "mobile";
        } else {
            mCurrentLoginMethod = type;
        }

        if ("mobile".equals(mCurrentLoginMethod) || "pwd".equals(mCurrentLoginMethod) || "inherit".equals(mCurrentLoginMethod) || "mobileAuth".equals(mCurrentLoginMethod)) {
            showLoginDialog(mCurrentLoginMethod, hasSsoToken ? account : null);
        } else {
            LoginManager.getInstance().login(mActivity, type, loginCallBack);
        }
    }

    /**
     * 登录成功后的处理，将登录凭据回调给 SDK
     *
     * @param loginMethod        登录方式
     * @param result             登录结果
     * @param activity           启动activity
     * @param onGetCredentialObj 获取登录凭据接口回调
     */
    public void loginBackToSdk(String loginMethod, String result, Activity activity, OnGetCredential onGetCredentialObj) {
        // 登录成功的回调
        if (onGetCredentialObj == null) {
            // With no callback there is nowhere to report to, so nothing is parsed or saved and
            // the picker is not hidden.
            StoreLog.d("## onGetCredential is a null reference ## 回调参数为空");
            return;
        }
        try {
            // D商店第三方登录的方式，DSTORE是第三方登录方式的标识
            StoreLog.d("loginBackToSdk--> loginMethod:" + loginMethod);
            StoreLog.d("loginBackToSdk--> result: ***");

            // Any failure from here on, such as an unparsable result or a missing field, is caught
            // below and reported as code 503.
            Gson gson = new Gson();
            LoginResult loginResult = gson.fromJson(result, LoginResult.class);

            // build sdk callback data
            JSONObject loginMethodObj = new JSONObject();
            // newUserFlag is sent as a string. For example, a returning user via "mobile" gives
            // {"from":"mobile","newUserFlag":"false"}.
            loginMethodObj.put("from", loginMethod);
            loginMethodObj.put("newUserFlag", String.valueOf(loginResult.isNewUserFlag()));

            // The access token is stored in the shared HTTP Session, so later store requests such
            // as getAccountBindInfo can use it.
            Session.getInstance().setStoreAccessToken(loginResult.getAccessToken());
            // openId must be set before saveAccountHistory and historiesFindLoginMethod run,
            // because both match history entries against it.
            openId = String.valueOf(loginResult.getUserInfo().getOpenId());
            StoreLog.d("openID/FCID: " + openId);

            // Upload login-success log
            Map<String, String> params = new HashMap<>();
            params.put("login_method", loginMethod);
            // Stage 0 is a new user, 1 a returning user via "sso" and 2 a returning user via any
            // other method. For example, an existing account logging in with "pwd" gives 2.
            int stage = loginResult.isNewUserFlag() ? 0 : "sso".equals(loginMethod) ? 1 : 2;
            params.put("stage", String.valueOf(stage));
            String uuid = FCStoreUtils.getUUID(activity);
            params.put("uuid", uuid);
            params.put("fc_id", openId);
            if ("mobileAuth".equalsIgnoreCase(loginMethod)) {
                params.put("one_key", String.valueOf(mMobileAuthType));
                //根据返回的内容 进行账号修改
                String realMobile = loginResult.getRealMobile();
                if (!TextUtils.isEmpty(realMobile)) {
                    mCurrentAccount = realMobile;
                    StoreLog.i("loginBackToSdk--> mCurrentAccount : " + mCurrentAccount);
                }
            }
            StoreEventLogger.logEvent(StoreLogEvent.D_LOGIN_SUCCESS, new JSONObject(params).toString());

            StoreLog.d("Check if current bellefen id can be linked.");
            StoreLog.d("can link: " + loginResult.getCanBind());
            if (loginResult.getCanBind()) {
                linkFCId(activity);
            }

            // Only when the server returned an SSO token are the token and method saved for
            // checkTokenAndLogin on the next launch and the history updated. History must be saved
            // before the method lookup, because the lookup reads the saved history.
            if (!TextUtils.isEmpty(loginResult.getSsoToken())) {
                SsoUtils.getInstance(activity).saveSsoToken(loginResult.getSsoToken());
                SsoUtils.getInstance(activity).saveSsoLoginMethod(loginMethod);
                // 记录成功登录的用户
                saveAccountHistory(loginMethod, loginResult);
                historiesFindLoginMethod(loginMethod);
            }

            if (loginResult.getUserInfo() != null) {

                JSONObject credentialObj = new JSONObject();
                // 关键，fcId
                credentialObj.put("openId", openId);
                credentialObj.put("mid", String.valueOf(loginResult.getUserInfo().getMid()));

                JSONObject msgToGame = new JSONObject();

                // The game receives the fixed store marker, a credential holding openId and mid,
                // and the access token as dToken.
                msgToGame.put("loginMethod", mStoreLoginMethod);
                msgToGame.put("credential", credentialObj);
                msgToGame.put("dToken", loginResult.getAccessToken());

                StoreLog.d("credential to sdk：" + credentialObj);

                onGetCredentialObj.onGetToken(loginMethodObj.toString(), msgToGame.toString());
                showMenuBar();
            } else {
                throw new JSONException("user info is null ,please check the data for server ");
            }
        } catch (Exception e) {
            StoreLog.e(e.toString());

            // Every failure reaches the caller with the same code and message, and the finally
            // below still hides the picker.
            onGetCredentialObj.onError(503, "Json data from service is wrong！");
        } finally {
            // 隐藏登录选择框
            hideLoginPicker();
        }

    }

    @Override
    public void logout(Activity activity) {
        // Signs out of the provider recorded by the last login, using the shared static listener.
        AuthUtils.logout(mCurrentLoginMethod, activity, mLogoutListener);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        StoreLog.d("onActivityResult()");
        // Forwarded so that provider SDKs can receive the results of Activities they started.
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        StoreLog.d("onConfigurationChanged()");
        // The picker is only forwarded the change if it has already been created.
        MenuBarController.get().onConfigurationChanged(newConfig);

        if (mLoginPickerDialog != null) {
            mLoginPickerDialog.onConfigurationChanged(newConfig);
        }
        MenuBarAgreementDialog.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(final Activity activity) {
        StoreLog.d("onCreate()");
    }

    @Override
    public void onDestroy(Activity activity) {
        // Releases the login helpers and the menu bar for this Activity.
        StoreLog.d("onDestroy()");
        LoginManager.getInstance().onDestroy();
        MenuBarController.get().onDestroy(activity);
        MenuBarAgreementDialog.destroy();
    }

    @Override
    public void onPause(final Activity activity) {
        StoreLog.d("onPause()");
        LoginManager.getInstance().onPause();
        MenuBarController.get().onPause();
        MenuBarAgreementDialog.pause();
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onRestart(Activity activity) {
        StoreLog.d("onRestart()");
        // If the history dialog was showing, it is dismissed and shown again on restart.
        if (loginHistoryDialog != null && loginHistoryDialog.isShowing()) {
            loginHistoryDialog.dismiss();
            loginHistoryDialog.show();
        }
    }

    @Override
    public void onResume(final Activity activity) {
        StoreLog.d("onResume()");
        LoginManager.getInstance().onResume();
        MenuBarController.get().onResume();
        MenuBarAgreementDialog.resume();
    }

    @Override
    public void scanCode(Activity activity) {
        // 防抖动
        if (ClickUtils.clickable(-891002358)) {
            AuthUtils.scanCode(activity);
        }
    }

    @Override
    public void setOnLogoutListener(Activity activity, OnLogoutListener onLogoutListener) {
        // Stored in a static field, so it applies to logout() on every instance.
        mLogoutListener = onLogoutListener;
    }

    @Override
    public void showAgreement(Activity activity, int type) {
        // This numbering differs from additionalFunction: here 0 is privacy and 1 is user
        // agreement, while additionalFunction uses 3 and 4.
        switch (type) {
            case 0:
                //隐私协议
                MenuBarController.openWebDialog(activity, "privacy_agreement");
                break;
            case 1:
                //用户协议
                MenuBarController.openWebDialog(activity, "user_agreement");
                break;
            default:
                //invalid type, do nothing
                return;
        }
    }

    /**
     * 展示登录选择界面
     *
     * @param showLastAuth 展示已登录成功的方式（历史记录）
     */
    public void showLoginPicker(boolean showLastAuth) {
        // The history dialog is used only when the caller allows it, history exists and inherit
        // login is off.
        if (showLastAuth
                && HistoryUtils.hasHistory(mActivity)
                && !AuthUtils.inheritLoginEnabled()) {
            showHistoryDialog();
            return;
        }
        isHistoryDialogShowing = false;
        // The entry dialog replaces the picker when LoginEntryManager allows it and names a start
        // method. An empty start method is logged and falls through to the picker.
        if (LoginEntryManager.getInstance().canShowEntryDialog()) {
            String loginMethod = LoginEntryManager.getInstance().getEntryStartMethod();
            if (!TextUtils.isEmpty(loginMethod)) {
                LoginEntryManager.getInstance().showEntryDialog(mActivity, null, loginMethod, loginCallBack);
                return;
            }
            StoreLog.e("Entry login method not found.");
        }

        // Once built, the picker is only shown again, so the filtering below runs once per
        // instance.
        if (mLoginPickerDialog != null) {
            // 已存在，直接显示
            mLoginPickerDialog.showView();
            return;
        }

        //对微信，手 Q 两种登录方式做验证
        for (Iterator<LoginTypeBean> iterator = loginTypeData.iterator(); iterator.hasNext(); ) {
            LoginTypeBean loginType = iterator.next();
            if ("wechat".equals(loginType.getLoginMethod()) && !ApkUtils.isWechatInstalled(mActivity)) {
                iterator.remove();
            } else if ("qq".equals(loginType.getLoginMethod()) && !ApkUtils.isQQInstalled(mActivity)) {
                iterator.remove();
            } else if ("mobileAuth".equals(loginType.getLoginMethod())) {
                iterator.remove();
            }
        }

        // Picker clicks never carry an account, so dialog-based methods open empty.
        mLoginPickerDialog = new LoginPickerBar(mActivity, loginTypeData, mOnGetCredential).setListener(new LoginPickerBar.OnLoginItemClickListener() {
            @Override
            public void onClick(LoginPickerBar bar, View view, String loginMethod) {
                // 点击登录方式回调
                login(loginMethod, false, null);
            }
        });

        // 展示 dialog
        mLoginPickerDialog.showView();
    }

    @Override
    public void showMenuBar(Activity activity) {
        // Unlike the private showMenuBar(), this shows the bar without checking the
        // display-by-default setting.
        MenuBarController.get().show(activity);
    }

    @Override
    public void showMenuBar(Activity activity, int phase) {
        MenuBarController.get().show(activity, phase);
    }

    /**
     * Shared by LoginManager logins, the entry dialogs, the picker and the one-click provider. On
     * success it calls startLogin without its own callback, so the credential reaches
     * mOnGetCredential through loginBackToSdk. On cancel it hides the picker, shows a toast and
     * reports STORE_AUTH_CANCEL.
     */
    public LoginCallBack loginCallBack = new LoginCallBack() {
        @Override
        public void onCancel() {
            hideLoginPicker();
            //用户主动点击了取消登录 在这进行显示
            ToastUtils.toast(mActivity.getApplicationContext(), FCResources.getInstance(mActivity).getString("settings_store_auth_cancel"));

            if (mOnGetCredential != null) {
                mOnGetCredential.onError(FCStoreError.DErrorType.STORE_AUTH_CANCEL.getErrorCode(), "User has canceled login.");
            }
        }

        @Override
        public void onError(FCStoreError error) {
            StoreLog.d("error: " + error);
            // Error code 3001 only reopens the picker without history, and the caller is not
            // notified. A missing plugin and every other error hide the picker, show their own
            // toast and forward the error.
            if (error.getErrorCode() == 3001) {
                FCAuthProvider.this.showLoginPicker(false);
            } else if (error.getErrorType() == FCStoreError.DErrorType.PLUGIN_IS_NOT_FOUND) {
                hideLoginPicker();
                //登录插件未找到的错误处理
                ToastUtils.toast(mActivity.getApplicationContext(), FCResources.getInstance(mActivity).getString("bellefen_store_auth_lost_plugin_error"));

                if (mOnGetCredential != null) {
                    mOnGetCredential.onError(error.getErrorCode(), error.getErrorMsg());
                }
            } else {
                hideLoginPicker();
                ToastUtils.toast(mActivity.getApplicationContext(), FCResources.getInstance(mActivity).getString("settings_store_auth_error"));
                if (mOnGetCredential != null) {
                    mOnGetCredential.onError(error.getErrorCode(), error.getErrorMsg());
                }
            }
        }

        @Override
        public void onSuccess(String loginMethod, String result) {
            StoreLog.d("loginMethod:" + loginMethod);
            StoreLog.d("result: ***");
            startLogin(loginMethod, result, null);
        }
    };



    /**
     * initAuthData reports its outcome through this interface. onComplete is called only after the
     * login types have been sorted and published.
     */
    public interface OnInitListener {
        void onComplete();

        void onError(FCStoreError error);
    }
}
