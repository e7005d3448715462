/*
 * Routes login, logout, bind and other requests by a login-type string to LoginProvider plugins,
 * which are created on demand by reflection and cached per type. The single instance comes from a
 * holder class, and init must supply the activity that each new provider's onCreate receives.
 * getLoginProvider is the shared entry point: it returns the cached provider or builds one from
 * the type name. Every request path goes through it, so queries such as isInstalledApp or
 * checkToken may create a provider as a side effect. Lifecycle and activity-result events go to
 * the providers created so far.
 */
package com.obtarel.store.dstore.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obtarel.store.common.callback.BindCallBack;
import com.obtarel.store.common.callback.CheckTokenCallBack;
import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.common.callback.LogoutCallBack;
import com.obtarel.store.common.callback.OnExtrasCallBack;
import com.obtarel.store.common.callback.OnGetFriends;
import com.obtarel.store.common.interfaces.LoginProvider;
import com.obtarel.store.common.utils.DStoreError;
import com.obtarel.store.common.utils.StoreLog;
import com.obtarel.store.dstore.auth.model.AccountResult;
import com.obtarel.store.dstore.auth.settings.AccountDialog;
import com.obtarel.store.dstore.auth.settings.email.BindEmailDialog;
import com.obtarel.store.dstore.auth.settings.mobile.BindMobileDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginManager {
    /**
     * Set by init and passed to onCreate of providers created afterwards, so a provider created
     * before init gets null.
     */
    private Activity mActivity;
    /**
     * Keyed by the type string exactly as passed in, so "Google" and "google" give two instances
     * of the same class.
     */
    private final HashMap<String, LoginProvider> mLoginProviderMap = new HashMap<>();
    private static final String pkgPrefix = "com.obtarel.store.dstore.auth.";
    private static final String pkgSuffix = "LoginProvider";

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        // The holder class is initialized on first access, which creates the instance lazily and
        // only once.
        return MInstanceHolder.mInstance;
    }

    public void init(Activity activity) {
        this.mActivity = activity;
    }

    private LoginProvider initProvider(String type) {
        StoreLog.d("initProvider ## type: " + type);
        try {
            // e.g. "google" -> com.obtarel.store.dstore.auth.google.GoogleLoginProvider
            String classFullName = pkgPrefix + type.toLowerCase() + "." + camelCaseClassName(type) + pkgSuffix;
            StoreLog.d("LoginProvider class name: " + classFullName);
            // newInstance needs a public no-argument constructor. A failed cast or an exception
            // from onCreate is not caught here and reaches the caller.
            LoginProvider loginProvider = (LoginProvider) Class.forName(classFullName).newInstance();
            loginProvider.onCreate(mActivity);
            // The provider is cached only after onCreate returns. Failed creations are not cached,
            // so the next request for that type tries the load again.
            mLoginProviderMap.put(type, loginProvider);
            return loginProvider;
        } catch (ClassNotFoundException e) {
            StoreLog.e("LoginManager ## with: ClassNotFoundException: " + e);
        } catch (IllegalAccessException e) {
            StoreLog.e("LoginManager ## with: IllegalAccessException: " + e);
        } catch (InstantiationException e) {
            StoreLog.e("LoginManager ## with: InstantiationException: " + e);
        }
        return null;
    }

    private String camelCaseClassName(String className) {
        char[] cs = className.toCharArray();
        // A first char at or above 'a' (97) is shifted down by 32, which turns an ASCII lowercase
        // letter into uppercase, so "google" becomes "Google" and an uppercase first letter is
        // kept. An empty string would fail here, and getLoginProvider rules that out by rejecting
        // empty types.
        if (cs[0] >= 97) {
            cs[0] -= 32;
        }
        return String.valueOf(cs);
    }

    public LoginProvider getLoginProvider(String type) {
        StoreLog.d("LoginManager: getLoginProvider ## type: " + type);
        // Null or empty types return null without a lookup.
        if (!TextUtils.isEmpty(type)) {
            LoginProvider loginProvider = mLoginProviderMap.get(type);
            if (loginProvider == null)
                loginProvider = initProvider(type);
            return loginProvider;
        } else {
            return null;
        }
    }


    public void login(Activity activity, String type, LoginCallBack callBack) {
        if (callBack == null) {
            StoreLog.e("LoginCallBack can not be null reference，please set it");
            return;
        }
        StoreLog.d("LoginManager: login() ## type: " + type);
        // A missing provider is reported through onError as PLUGIN_IS_NOT_FOUND instead of by a
        // return value.
        LoginProvider loginProvider = getLoginProvider(type);
        if (loginProvider != null)
            loginProvider.login(activity, callBack);
        else
            callBack.onError(new DStoreError(DStoreError.DErrorType.PLUGIN_IS_NOT_FOUND));
    }

    public void logout(String type, LogoutCallBack callBack) {
        if (callBack == null) {
            StoreLog.e("LogoutCallBack can not be null reference，please set it");
            return;
        }
        StoreLog.d("LoginManager: logout() ## type: " + type);
        LoginProvider loginProvider = getLoginProvider(type);
        if (loginProvider != null)
            loginProvider.logout(callBack);
        else
            callBack.onError(new DStoreError(DStoreError.DErrorType.PLUGIN_IS_NOT_FOUND));
    }

    public void bind(Activity activity, String type, BindCallBack bindCallBack) {
        if (bindCallBack == null) {
            StoreLog.e("BindCallBack can not be null reference，please set it");
            return;
        }
        // Mobile, phone and email are matched case-insensitively and handled by local dialogs, not
        // by a provider plugin. Any other type goes to its provider's bind.
        if ("mobile".equalsIgnoreCase(type) || "phone".equalsIgnoreCase(type)) {
            bindMobile(activity, type, bindCallBack);
            return;
        } else if ("email".equalsIgnoreCase(type)) {
            bindEmail(activity, type, bindCallBack);
            return;
        }
        LoginProvider loginProvider = getLoginProvider(type);
        if (loginProvider != null)
            loginProvider.bind(activity, bindCallBack);
        else
            bindCallBack.onError(new DStoreError(DStoreError.DErrorType.PLUGIN_IS_NOT_FOUND));
    }

    private void bindMobile(Activity activity, final String type, final BindCallBack callBack) {
        // The dialog receives one item whose code is the requested type, such as "phone".
        AccountResult.Item item = new AccountResult.Item();
        item.setItemCode(type);

        List<AccountResult.Item> itemList = new ArrayList<>();
        itemList.add(item);

        AccountResult accountResult = new AccountResult();
        accountResult.setItemList(itemList);

        BindMobileDialog dialog = new BindMobileDialog(activity, accountResult,
                new AccountDialog.FunctionCallback() {
                    @Override
                    public void onComplete(AccountResult baseData) {
                        if (callBack == null) {
                            return;
                        }
                        // Success needs a non-empty item list whose first item has status 1.
                        // Anything else, including a null result, goes to onError with a default
                        // DStoreError.
                        if (baseData == null || baseData.getItemList() == null || baseData.getItemList().size() <= 0
                                || baseData.getItemList().get(0).getStatus() != 1) {
                            callBack.onError(new DStoreError());
                        } else {
                            // Only the type is reported, and the other two values are null on this
                            // path.
                            callBack.onSuccess(type, null, null);
                        }
                    }
                }, true);
        dialog.show();
    }

    private void bindEmail(Activity activity, final String type, final BindCallBack callBack) {
        // Same flow as bindMobile but with the email dialog, and the outcome is judged by the same
        // status-1 rule.
        AccountResult.Item item = new AccountResult.Item();
        item.setItemCode(type);

        List<AccountResult.Item> itemList = new ArrayList<>();
        itemList.add(item);

        AccountResult accountResult = new AccountResult();
        accountResult.setItemList(itemList);

        BindEmailDialog dialog = new BindEmailDialog(activity, accountResult,
                new AccountDialog.FunctionCallback() {
                    @Override
                    public void onComplete(AccountResult baseData) {
                        if (callBack == null) {
                            return;
                        }
                        if (baseData == null || baseData.getItemList() == null || baseData.getItemList().size() <= 0
                                || baseData.getItemList().get(0).getStatus() != 1) {
                            callBack.onError(new DStoreError());
                        } else {
                            callBack.onSuccess(type, null, null);
                        }
                    }
                }, true);
        dialog.show();
    }

    public void onStart() {
        // Only providers already created through getLoginProvider receive lifecycle events, so a
        // type first requested later misses the earlier ones.
        for (Map.Entry<String, LoginProvider> entry : mLoginProviderMap.entrySet()) {
            LoginProvider loginProvider = entry.getValue();
            loginProvider.onStart();
        }
    }

    public void onRestart() {
        for (Map.Entry<String, LoginProvider> entry : mLoginProviderMap.entrySet()) {
            LoginProvider loginProvider = entry.getValue();
            loginProvider.onRestart();
        }
    }

    public void onResume() {
        for (Map.Entry<String, LoginProvider> entry : mLoginProviderMap.entrySet()) {
            LoginProvider loginProvider = entry.getValue();
            loginProvider.onResume();
        }
    }

    public void onPause() {
        for (Map.Entry<String, LoginProvider> entry : mLoginProviderMap.entrySet()) {
            LoginProvider loginProvider = entry.getValue();
            loginProvider.onPause();
        }
    }

    public void onDestroy() {
        for (Map.Entry<String, LoginProvider> entry : mLoginProviderMap.entrySet()) {
            LoginProvider loginProvider = entry.getValue();
            loginProvider.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Each cached provider sees every result and must ignore request codes that are not its
        // own.
        for (Map.Entry<String, LoginProvider> entry : mLoginProviderMap.entrySet()) {
            LoginProvider loginProvider = entry.getValue();
            loginProvider.onActivityResult(requestCode, resultCode, result);
        }
    }

    public void doExtras(String loginMethod, String tag, OnExtrasCallBack extrasCallBack) {
        StoreLog.d("LoginManager: doExtras() ## loginMethod: " + loginMethod + " $$$$$$ tag: " + tag);
        LoginProvider provider = getLoginProvider(loginMethod);
        if (provider != null) {
            provider.doExtras(tag, extrasCallBack);
        } else {
            // When no provider loads, the callback still runs, with a Bundle holding status -2 and
            // an errorMessage.
            StoreLog.e("......当前" + loginMethod + "模块未加载......");
            Bundle extras = new Bundle();
            extras.putInt("status", -2);
            extras.putString("errorMessage", "This login plugin is not found，please check it");
            extrasCallBack.onCallBack(loginMethod, tag, extras);
        }
    }

    public boolean isInstalledApp(String loginMethod) {
        LoginProvider provider = getLoginProvider(loginMethod);
        if (provider == null) {
            return false;
        } else {
            return provider.isInstalledApp();
        }
    }

    public void getFriendsList(OnGetFriends getFriends) {
        // Friends come only from the "facebook" provider, and without it the callback gets null.
        LoginProvider provider = getLoginProvider("facebook");
        if (provider != null) {
            provider.getFriendsList(getFriends);
        } else {
            getFriends.onGetFriends(null);
        }
    }

    public void checkToken(String loginMethod, CheckTokenCallBack checkTokenCallBack) {
        LoginProvider loginProvider = getLoginProvider(loginMethod);
        if (loginProvider == null) {
            // A type with no loadable provider is reported as checked with true.
            checkTokenCallBack.onChecked(true);
        } else {
            loginProvider.checkToken(checkTokenCallBack);
        }
    }

    private static final class MInstanceHolder {
        static final LoginManager mInstance = new LoginManager();
    }
}
