/*
 * Resolves login plugins by type name through reflection and caches one instance per requested
 * type. It forwards login, logout, bind, token checks, extras and Activity lifecycle events to
 * those cached plugins. Binding a phone, email or password uses built-in dialogs instead of a
 * plugin. Binding email first asks the server whether a password is set, and shows the
 * set-password dialog before the email dialog if it is not. init(activity) has to run before the
 * first plugin is created, because plugin creation uses the stored Activity and package name.
 */
package com.bellefen.store.fcstore.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCCommonErrorCode;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;
import com.bellefen.fcsdk.sdk.common.utils.HttpHelper;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;
import com.bellefen.http.okhttp.IHttpCallBack;
import com.bellefen.http.okhttp.exception.HttpError;
import com.bellefen.store.common.callback.BindCallBack;
import com.bellefen.store.common.callback.CheckTokenCallBack;
import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.callback.LogoutCallBack;
import com.bellefen.store.common.callback.OnExtrasCallBack;
import com.bellefen.store.common.callback.OnGetFriends;
import com.bellefen.store.common.event.StoreEventLogger;
import com.bellefen.store.common.event.StoreLogEvent;
import com.bellefen.store.common.interfaces.LoginProvider;
import com.bellefen.store.common.utils.AuthApi;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.store.fcstore.auth.model.AccountBindInfo;
import com.bellefen.store.fcstore.auth.model.AccountResult;
import com.bellefen.store.fcstore.auth.settings.AccountDialog;
import com.bellefen.store.fcstore.auth.settings.email.BindEmailDialog;
import com.bellefen.store.fcstore.auth.settings.mobile.BindMobileDialog;
import com.bellefen.store.fcstore.auth.settings.password.SetPasswordDialog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录插件管理入口
 */
public class LoginManager {
    /**
     * Provider class name is prefix + lowercased type + "." + type with its first letter raised +
     * suffix. For example, "facebook" becomes
     * com.bellefen.store.fcstore.auth.facebook.FacebookLoginProvider.
     */
    private static final String pkgPrefix = "com.bellefen.store.fcstore.auth.";
    private static final String pkgSuffix = "LoginProvider";

