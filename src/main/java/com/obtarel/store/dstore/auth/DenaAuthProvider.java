/*
 * Implements the store's AuthInterface. It fetches the enabled login methods from the server,
 * picks a login route (linking token, saved SSO token, history dialog, entry dialog or picker),
 * and turns a server login result into the credential JSON passed to the caller's OnGetCredential.
 * getStoreCredential is the entry point. It runs initAuthData until that succeeds, then
 * linkAndGetCredential, getCredential and checkTokenAndLogin in that order, falling back to
 * showLoginPicker when no stored token works. The picker, entry and login dialogs report through
 * the shared loginCallBack to startLogin and then loginBackToSdk. mOnGetCredential carries results
 * that arrive later from dialogs, and the lifecycle and menu-bar methods forward to LoginManager
 * and MenuBarController.
 */
package com.obtarel.store.dstore.auth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obtarel.http.okhttp.IHttpCallBack;
import com.obtarel.http.okhttp.exception.HttpError;
import com.obtarel.http.okhttp.session.Session;
import com.obtarel.http.okhttp.utils.HttpLog;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.model.StoreLogEvent;
import com.obtarel.lcx.sdk.common.utils.AESOperator;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.HttpHelper;
import com.obtarel.lcx.sdk.common.utils.LogService;
import com.obtarel.lcx.sdk.common.utils.NetworkUtils;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.common.callback.CheckTokenCallBack;
import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.common.callback.OnExtrasCallBack;
import com.obtarel.store.common.callback.OnGetBindInfo;
import com.obtarel.store.common.callback.OnGetCredential;
import com.obtarel.store.common.callback.OnGetFriends;
import com.obtarel.store.common.callback.OnGetStoreAccount;
import com.obtarel.store.common.callback.OnLogoutListener;
import com.obtarel.store.common.interfaces.AuthInterface;
import com.obtarel.store.common.interfaces.LinkProvider;
import com.obtarel.store.common.interfaces.LoginProvider;
import com.obtarel.store.common.ui.CommonProgressDialog;
import com.obtarel.store.common.utils.ApkUtils;
import com.obtarel.store.common.utils.AuthApi;
import com.obtarel.store.common.utils.DStoreError;
import com.obtarel.store.common.utils.DenaStoreUtils;
import com.obtarel.store.common.utils.StoreLog;
import com.obtarel.store.dstore.auth.history.HistoryBean;
import com.obtarel.store.dstore.auth.history.HistoryUtils;
import com.obtarel.store.dstore.auth.history.LoginHistoryDialog;
import com.obtarel.store.dstore.auth.login.LoginEntryDialog;
import com.obtarel.store.dstore.auth.login.LoginEntryManager;
import com.obtarel.store.dstore.auth.login.LoginPickerBar;
import com.obtarel.store.dstore.auth.login.bean.LoginTypeBean;
import com.obtarel.store.dstore.auth.model.LoginResult;
import com.obtarel.store.dstore.auth.settings.AccountDialog;
import com.obtarel.store.dstore.auth.utils.AccountUtils;
import com.obtarel.store.dstore.auth.utils.AuthUtils;
import com.obtarel.store.dstore.auth.utils.LoginTask;
import com.obtarel.store.dstore.auth.utils.SsoUtils;
import com.obtarel.store.dstore.menubar.MenuBarController;
import com.obtarel.store.dstore.menubar.ui.MenuBarAgreementDialog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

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
 * 鉴权的实现，具体的三方登录或者第一方登录，在LoginManager
 */

public class DenaAuthProvider implements AuthInterface {
    /**
     * The Activity given at construction. Dialogs, toasts and resource lookups here use it, while
     * the credential flows also take an Activity parameter, and linkDenaId uses both.
     */
    private final Activity mActivity;
    /**
     * Login methods the server enabled. It is replaced on each successful initAuthData and sorted
     * by completeLoginTypeListData; showLoginPicker removes entries from this same list when it
     * first builds the picker.
     */
    private List<LoginTypeBean> loginTypeData = new ArrayList<>();
    private String openId;
    /**
     * Resource-name prefixes that get the lower-cased server loginName appended; for example,
     * loginName "Pwd" gives the icon name "dena_store_auth_login_method_pwd".
     */
    private static final String prefix_res_login_icon = "dena_store_auth_login_method_";
    private static final String prefix_res_login_bg = "dena_store_auth_login_bg_";
    private static final String prefix_res_login_name = "dena_store_auth_login_type_";

    /**
     * Created on the first showHistoryDialog and reused afterwards; later calls refresh its
     * entries with updateHistory.
     */
    private LoginHistoryDialog loginHistoryDialog;
    /**
     * Read from the config key "login_method". It is sent unchanged as "loginMethod" in every
     * credential JSON, and the value "DENA_A_CN" makes getStoreAccount answer without a lookup.
     */
    private String mStoreLoginMethod;

    /**
     * Static and not assigned in this class. saveAccountHistory uses it as the account of a new
     * history entry and falls back to openId when it is null.
     */
    public static String mCurrentAccount;
    /**
     * Built by the first showLoginPicker call that reaches the picker branch, then reused;
     * hideLoginPicker and onConfigurationChanged check it for null.
     */
    private LoginPickerBar mLoginPickerDialog;
    /**
     * Created lazily and shared by startSSOLogin and startLogin; each result branch dismisses it.
     */
    private CommonProgressDialog mProgressDialog;
    /**
     * Becomes true only when initAuthData succeeds through getStoreCredential and is reset on
     * failure, so the next getStoreCredential call retries the init request.
     */
    private boolean isInit;
    /**
     * The callback from the latest getStoreCredential call. loginCallBack, the history dialog
     * handlers, startSSOLogin and startLogin report results here because they complete after
     * getStoreCredential has returned.
     */
    private OnGetCredential mOnGetCredential;
    /**
     * Set true when the history dialog is shown and false when the picker or entry dialog opens
     * without it. The login dialog's back button passes it to showLoginPicker, so going back
     * returns to the history dialog if that is where the flow started.
     */
    private boolean isHistoryDialogShowing = false;

    /**
     * Static; set by setOnLogoutListener and passed to AuthUtils.logout.
     */
    public static OnLogoutListener mLogoutListener;

    /**
     * Stored as "mobile" when login is asked for "phone". startLogin later overwrites it with the
     * method reported by the login task.
     */
    public static String mCurrentLoginMethod; // The login method from current login action, used to make logout action.

    /**
     * Read from the config key "isMigration" and passed to every SsoUtils.getSSO call; being
     * static, a config without the key sets it back to false.
     */
    public static boolean isMigration;
    /**
     * Parses configStr as JSON. A parse error is only logged, leaving mStoreLoginMethod null and
     * isMigration unchanged, but LoginManager init and the menu-bar account hook still run.
     */
    public DenaAuthProvider(Activity activity, String configStr) {
        StoreLog.i("DenaAuthProvider $new_instance$ extraJson.:" + configStr);
        mActivity = activity;
        try {
            JSONObject jsonObject = new JSONObject(configStr);
            isMigration =jsonObject.optBoolean("isMigration");
            mStoreLoginMethod = jsonObject.optString("login_method");
            // The key is checked first, so a config without "isLogEnable" leaves HttpLog's current
            // setting untouched.
            if (jsonObject.has("isLogEnable")){
                HttpLog.init(jsonObject.optBoolean("isLogEnable"));
            }
        } catch (JSONException e) {
            StoreLog.e("L domain get error.:"+e);
        }
        LoginManager.getInstance().init(mActivity);
        MenuBarController.setAccountInfoInterface(this::showAccountDialog);
    }