    /**
     * 绑定邮箱
     * 未设置密码时先设置密码
     */
    private void bindEmail(final Activity activity, final BindCallBack bindCallBack) {
        // getPwdBindInfo answers false on any network or parse failure, so an error there leads to
        // the set-password dialog rather than an error callback.
        getPwdBindInfo(new FunctionalCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                if (result) {
                    StoreLog.d("Password has been set, go binding email.");
                    doBindEmail(activity, bindCallBack);
                } else {
                    StoreLog.d("Password has not been set, set password first.");
                    // The password step's own change values are dropped; on success the caller
                    // receives only the later email result, and a password failure ends the flow
                    // with that error.
                    setPassword(activity, new BindCallBack() {
                        @Override
                        public void onSuccess(String changeType, Map<String, Object> changeValues, String alterMsg) {
                            doBindEmail(activity, bindCallBack);
                        }

                        @Override
                        public void onError(FCStoreError error) {
                            bindCallBack.onError(error);
                        }
                    });

                }
            }
        });
    }

    /**
     * 绑定手机号
     */
    private void bindMobile(final Activity activity, final BindCallBack bindCallBack) {
        //1.创建Item
        AccountResult.Item mobileItem = new AccountResult.Item();
        mobileItem.setItemCode("phone");
        //2.创建ItemList
        ArrayList<AccountResult.Item> itemList = new ArrayList<>();
        itemList.add(mobileItem);
        //3.创建AccountResult
        AccountResult accountResult = new AccountResult();
        accountResult.setItemList(itemList);
        //4.弹窗触发修改手机号码流程
        logBindStart("mobile");
        // The dialog starts from a single-item AccountResult whose item code is "phone"; the
        // trailing true is passed through to the dialog unchanged.
        BindMobileDialog dialog = new BindMobileDialog(activity, accountResult, new AccountDialog.FunctionCallback() {
            @Override
            public void onComplete(AccountResult result) {
                // Success requires a non-null result whose first item has status 1. Anything else,
                // including an empty list, gives onError with a default FCStoreError, and no
                // success event is logged.
                if (result != null && result.getItemList() != null && result.getItemList().size() > 0 && result.getItemList().get(0).getStatus() == 1) {
                    logBindSuccess("mobile");
                    if (bindCallBack != null) {
                        bindCallBack.onSuccess("phone", null, null);
                    }
                } else {
                    if (bindCallBack != null) {
                        bindCallBack.onError(new FCStoreError());
                    }
                }
            }
        }, true);
        dialog.show();
    }

    //变成驼峰字符串
    private String camelCaseClassName(String original) {
        // Raises the first character by subtracting 32 when its code is 97 or more; for example
        // "facebook" gives "Facebook", while "Oauth" is unchanged because 'O' is 79. The input
        // must not be empty, and getLoginProvider rejects empty types before this runs.
        char[] c = original.toCharArray();
        if (c[0] >= 97) {
            c[0] -= 32;
        }
        return String.valueOf(c);
    }

    /**
     * 弹窗绑定邮箱
     */
    private void doBindEmail(Activity activity, final BindCallBack bindCallBack) {
        StoreLog.d("Bind email.");
        //1.创建Item
        AccountResult.Item emailItem = new AccountResult.Item();
        emailItem.setItemCode("email");
        //2.创建ItemList
        ArrayList<AccountResult.Item> itemList = new ArrayList<>();
        itemList.add(emailItem);
        //3.创建AccountResult
        AccountResult accountResult = new AccountResult();
        accountResult.setItemList(itemList);
        //4.弹窗触发修改邮箱流程
        logBindStart("email");
        // Same flow as the phone dialog but with item code "email"; success reports change type
        // "email" with null values and message.
        BindEmailDialog dialog = new BindEmailDialog(activity, accountResult, new AccountDialog.FunctionCallback() {
            @Override
            public void onComplete(AccountResult result) {
                if (result != null && result.getItemList() != null && result.getItemList().size() > 0 && result.getItemList().get(0).getStatus() == 1) {
                    logBindSuccess("email");
                    if (bindCallBack != null) {
                        bindCallBack.onSuccess("email", null, null);
                    }
                } else {
                    if (bindCallBack != null) {
                        bindCallBack.onError(new FCStoreError());
                    }
                }
            }
        }, true);
        dialog.show();
    }

    /**
     * The instance is created once, when the holder class is first initialised by the JVM on first
     * use.
     */
    public static LoginManager getInstance() {
        return MInstanceHolder.mInstance;
    }

    /**
     * 查询是否已设置密码
     */
    private void getPwdBindInfo(final FunctionalCallback<Boolean> loginTypeCallback) {
        // Fetches the account's bind list with no query parameters and reads the first entry whose
        // type is "pwd", ignoring case.
        String url = AuthApi.getBindInfoApi();
        HttpHelper httpHelper = HttpHelper.obtain();
        httpHelper.get(url, null, new IHttpCallBack() {
            @Override
            public void onSuccess(String res) {
                try {
                    List accountBindInfos = JsonUtil.toList(res, new TypeToken<ArrayList<AccountBindInfo>>() {
                    });

                    // A null list, a list without a "pwd" entry, or a parse exception all fall
                    // through to the FALSE callback below, so the callback is called exactly once.
                    if (accountBindInfos != null) {
                        // The raw list returned by JsonUtil is cast to the element type requested
                        // by the TypeToken above.
                        for (AccountBindInfo reBindInfo : (List<AccountBindInfo>) accountBindInfos) {
                            if ("pwd".equalsIgnoreCase(reBindInfo.getType())) {
                                loginTypeCallback.onComplete(reBindInfo.isBound());
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    StoreLog.e(e.getMessage());
                }
                loginTypeCallback.onComplete(Boolean.FALSE);
            }

            @Override
            public void onFailure(HttpError error) {
                StoreLog.e(error.getMessage());
                loginTypeCallback.onComplete(Boolean.FALSE);
            }
        });
    }

    /**
     * 初始化登陆插件
     */
    private LoginProvider initProvider(String loginType) {
        StoreLog.d("initProvider ## type: " + loginType);
        LoginProvider loginProvider;
        try {
            // huawei包的google登录使用oauth插件
            String providerType = loginType;
            // The cache key stays the requested type. On a package such as com.x.huawei, "google"
            // loads the "oauth" plugin but is stored under "google", so later "google" lookups
            // return that plugin.
            if (loginType.equals("google") && packageName.endsWith(".huawei")) {
                providerType = "oauth";
            }
            // For example "facebook" gives
            // com.bellefen.store.fcstore.auth.facebook.FacebookLoginProvider, and "Facebook" gives
            // the same class name because the package part is lowercased.
            String className = pkgPrefix + providerType.toLowerCase() + "." + camelCaseClassName(providerType) + pkgSuffix;
            StoreLog.d("LoginProvider class name: " + className);
            // Only the three reflection exceptions below are caught; a ClassCastException or a
            // runtime exception from onCreate reaches the caller.
            loginProvider = (LoginProvider) Class.forName(className).newInstance();
            // Receives whatever Activity init stored; this is null if init was never called.
            loginProvider.onCreate(mActivity);
            // Cached only after onCreate returns. A failed creation stores nothing, so each later
            // lookup for that type tries reflection again.
            mLoginProviderMap.put(loginType, loginProvider);
        } catch (ClassNotFoundException e) {
            StoreLog.e("LoginManager ## with: ClassNotFoundException: " + e);
            return null;
        } catch (IllegalAccessException e) {
            StoreLog.e("LoginManager ## with: IllegalAccessException: " + e);
            return null;
        } catch (InstantiationException e) {
            StoreLog.e("LoginManager ## with: InstantiationException: " + e);
            return null;
        }
        return loginProvider;
    }

    //打log,绑定开始
    private void logBindStart(String bindType) {
        // Logs a JSON payload of the bind type plus a fixed "outer" source; logBindSuccess sends
        // the same shape under the success event.
        HashMap<String, String> param = new HashMap<>();
        param.put("type", bindType);
        param.put("source", "outer");
        StoreEventLogger.logEvent(StoreLogEvent.D_ACCOUNT_LINK_INIT, new JSONObject(param).toString());
    }

    //绑定成功后打log
    private void logBindSuccess(String bindType) {
        HashMap<String, String> param = new HashMap<>();
        param.put("type", bindType);
        param.put("source", "outer");
        StoreEventLogger.logEvent(StoreLogEvent.D_ACCOUNT_LINK_SUCCESS, new JSONObject(param).toString());
    }

    /**
     * 设置密码
     */
    private void setPassword(final Activity activity, final BindCallBack bindCallBack) {
        //1.创建Item
        AccountResult.Item item = new AccountResult.Item();
        item.setItemCode("password");
        //2.创建ItemList
        ArrayList<AccountResult.Item> itemList = new ArrayList<>();
        itemList.add(item);
        //3.创建AccountResult
        AccountResult accountResult = new AccountResult();
        accountResult.setItemList(itemList);
        //4.弹窗触发修改密码流程
        logBindStart("pwd");
        // The dialog's item code is "password", while the event logs use "pwd" and success reports
        // change type "password".
        SetPasswordDialog dialog = new SetPasswordDialog(activity, accountResult, new AccountDialog.FunctionCallback() {
            @Override
            public void onComplete(AccountResult result) {
                if (result != null && result.getItemList() != null && result.getItemList().size() > 0 && result.getItemList().get(0).getStatus() == 1) {
                    logBindSuccess("pwd");
                    if (bindCallBack != null) {
                        bindCallBack.onSuccess("password", null, null);
                    }
                } else {
                    if (bindCallBack != null) {
                        bindCallBack.onError(new FCStoreError());
                    }
                }
            }
        }, true);
        dialog.show();
    }

    /**
     * Keyed by the type string exactly as requested, so "facebook" and "Facebook" produce two
     * separate instances. Entries are never removed, and every lifecycle method below visits all
     * of them.
     */
    private final HashMap<String, LoginProvider> mLoginProviderMap = new HashMap<>();

    private Activity mActivity;

    /**
     * Starts as "" so the huawei check in initProvider works before init; an empty name never ends
     * with ".huawei".
     */
    private String packageName = "";

    /**
     * 绑定账号
     */
    public void bind(final Activity activity, String accountType, BindCallBack callBack) {
        // A null callback only logs and returns, so nothing at all is reported to the caller.
        if (callBack == null) {
            StoreLog.e("BindCallBack can not be null reference，please set it");
            return;
        }

        // The built-in types are matched ignoring case, and "phone" and "mobile" both open the
        // mobile dialog. Any other type goes to a plugin looked up by its exact string.
        if ("phone".equalsIgnoreCase(accountType)
                || "mobile".equalsIgnoreCase(accountType)) {
            bindMobile(activity, callBack);
            return;
        }

        if ("email".equalsIgnoreCase(accountType)) {
            bindEmail(activity, callBack);
            return;
        }

        if ("pwd".equalsIgnoreCase(accountType)) {
            setPassword(activity, callBack);
            return;
        }

        LoginProvider loginProvider = getLoginProvider(accountType);
        if (loginProvider != null) {
            // Only the start event is logged for plugin binds; the plugin reports the result
            // itself.
            logBindStart(accountType);
            loginProvider.bind(activity, callBack);
        } else {
            callBack.onError(new FCStoreError(FCStoreError.DErrorType.PLUGIN_IS_NOT_FOUND));
        }
    }

    public void checkToken(String accountType, final CheckTokenCallBack callBack) {
        LoginProvider loginProvider = getLoginProvider(accountType);
        if (loginProvider == null) {
            // With no plugin for the type, the token is reported as valid. This includes a null or
            // empty type.
            callBack.onChecked(true);
        } else {
            loginProvider.checkToken(callBack);
        }
    }

    public void doExtras(String loginMethod, String action, final OnExtrasCallBack callBack) {
        StoreLog.d("LoginManager: doExtras() ## loginMethod: " + loginMethod + " $$$$$$ tag: " + action);
        LoginProvider loginProvider = getLoginProvider(loginMethod);
        if (loginProvider != null) {
            loginProvider.doExtras(action, callBack);
        } else {
            StoreLog.e("......当前" + loginMethod + "模块未加载......");
            // The caller's callback always runs: with status -2 and an error message in the
            // bundle, echoing back the login method and action it was given.
            Bundle bundle = new Bundle();
            bundle.putInt("status", -2);
            bundle.putString("errorMessage", "This login plugin is not found，please check it");

            callBack.onCallBack(loginMethod, action, bundle);
        }
    }

    //获取facebook好友列表
    public void getFriendsList(boolean isAll, OnGetFriends onGetFriends) {
        // Always uses the plugin registered under "facebook", creating it on first call; if it
        // cannot be created, a SYSTEM_ERROR is returned with null friends.
        LoginProvider loginProvider = getLoginProvider("facebook");

        if (loginProvider != null) {
            loginProvider.getFriendsList(isAll, onGetFriends);
        } else {
            FCCommonError error = new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "Facebook provider is null.");
            onGetFriends.onGetFriends(error, null);
        }
    }

    /**
     * 根据类型返回Provider
     */
    public LoginProvider getLoginProvider(String loginType) {
        StoreLog.d("LoginManager: getLoginProvider ## type: " + loginType);

        // A null or empty type returns null without touching the cache or logging a creation
        // attempt.
        if (TextUtils.isEmpty(loginType)) {
            return null;
        }

        LoginProvider loginProvider = mLoginProviderMap.get(loginType);
        if (loginProvider == null) {
            // Plugins are created lazily on first request and reused afterwards.
            loginProvider = initProvider(loginType);
        }
        return loginProvider;
    }

    /**
     * 初始化
     */
    public void init(Activity activity) {
        // Calling init again updates the Activity and package name for plugins created later;
        // plugins already cached keep the Activity they got in onCreate.
        mActivity = activity;
        if (mActivity != null) {
            packageName = mActivity.getPackageName();
        }
    }

    public boolean isInstalledApp(String accountType) {
        LoginProvider provider = getLoginProvider(accountType);
        // A plugin that cannot be loaded counts as not installed.
        if (provider == null) return false;
        return provider.isInstalledApp();
    }

    /**
     * 登陆
     */
    public void login(Activity activity, String loginType, LoginCallBack loginCallBack) {
        if (loginCallBack == null) {
            StoreLog.e("LoginCallBack can not be null reference，please set it");
            return;
        }
        StoreLog.d("LoginManager: login() ## type: " + loginType);
        LoginProvider loginProvider = getLoginProvider(loginType);
        if (loginProvider != null) {
            // Plugin creation happens inside getLoginProvider, so the first login for a type also
            // instantiates and initialises its plugin.
            loginProvider.login(activity, loginCallBack);
        } else {
            FCStoreError loginError = new FCStoreError(FCStoreError.DErrorType.PLUGIN_IS_NOT_FOUND);
            loginCallBack.onError(loginError);
        }
    }

    /**
     * 登出
     */
    public void logout(String loginType, LogoutCallBack logoutCallBack) {
        if (logoutCallBack == null) {
            StoreLog.e("LogoutCallBack can not be null reference，please set it");
            return;
        }
        StoreLog.d("LoginManager: logout() ## type: " + loginType);
        LoginProvider loginProvider = getLoginProvider(loginType);
        if (loginProvider != null) {
            // A type never used before is created here just to log out.
            loginProvider.logout(logoutCallBack);
        } else {
            FCStoreError logoutError = new FCStoreError(FCStoreError.DErrorType.PLUGIN_IS_NOT_FOUND);
            logoutCallBack.onError(logoutError);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every cached plugin receives every result, whichever one started the request.
        for (Map.Entry<String, LoginProvider> entry : mLoginProviderMap.entrySet()) {
            entry.getValue().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        for (Map.Entry<String, LoginProvider> entry : mLoginProviderMap.entrySet()) {
            // Plugins stay cached after onDestroy, so later lookups return the same destroyed
            // instances.
            entry.getValue().onDestroy();
        }
    }

    public void onPause() {
        for (Map.Entry<String, LoginProvider> entry : mLoginProviderMap.entrySet()) {
            entry.getValue().onPause();
        }
    }

    public void onRestart() {
        for (Map.Entry<String, LoginProvider> entry : mLoginProviderMap.entrySet()) {
            entry.getValue().onRestart();
        }
    }

    public void onResume() {
        for (Map.Entry<String, LoginProvider> entry : mLoginProviderMap.entrySet()) {
            entry.getValue().onResume();
        }
    }

    public void onStart() {
        for (Map.Entry<String, LoginProvider> entry : mLoginProviderMap.entrySet()) {
            entry.getValue().onStart();
        }
    }

    /**
     * Private, so instances come only from the holder.
     */
    private LoginManager() {
    }

    public static final class MInstanceHolder {
        /**
         * Built during class initialisation of the holder, which getInstance triggers.
         */
        static final LoginManager mInstance = new LoginManager();

        private MInstanceHolder() {
        }
    }

}