    /**
     * Sends a GET to the init API with package name, device language, SDK version and store type.
     * On success it turns "loginList" into LoginTypeBeans and sets the entry type. Any exception
     * while parsing becomes STORE_AUTH_INIT_ERROR through onInitComplete.onError.
     */
    public void initAuthData(final OnInitListener onInitComplete) {
        LogService.logEvent(StoreLogEvent.D_INIT);
        String api = AuthApi.getInitApi();
        Map<String, Object> params = new HashMap<>();
        params.put("bundleId", mActivity.getPackageName());
        params.put("deviceLanguage", AppUtil.getLanguage());
        params.put("sdkVersion", "RC9.8.7");
        params.put("storeType", CommonCapabilities.getInstance().getStoreType());
        StoreLog.d("auth with url=" + api);
        HttpHelper.obtain().get(api, params, new IHttpCallBack() {
            @Override
            public void onSuccess(String response) {
                LogService.logEvent(StoreLogEvent.D_INIT_SUCCESS);
                try {
                    // A fresh list, so repeated init calls do not pile duplicate entries onto the
                    // previous result.
                    loginTypeData = new ArrayList<>();
                    StoreLog.i("D-Store initAuthData success. response=" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.optJSONArray("loginList");
                    if (null != jsonArray) {
                        for (int i = 0; i< jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            String loginName = object.optString("loginName");
                            // These two names never become picker entries; login() still accepts
                            // "phone" and routes it as "mobile".
                            if ("phone".equalsIgnoreCase(loginName) || "number".equalsIgnoreCase(loginName)) {
                                continue;
                            }
                            // The link entry only flags LinkManager's link type as supported and
                            // never becomes a picker button.
                            if (LinkManager.LINK_TYPE.typeName.equalsIgnoreCase(loginName)) {
                                LinkManager.LINK_TYPE.supported = true;
                                continue;
                            }
                            // Unlike the cases above there is no continue here, so "inherit" both
                            // enables inherit login and can still become a picker entry.
                            if ("inherit".equalsIgnoreCase(loginName)) {
                                AuthUtils.setInheritLoginEnabled(true);
                            }

                            String icon = prefix_res_login_icon + loginName.toLowerCase();
                            String bg = prefix_res_login_bg + loginName.toLowerCase();
                            // An entry is dropped when either its icon or its background drawable
                            // is missing from LCXResources, so a server-enabled method without
                            // bundled artwork is not shown.
                            if (drawableResNotFound(mActivity, icon) || drawableResNotFound(mActivity, bg)) {
                                continue;
                            }

                            // optInt gives 0 when "priority" is absent; the final order comes from
                            // LoginTypeBean's own comparison in Collections.sort.
                            int priority = object.optInt("priority");
                            LoginTypeBean login = new LoginTypeBean();
                            login.setPriority(priority);
                            login.setLoginMethod(loginName);
                            login.setIconResId(icon);
                            login.setBgResId(bg);
                            login.setNameResId(prefix_res_login_name + loginName.toLowerCase());
                            // These two methods get black name text; other entries keep
                            // LoginTypeBean's default color.
                            if ("google".equalsIgnoreCase(loginName) || "apple".equalsIgnoreCase(loginName)) {
                                login.setNameResColor(Color.BLACK);
                            }
                            loginTypeData.add(login);
                        }
                    }

                    // "displayMode" defaults to 1 and is stored minus one, so a server value of 1
                    // gives entry type 0 and a value of 2 gives 1.
                    int entryType = jsonObject.optInt("displayMode", 1);
                    StoreLog.d("displayMode: " + entryType);
                    LoginEntryManager.getInstance().setEntryType(entryType -1);

                    // onComplete is called even when no login method survived the filters.
                    completeLoginTypeListData(loginTypeData);
                    onInitComplete.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    onInitComplete.onError(new DStoreError(DStoreError.DErrorType.STORE_AUTH_INIT_ERROR));
                }
            }

            @Override
            public void onFailure(HttpError e) {
                Map<String, String> param = new HashMap<>();

                // The HTTP status is used when a response exists; otherwise the
                // STORE_AUTH_INIT_ERROR code is used. Either way, the caller receives
                // STORE_AUTH_INIT_ERROR.
                int code;
                if ((e.hasNetworkResponse())) {
                    code = e.networkCode();
                } else {
                    code = DStoreError.DErrorType.STORE_AUTH_INIT_ERROR.getErrorCode();
                }

                param.put("code", String.valueOf(code));
                param.put("msg", e.getMessage());
                // The failure event carries a JSON string such as {"code":"500","msg":"..."}.
                LogService.logEvent(StoreLogEvent.D_INIT_ERROR,new JSONObject(param).toString());

                StoreLog.e("store auth init error: " + e.getMessage());
                onInitComplete.onError(new DStoreError(DStoreError.DErrorType.STORE_AUTH_INIT_ERROR));
            }
        });
    }

    /**
     * LCXResources returns 0 for a name with no drawable, and 0 is never a valid Android resource
     * id.
     */
    private boolean drawableResNotFound(Context context, String resName) {
        LCXResources resources = LCXResources.getInstance(context);
        return resources.getDrawableId(resName) == 0;
    }

    /**
     * Sorts the list in place and hands it to LoginEntryManager. For a null or empty list it
     * returns early, so LoginEntryManager keeps whatever types it had before.
     */
    private void completeLoginTypeListData(List<LoginTypeBean> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        Collections.sort(data);
        LoginEntryManager.getInstance().setLoginTypes(data);
    }

    /**
     * Chooses the first screen in this order: the history dialog (only when includeHistory is set,
     * history exists and inherit login is off), then the entry dialog when LoginEntryManager
     * allows one and names a start method, and otherwise the picker bar.
     */
    public void showLoginPicker(boolean includeHistory) {
        if (includeHistory && HistoryUtils.hasHistory(mActivity) && !AuthUtils.inheritLoginEnabled()) {
            showHistoryDialog();
            return;
        }
        // Reached only when the history dialog was skipped, so a later back press from the login
        // dialog will not return to history.
        isHistoryDialogShowing = false;

        if (LoginEntryManager.getInstance().canShowEntryDialog()) {
            String method = LoginEntryManager.getInstance().getEntryStartMethod();
            if (!TextUtils.isEmpty(method)) {
                LoginEntryManager.getInstance().showEntryDialog(mActivity, null, method, loginCallBack);
                return;
            }
            // With no start method, control falls through to the picker bar.
            StoreLog.e("Entry login method not found.");
        }

        // The install check runs only when the picker is first built. It removes method entries
        // whose client app ApkUtils reports missing from loginTypeData itself.
        if (mLoginPickerDialog == null) {
            Iterator<LoginTypeBean> iterator = loginTypeData.iterator();
            while (iterator.hasNext()) {
                LoginTypeBean type = iterator.next();
                if ("wechat".equals(type.getLoginMethod()) && !ApkUtils.isWechatInstalled(mActivity)) {
                    iterator.remove();
                } else if ("qq".equals(type.getLoginMethod()) && !ApkUtils.isQQInstalled(mActivity)) {
                    iterator.remove();
                }
            }
            mLoginPickerDialog = new LoginPickerBar(mActivity, loginTypeData, mOnGetCredential);
            mLoginPickerDialog.setListener(new LoginPickerBar.OnLoginItemClickListener() {
                @Override
                public void onClick(LoginPickerBar dialog, View view, String method) {
                    // A picker click never pre-fills an account.
                    login(method, false, null);
                }
            });
        }
        mLoginPickerDialog.showView();
    }

    /**
     * Does nothing when the picker was never built or is not showing, so the error, cancel and
     * result paths can call it unconditionally.
     */
    private void hideLoginPicker() {
        if (mLoginPickerDialog != null && mLoginPickerDialog.isShowing()) {
            mLoginPickerDialog.forceDismiss();
        }
    }

    /**
     * Maps "phone" to "mobile". The methods "mobile", "pwd" and "inherit" open the in-app login
     * dialog, and the account is used only when needAccountFilled is true. Any other method goes
     * to LoginManager's provider with loginCallBack; for example, login("phone", true, "a1") opens
     * the "mobile" dialog pre-filled with "a1".
     */
    public void login(String loginMethod, boolean needAccountFilled, String account) {
        if ("phone".equals(loginMethod)) {
            mCurrentLoginMethod = "mobile";
        } else {
            mCurrentLoginMethod = loginMethod;
        }

        if ("mobile".equals(mCurrentLoginMethod) || "pwd".equals(mCurrentLoginMethod) || "inherit".equals(mCurrentLoginMethod)) {
            String ac = needAccountFilled ? account : null;
            showLoginDialog(mCurrentLoginMethod, ac);
        } else {
            LoginManager.getInstance().login(mActivity,  loginMethod, loginCallBack);
        }
    }

    /**
     * Back from this dialog reopens the history dialog or the picker, depending on
     * isHistoryDialogShowing. The picker is hidden only after the dialog has been requested.
     */
    private void showLoginDialog(String loginMethod, String account) {
        LoginEntryManager.getInstance().showLoginDialog(mActivity, loginMethod, account,
                loginCallBack, new LoginEntryDialog.OnBackClickListener() {
                    @Override
                    public void onBackClick(DialogInterface dialog) {
                        showLoginPicker(isHistoryDialogShowing);
                    }
                });
        hideLoginPicker();
    }

    /**
     * Does nothing when no "oneClick" provider is registered with LoginManager; otherwise its
     * result goes through loginCallBack.
     */
    public void doQuickLogin() {
        LoginProvider quickLogin = LoginManager.getInstance().getLoginProvider("oneClick");
        if (quickLogin != null) {
            quickLogin.login(mActivity, loginCallBack);
        }
    }

    /**
     * Initializes the auth data if needed, then fetches the credential and hands it to onGetCredential.
     */
    @Override
    public void getStoreCredential(final Activity activity, final OnGetCredential onGetCredential) {
        // mOnGetCredential is replaced before any async work, so dialog results from older calls
        // go to this newest callback.
        StoreLog.d("::## getStoreCredential --> isInit: "+isInit);
        mOnGetCredential = onGetCredential;
        //如果没有initAuthData,则先进行initAuthData
        if (isInit){
            linkAndGetCredential(activity, onGetCredential);
            return;
        }
        // On init success the link flow continues. On failure, NETWORK_ERROR and
        // STORE_AUTH_INIT_ERROR show their toasts, and the caller gets the error code and message
        // in every failure case.
        initAuthData(new OnInitListener() {
            @Override
            public void onComplete() {
                isInit = true;
                linkAndGetCredential(activity, onGetCredential);
            }

            @Override
            public void onError(DStoreError errParam) {
                isInit = false;
                switch (errParam.getErrorType()) {
                    case NETWORK_ERROR:
                        ToastUtils.toast(mActivity.getApplicationContext(), LCXResources.getInstance(mActivity).getString("dena_store_base_common_error_without_net"));
                        break;
                    case STORE_AUTH_INIT_ERROR:
                        ToastUtils.toast(mActivity.getApplicationContext(), LCXResources.getInstance(mActivity).getString("dena_store_auth_init_error"));
                        break;
                }

                if (onGetCredential != null) {
                    onGetCredential.onError(errParam.getErrorCode(), errParam.getErrorMsg());
                }
            }
        });
    }

    /**
     * When linking is possible, it first tries to fetch a linking token. Success and failure both
     * continue to getCredential, so the fetch only affects what hasLinkingToken reports there.
     */
    private void linkAndGetCredential(final Activity activity, final OnGetCredential onGetCredential) {
        boolean linkable = LinkManager.getInstance(activity).linkable();
        StoreLog.d("linkable:" + linkable);
        if (linkable) {
            StoreLog.d("Try to get linking-token");
            LinkManager.getInstance(activity).getLinkingToken(new LinkProvider.GetLinkingTokenCallback() {
                @Override
                public void onSuccess(String token) {
                    StoreLog.d("linking token received");
                    getCredential(activity, onGetCredential);
                }

                @Override
                public void onFailure(int code, String err) {
                    StoreLog.d("Get linking token failed: " + code + ":" + err);
                    getCredential(activity, onGetCredential);
                }
            });
        } else {
            StoreLog.d("Un-linkable, do normal login.");
            getCredential(activity, onGetCredential);
        }
    }

    /**
     * With a linking token and saved history, it checks the saved SSO token. With a token but no
     * history, it logs in with the link credential and falls back to checkTokenAndLogin on an
     * empty credential, an error or a cancel. Without a token, it goes straight to
     * checkTokenAndLogin.
     */
    private void getCredential(final Activity activity, final OnGetCredential onGetCredential) {
        StoreLog.d("Check if has linking token.");
        if (LinkManager.getInstance(activity).hasLinkingToken()) {
            boolean hasHistory = HistoryUtils.hasHistory(activity);
            if (hasHistory) {
                StoreLog.d("Linking token isn't null, and has login history.");
                checkTokenAndLogin(activity, onGetCredential);
            } else {
                StoreLog.d("Login history is empty, login with linking-token.");
                String token = LinkManager.getInstance(activity).getCredential();
                if (TextUtils.isEmpty(token)) {
                    StoreLog.e("Failed to get link credential.");
                    checkTokenAndLogin(activity, onGetCredential);
                } else {
                    // The callback here only marks the link as done. The credential itself reaches
                    // the caller through startLogin's own loginBackToSdk call on mOnGetCredential,
                    // which getStoreCredential set to this same callback.
                    startLogin(LinkManager.LINK_TYPE.typeName, token, new LoginCallBack() {
                        @Override
                        public void onSuccess(String loginMethod, String result) {
                            StoreLog.d("login with linking-token succeed");
                            // trigger Link.has(true)
                            LinkManager.getInstance(activity).setHasLinked(true);
                        }

                        @Override
                        public void onError(DStoreError s) {
                            StoreLog.d("login with linking-token failed");
                            checkTokenAndLogin(activity, onGetCredential);
                        }

                        @Override
                        public void onCancel() {
                            StoreLog.d("login with linking-token canceled");
                            checkTokenAndLogin(activity, onGetCredential);
                        }
                    });
                }
            }
        } else {
            StoreLog.d("Linking token is null.");
            checkTokenAndLogin(activity, onGetCredential);
        }
    }

    /**
     * Asks LoginManager whether the provider token for the saved SSO login method is still valid.
     * If it is, getSSO exchanges it and the result goes to loginBackToSdk. An invalid token or a
     * getSSO error opens the picker with history, and a cancel returns STORE_AUTH_CANCEL to the
     * caller.
     */
    private void checkTokenAndLogin(final Activity activity, final OnGetCredential onGetCredential) {
        String loginMethod = SsoUtils.getInstance(activity).getSsoLoginMethod(activity);
        LoginManager.getInstance().checkToken(loginMethod, new CheckTokenCallBack() {
            @Override
            public void onChecked(boolean isSsoTokenOk) {
                if (isSsoTokenOk) {
                    SsoUtils.getInstance(activity).getSSO(isMigration, new LoginCallBack() {
                        @Override
                        public void onSuccess(String loginMethod, String result) {
                            StoreLog.d("getStoreCredential-->loginMethod: "+loginMethod+"  $$$ result: "+result);
                            loginBackToSdk(loginMethod, result, activity, onGetCredential);
                        }

                        @Override
                        public void onError(DStoreError s) {
                            StoreLog.d("getStoreCredential getSSO Error："+s);
                            showLoginPicker(true);
                        }

                        @Override
                        public void onCancel() {
                            StoreLog.d("取消登录了：：：：");
                            if (onGetCredential != null) {
                                onGetCredential.onError(DStoreError.DErrorType.STORE_AUTH_CANCEL.getErrorCode(), "auth canceled");
                            }
                        }
                    });
                    return;
                }
                StoreLog.d("getStoreCredential getSSO 由于三方token过期，触发重新登录");
                showLoginPicker(true);
            }
        });
    }

    /**
     * initAuthData reports through this interface; getStoreCredential uses it to set isInit and to
     * continue or report the failure.
     */
    interface OnInitListener {
        void onComplete();
        void onError(DStoreError errParam);
    }

    /**
     * Dismissing and showing again redisplays a history dialog that was open when the Activity
     * restarted; in any other state it does nothing.
     */
    @Override
    public void onRestart(Activity activity) {
        StoreLog.d("onRestart()");
        if (loginHistoryDialog != null && loginHistoryDialog.isShowing()) {
            loginHistoryDialog.dismiss();
            loginHistoryDialog.show();
        }
    }

    /**
     * The shared result handler for the picker, the entry dialog, the login dialog, the quick
     * login and provider logins. Success calls startLogin with a null callback, so the result
     * reaches the caller only through loginBackToSdk and mOnGetCredential.
     */
    public LoginCallBack loginCallBack = new LoginCallBack() {
        @Override
        public void onSuccess(String loginMethod, String result) {
            StoreLog.d("loginMethod:" + loginMethod);
            StoreLog.d("result:" + result);
            startLogin(loginMethod, result, null);
        }

        @Override
        public void onError(DStoreError s) {
            StoreLog.d("error: " + s);
            // Error code 3001 reopens the picker without history and does not report anything to
            // mOnGetCredential.
            if (s.getErrorCode() == 3001) {
                showLoginPicker(false);
                return;
            }
            // Both branches hide the picker and forward the error; only the toast text differs,
            // with a separate message for a missing plugin.
            if (s.getErrorType() == DStoreError.DErrorType.PLUGIN_IS_NOT_FOUND) {
                hideLoginPicker();
                ToastUtils.toast(mActivity.getApplicationContext(), LCXResources.getInstance(mActivity).getString("dena_store_auth_lost_plugin_error"));
                if (mOnGetCredential != null) {
                    mOnGetCredential.onError(s.getErrorCode(), s.getErrorMsg());
                }
            } else {
                hideLoginPicker();
                ToastUtils.toast(mActivity.getApplicationContext(), LCXResources.getInstance(mActivity).getString("settings_store_auth_error"));
                if (mOnGetCredential != null) {
                    mOnGetCredential.onError(s.getErrorCode(), s.getErrorMsg());
                }
            }
        }

        @Override
        public void onCancel() {
            hideLoginPicker();
            ToastUtils.toast(mActivity.getApplicationContext(), LCXResources.getInstance(mActivity).getString("settings_store_auth_cancel"));
            if (mOnGetCredential != null) {
                mOnGetCredential.onError(DStoreError.DErrorType.STORE_AUTH_CANCEL.getErrorCode(), "User has canceled login.");
            }
        }
    };

    /**
     * Builds the dialog and its listener once; later calls only refresh the entries. Clicking
     * position 0 signs in again with that entry's stored token, while position 1 and clearing the
     * history both switch to the picker without history.
     */
    private void showHistoryDialog() {
        if (loginHistoryDialog == null) {
            loginHistoryDialog = new LoginHistoryDialog(mActivity);
            loginHistoryDialog.setHistoryViewListener(new LoginHistoryDialog.HistoryViewListener() {
                @Override
                public void onItemClick(DialogInterface dialog, int position, String method, String token, String account) {
                    if (position == 0) {
                        try {
                            // When offline, the stored token is left alone, the dialog is closed
                            // and NETWORK_ERROR is reported.
                            if (NetworkUtils.isOnline(mActivity)) {
                                // History entries hold the SSO token encrypted by
                                // saveAccountHistory. It is decrypted and written into SsoUtils
                                // together with the method before startSSOLogin runs.
                                String ssoTokenDr = AESOperator.getInstance(mActivity).decrypt(token);// 解密
                                StoreLog.d("加密XX: ssoTokenDr decrypted");
                                SsoUtils.getInstance(mActivity).saveSsoToken(ssoTokenDr);
                                SsoUtils.getInstance(mActivity).saveSsoLoginMethod(method);
                                startSSOLogin(dialog, method, account);
                            } else {
                                dialog.dismiss();
                                ToastUtils.toast(mActivity.getApplicationContext(),  LCXResources.getInstance(mActivity).getString("dena_store_base_common_error_without_net"));
                                if (mOnGetCredential != null) {
                                    mOnGetCredential.onError(DStoreError.DErrorType.NETWORK_ERROR.getErrorCode(), "network error");
                                }
                            }
                        } catch (Exception e) {
                            // A decryption or storage exception closes the dialog and reports
                            // STORE_AUTH_ERROR with the message "sso token invalid".
                            e.printStackTrace();
                            dialog.dismiss();
                            if (mOnGetCredential != null) {
                                mOnGetCredential.onError(DStoreError.DErrorType.STORE_AUTH_ERROR.getErrorCode(), "sso token invalid");
                            }
                        }
                    } else if(position == 1){
                        dialog.dismiss();
                        showLoginPicker(false);
                    }
                }

                @Override
                public void onHistoryClear(DialogInterface dialog) {
                    dialog.dismiss();
                    showLoginPicker(false);
                }
            });
        } else {
            loginHistoryDialog.updateHistory();
        }
        loginHistoryDialog.show();
        isHistoryDialogShowing = true;
    }

    /**
     * Shows progress and checks the provider token for loginMethod. A valid token leads to the
     * getSSO exchange; an invalid one leads to a fresh login with the account pre-filled. Every
     * branch dismisses the progress dialog and the history dialog.
     */
    private void startSSOLogin(final DialogInterface dialog, final String loginMethod, final String account) {
        if (mProgressDialog == null) {
            mProgressDialog = new CommonProgressDialog(mActivity);
        }
        mProgressDialog.show();

        LoginManager.getInstance().checkToken(loginMethod, new CheckTokenCallBack() {
            @Override
            public void onChecked(boolean isSsoTokenOk) {
                if (isSsoTokenOk) {
                    SsoUtils.getInstance(mActivity).getSSO(isMigration, new LoginCallBack() {
                        @Override
                        public void onSuccess(String loginMethod, String result) {
                            StoreLog.d("getStoreCredential-->loginMethod: "+loginMethod+"  $$$ result: "+result);
                            loginBackToSdk(loginMethod, result, mActivity, mOnGetCredential);
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onError(DStoreError s) {
                            StoreLog.d("getStoreCredential getSSO Error："+s);
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            // For example, a code of 403 while loginMethod is "pwd" shows the
                            // expiry toast and opens the password dialog pre-filled with the
                            // entry's account. For "oneClick" the toast is skipped.
                            if (s.getErrorCode() == 403) {
                                if (! "oneClick".equals(loginMethod)) {
                                    ToastUtils.toast(mActivity.getApplicationContext(), LCXResources.getInstance(mActivity).getString("dena_store_auth_login_ssotoken_expire"));
                                }
                                StoreLog.d("startSSOLogin 登錄失效，請重新登錄 ：LoginMethod=="+loginMethod);
                                StoreLog.d("startSSOLogin 登錄失效，請重新登錄 ：LoginMethod=="+account);
                                login(loginMethod, true, account);
                            } else {
                                // Codes above 104 also show the no-network toast. Every non-403
                                // error reports STORE_AUTH_ERROR, whatever the code was.
                                if (s.getErrorCode() > 104) {
                                    ToastUtils.toast(mActivity.getApplicationContext(),  LCXResources.getInstance(mActivity).getString("dena_store_base_common_error_without_net"));
                                }
                                if (mOnGetCredential != null) {
                                    mOnGetCredential.onError(DStoreError.DErrorType.STORE_AUTH_ERROR.getErrorCode(), "sso token invalid");
                                }
                            }

                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            StoreLog.d("取消登录了：：：：");
                            if (mOnGetCredential != null) {
                                mOnGetCredential.onError(DStoreError.DErrorType.STORE_AUTH_CANCEL.getErrorCode(), "auth canceled");
                            }
                            dialog.dismiss();
                        }
                    });
                } else {
                    // login.
                    StoreLog.d("startSSOLogin 三方token过期，需要重新登录 ：LoginMethod=="+account);
                    login(loginMethod, true, account);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Passes the outcome to LoginEntryManager; a failure also carries the Activity, the method and
     * the error.
     */
    private void callbackToAccountDialogManager(boolean success, String loginMethod, DStoreError error){
        if(success){
            LoginEntryManager.getInstance().onLoginSuccess();
        } else{
            LoginEntryManager.getInstance().onLoginFailure(mActivity, loginMethod, error);
        }
    }

    /**
     * Exchanges the token through LoginTask. On success, the optional callback runs first, then
     * the provider and LoginEntryManager are notified, and finally the credential goes to
     * mOnGetCredential through loginBackToSdk. On error, LoginEntryManager is always told. On
     * cancel, only the optional callback hears about it.
     */
    private void startLogin(final String loginMethod, String token, LoginCallBack callBack) {
        if (mProgressDialog == null) {
            mProgressDialog = new CommonProgressDialog(mActivity);
        }
        mProgressDialog.show();
        LoginTask mLoginTask = LoginTask.getInstance(mActivity);
        final LoginCallBack callback = callBack;
        mLoginTask.login(token, new LoginCallBack() {
            @Override
            public void onSuccess(String loginMethod, String result) {
                StoreLog.d("D商店登录成功："+result);
                StoreLog.d("开始解析数据：");
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                if (callback != null) {
                    callback.onSuccess(loginMethod, result);
                }
                // The loginMethod here is the task's reported method, which shadows the outer
                // parameter; logout later uses it.
                mCurrentLoginMethod = loginMethod;
                LoginProvider loginProvider = LoginManager.getInstance().getLoginProvider(loginMethod);
                if (loginProvider != null) {
                    loginProvider.onLoginSuccess();
                }
                callbackToAccountDialogManager(true, loginMethod, null);
                loginBackToSdk(loginMethod, result, mActivity, mOnGetCredential);
            }

            @Override
            public void onError(DStoreError s) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                callbackToAccountDialogManager(false, loginMethod, s);
                // An inherit error stops after LoginEntryManager is told. Neither the provider nor
                // the callback hears of it, so the getCredential link path does not fall back for
                // it either.
                if(DStoreError.DErrorType.STORE_AUTH_INHERIT_ERROR.equals(s.getErrorType())){
                    // Inherit errors are not passed on.
                } else {
                    // Feedback to developer-layer
                    LoginProvider loginProvider = LoginManager.getInstance().getLoginProvider(loginMethod);
                    if (loginProvider != null) {
                        loginProvider.onLoginFailure(s);
                    }
                    if (callback != null) {
                        callback.onError(s);
                    }
                }
            }

            @Override
            public void onCancel() {
              if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * A null callback returns before any state changes, so neither the session token nor the SSO
     * history is updated. Otherwise it parses the result with Gson, stores the access token, logs
     * the login, may link the id, saves the SSO token and history, and delivers the credential. A
     * JSON or Gson parse failure reports code 503, and the picker is hidden on every path after
     * that null check.
     */
    public void loginBackToSdk(String loginMethod, String result, Activity activity, OnGetCredential onGetCredential ) {
        if (onGetCredential == null) {
            StoreLog.d("## onGetCredential is a null reference ## 回调参数为空");
            return;
        }
        try {
            StoreLog.d("loginBackToSdk--> loginMethod:"+loginMethod);
            StoreLog.d("loginBackToSdk--> result:"+result);
            LoginResult loginResult;
            Gson gson = new Gson();
            loginResult = gson.fromJson(result, LoginResult.class);
            if (loginResult == null) {
                throw new JSONException("login result is empty");
            }
            JSONObject ext = new JSONObject();
            ext.put("from", loginMethod);
            // ext becomes the first argument of onGetToken, for example
            // {"from":"pwd","newUserFlag":"false"}.
            ext.put("newUserFlag",String.valueOf(loginResult.isNewUserFlag()));

            // The access token is stored before the user-info check, so it stays set even when a
            // missing userInfo then ends in the 503 error.
            Session.getInstance().setStoreAccessToken(loginResult.getAccessToken());

            if (loginResult.getUserInfo() == null) {
                throw new JSONException("user info is null ,please check the data for server ");
            }
            openId = String.valueOf(loginResult.getUserInfo().getOpenId());
            StoreLog.d("openID/DenaID: " + openId);

            Map<String, String> logParam = new HashMap<>();
            logParam.put("login_method", loginMethod);
            // A new user gives stage "0", and an existing user logging in through "sso" gives "1";
            // any other existing-user login, such as "pwd", gives "2".
            logParam.put("stage", loginResult.isNewUserFlag() ? "0" : ("sso".equals(loginMethod) ? "1" : "2"));
            logParam.put("uuid", DenaStoreUtils.getUUID(activity));
            logParam.put("dena_id", openId);
            LogService.logEvent(StoreLogEvent.D_LOGIN_SUCCESS, new JSONObject(logParam).toString());

            StoreLog.d("Check if current dena id can be linked.");
            StoreLog.d("can link: " + loginResult.getCanBind());
            // linkDenaId is asynchronous, so credential delivery below does not wait for linking.
            if (loginResult.getCanBind()) {
                linkDenaId(activity);
            }

            //覆盖保存最新的SSO TOKEN
            if (!TextUtils.isEmpty(loginResult.getSsoToken())) {
                // Storing the method beside the token is what checkTokenAndLogin later reads
                // through getSsoLoginMethod.
                SsoUtils.getInstance(activity).saveSsoToken(loginResult.getSsoToken()); // D SSO
                SsoUtils.getInstance(activity).saveSsoLoginMethod(loginMethod);
                //更新存储的历史记录
                saveAccountHistory(loginMethod, loginResult);
            }
            //与SDK约定的数据格式如下：
            JSONObject innerCredential = new JSONObject();
            innerCredential.put("openId", openId);
            innerCredential.put("mid", String.valueOf(loginResult.getUserInfo().getMid()));
            // The resulting shape is
            // {"loginMethod":...,"credential":{"openId":...,"mid":...},"dToken":accessToken}, with
            // both ids converted to strings.
            JSONObject final_json = new JSONObject();
            // This is the configured store method from the constructor, not the method used for
            // this login; that one travels in ext as "from".
            final_json.put("loginMethod",mStoreLoginMethod);
            final_json.put("credential", innerCredential);
            final_json.put("dToken",loginResult.getAccessToken());
            StoreLog.d("credential to sdk："+innerCredential);
            onGetCredential.onGetToken(ext.toString(), final_json.toString());
            // The menu bar opens here only when MenuBarController says it is displayed by default.
            showMenuBar();
        } catch (JSONException | JsonParseException e) {
            StoreLog.e(e.toString());
            onGetCredential.onError(503, "Json data from service is wrong！");
        }finally {
            hideLoginPicker();
        }
    }

    private void showMenuBar() {
        if (MenuBarController.get().isDisplayByDefault(mActivity)) {
            MenuBarController.get().show(mActivity);
        }
    }

    /**
     * Fetches a fresh linking token and links it. Both a failed fetch and a failed link are only
     * logged, so the login result is not affected.
     */
    private void linkDenaId(final Activity activity) {
        StoreLog.d("Try to link denaId.");
        boolean linkable = LinkManager.getInstance(activity).linkable();
        StoreLog.d("linkable:" + linkable);
        if (linkable) {
            StoreLog.d("fetch linking-token again");
            LinkManager.getInstance(activity).getLinkingToken(new LinkProvider.GetLinkingTokenCallback() {
                @Override
                public void onSuccess(String token) {
                    StoreLog.d("linking token received");
                    StoreLog.d("Link current linking-token to this denaId.");
                    LinkManager.getInstance(activity).link(mActivity, new LinkProvider.LinkCallback() {
                        @Override
                        public void onSuccess() {
                            StoreLog.d("link denaId succeed");
                        }

                        @Override
                        public void onFailure(int code, String err) {
                            StoreLog.e("link denaId failed: " + code + ":" + err);
                        }
                    });
                }

                @Override
                public void onFailure(int code, String err) {
                    StoreLog.d("fetch linking token failed: " + code + ":" + err);
                }
            });
        }
    }

    /**
     * Rewrites the saved history for the current openId. A login through "sso" updates the
     * matching entry's encrypted token and time in place. Any other method removes that entry and
     * appends a new one, so, for example, a "pwd" login for a known id moves it to the end with
     * fresh data. The whole list is saved back at the end.
     */
    private void saveAccountHistory(final String loginMethod, final LoginResult resultJson) {
        List<HistoryBean> list = HistoryUtils.getHistories(mActivity);
        if (list == null) {
            list = new ArrayList<>();
        }
        StoreLog.d("加密XX: 原token received");
        HistoryBean update = null;
        Iterator<HistoryBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            HistoryBean bean = iterator.next();
            if (bean.getDenaId().equals(openId)) {
                if (!loginMethod.equals("sso")) {
                    iterator.remove();
                    continue;
                }
                // Marking the entry as updated stops the append below, which keeps one entry per
                // id on the "sso" path.
                update = bean;
                try {
                    String encrypt = AESOperator.getInstance(mActivity).encrypt(resultJson.getSsoToken());
                    StoreLog.d("加密XX1: encrypt: "+encrypt);
                    bean.setSsoToken(encrypt);
                    bean.setTimeStap(System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (update == null) {
            try {
                String encrypt = AESOperator.getInstance(mActivity).encrypt(resultJson.getSsoToken());
                StoreLog.d("加密XX2: encrypt: "+encrypt);
                // The account falls back to openId when mCurrentAccount is null; AccountUtils
                // builds the displayed account text from the same values.
                HistoryBean newlyCreate = new HistoryBean(loginMethod, encrypt, mCurrentAccount == null ? openId : mCurrentAccount,
                        openId, AccountUtils.createShowedAccount(mActivity, mCurrentAccount, openId, loginMethod), System.currentTimeMillis());
                list.add(newlyCreate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        HistoryUtils.saveHistories(mActivity, list);
    }

    /**
     * When mStoreLoginMethod is "DENA_A_CN", it succeeds at once with three nulls. Otherwise it
     * asks LoginManager.doExtras for "getStoreAccount" on a fixed provider. Status 0 returns the
     * current openId and the advertisingId; any other status or a null bundle returns 504.
     * Callbacks for other function names are ignored, and openId stays null until a login has
     * reached loginBackToSdk.
     */
    @Override
    public void getStoreAccount(Activity activity, final OnGetStoreAccount callback) {
        StoreLog.d(" ** getStoreAccount() ** ");
        StoreLog.d(" **** mStoreLoginMethod: " + mStoreLoginMethod);

        if ("DENA_A_CN".equals(mStoreLoginMethod)) {
            callback.onSuccess(null, null, null);
        } else {
            StoreLog.d(" **** start doExtras method ");
            LoginManager.getInstance().doExtras("google", "getStoreAccount", new OnExtrasCallBack() {
                @Override
                public void onCallBack(String loginMethod, String function, Bundle bundle) {
                    StoreLog.d("loginMethod: " + loginMethod + " && tag: " + function + " && extras: " + bundle);
                    if ("getStoreAccount".equals(function)) {
                        if (bundle != null) {
                            int status = bundle.getInt("status");
                            if (status == 0) {
                                String advertisingId = bundle.getString("advertisingId");
                                callback.onSuccess(openId, null, advertisingId);
                            } else {
                                String errorMsg = bundle.getString("errorMessage");
                                StoreLog.d(errorMsg);
                                callback.onError(504, errorMsg);
                            }
                        } else {
                            callback.onError(504, "Get advertisingId error, bundle is null");
                        }
                    }
                }
            });
        }
    }

    @Override
    public void logout(Activity activity) { // Make logout for current login type.
        // Uses the method recorded by the last login or picker choice. It is static and stays null
        // if nothing has been logged in during this process.
        AuthUtils.logout(mCurrentLoginMethod, activity, mLogoutListener);
    }

    @Override
    public void setOnLogoutListener(Activity activity, OnLogoutListener onLogoutListener) {
        mLogoutListener = onLogoutListener;
    }

    @Override
    public void onCreate(Activity activity) {
        StoreLog.d("onCreate()");
    }

    @Override
    public void onResume(Activity activity) {
        // Resume, pause and destroy are each forwarded in the same order: to LoginManager, then
        // MenuBarController, then MenuBarAgreementDialog.
        StoreLog.d("onResume()");
        LoginManager.getInstance().onResume();
        MenuBarController.get().onResume();
        MenuBarAgreementDialog.resume();
    }

    @Override
    public void onPause(Activity activity) {
        StoreLog.d("onPause()");
        LoginManager.getInstance().onPause();
        MenuBarController.get().onPause();
        MenuBarAgreementDialog.pause();
    }

    @Override
    public void onDestroy(Activity activity) {
        StoreLog.d("onDestroy()");
        LoginManager.getInstance().onDestroy();
        MenuBarController.get().onDestroy(activity);
        MenuBarAgreementDialog.destroy();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        StoreLog.d("onActivityResult()");
        // Every activity result is passed on to LoginManager without filtering by requestCode.
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        StoreLog.d("onConfigurationChanged()");
        MenuBarController.get().onConfigurationChanged(newConfig);
        // The picker only receives the change once it has been built.
        if (mLoginPickerDialog != null) {
            mLoginPickerDialog.onConfigurationChanged(newConfig);
        }
        MenuBarAgreementDialog.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void scanCode(Activity activity) {
        AuthUtils.scanCode(activity);
    }

    @Override
    public void getFriendsList(OnGetFriends callback) {
        LoginManager.getInstance().getFriendsList(callback);
    }

    private void showAccountDialog() {
        new AccountDialog(mActivity).show();
    }

    /**
     * Value 0 opens the account dialog, 1 opens MenuBarController.openCsUI, 3 opens the privacy
     * agreement and 4 the user agreement. Value 2 and any other value are only logged.
     */
    @Override
    public void additionalFunction(Activity activity, int additional) {
        switch (additional) {
            case 0:
                showAccountDialog();
                break;
            case 1:
                MenuBarController.openCsUI(activity);
                break;
            case 3:
                MenuBarController.openWebDialog(activity, "com.obtarel.lcm.privacy_agreement");
                break;
            case 4:
                MenuBarController.openWebDialog(activity, "com.obtarel.lcm.user_agreement");
                break;

            default:
                StoreLog.i("default others func");
                break;
        }
    }

    @Override
    public void showAgreement(Activity activity, int type) {
        // The numbering differs from additionalFunction: here 0 is the privacy agreement and 1 the
        // user agreement, and other values do nothing.
        switch (type) {
            case 0:
                MenuBarController.openWebDialog(activity, "com.obtarel.lcm.privacy_agreement");
                break;
            case 1:
                MenuBarController.openWebDialog(activity, "com.obtarel.lcm.user_agreement");
                break;
            default:

                break;
        }
    }

    @Override
    public void getAccountBindInfo(OnGetBindInfo callback) {
        // Sends a GET with no parameters and passes the raw response string or the error message
        // through. A null callback is skipped in both cases.
        String api = AuthApi.getBindInfoApi();
        HttpHelper.obtain().get(api, null, new IHttpCallBack() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(HttpError e) {
                if (callback != null) {
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Unlike the private showMenuBar, the public show methods ignore isDisplayByDefault.
     */
    @Override
    public void showMenuBar(Activity activity) {
        MenuBarController.get().show(activity);
    }

    @Override
    public void showMenuBar(Activity activity, int rotation) {
        MenuBarController.get().show(activity, rotation);
    }

    @Override
    public void hideMenuBar(Activity activity) {
        // Hides the menu bar with the flag false.
        MenuBarController.get().hide(activity, false);
    }
}
