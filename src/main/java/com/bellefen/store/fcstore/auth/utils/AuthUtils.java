/*
 * Hides the menu bar, clears the locally kept account, SSO token, SSO login method and store
 * access token, and then reports logout to an optional listener. Only login methods outside a
 * built-in set go through LoginManager for a remote logout. The class also holds two process-wide
 * feature flags that callers set and read through static accessors.
 */
package com.bellefen.store.fcstore.auth.utils;

import android.app.Activity;

import com.bellefen.http.okhttp.session.Session;
import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.callback.LogoutCallBack;
import com.bellefen.store.common.callback.OnLogoutListener;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.store.fcstore.auth.FCAuthProvider;
import com.bellefen.store.fcstore.auth.LoginManager;
import com.bellefen.store.fcstore.menubar.MenuBarController;

public class AuthUtils {

    /**
     * Static, so one value is shared by every caller for the life of the process; it stays false
     * until setInheritLoginEnabled is called.
     */
    private static boolean inheritLoginEnabled = false;

    private static boolean mobileLoginEnabled = false;

    public static boolean inheritLoginEnabled() {
        return inheritLoginEnabled;
    }

    public static boolean isMobileLoginEnabled() {
        return mobileLoginEnabled;
    }

    /**
     * Local state is cleared before any callback, so the listener sees a logged-out state either
     * way. For example, "wechat" goes to LoginManager and the listener gets the method string on
     * success or "logout error" on failure, while "pwd" or a null method reports "logout success"
     * at once.
     */
    public static void logout(final String loginMethod, final Activity activity, final OnLogoutListener logoutListener) {
        // hide menu bar
        MenuBarController.get().hide(activity, true);
        // clean account info
        FCAuthProvider.mCurrentAccount = null;
        // getInstance(activity) also makes this activity the one the SsoUtils singleton keeps, so
        // both saves write through this activity.
        SsoUtils.getInstance(activity).saveSsoToken(null);
        SsoUtils.getInstance(activity).saveSsoLoginMethod(null);
        Session.getInstance().setStoreAccessToken(null);
        // logout result callback

        if (loginMethod != null
                && !"sso".equals(loginMethod)
                && !"mobile".equals(loginMethod)
                && !"pwd".equals(loginMethod)
                && !"inherit".equals(loginMethod)
                && !"mobileAuth".equals(loginMethod)
				) {
            LoginManager.getInstance().logout(loginMethod, new LogoutCallBack() {
                @Override
                public void onSuccess(String loginMethod) {
                    StoreLog.e(loginMethod);
                    if (logoutListener != null) {
						logoutListener.onLogout(loginMethod);
                    }
                }

                @Override
                public void onError(FCStoreError error) {
                    StoreLog.e(error.toString());
                    if (logoutListener != null) {
						logoutListener.onLogout("logout error");
                    }
                }
            });
        } else {
            if (logoutListener != null) {
				logoutListener.onLogout("logout success");
            }
        }
    }

    public static void scanCode(Activity activity) {
        LoginManager.getInstance().login(activity, "scanCode", new LoginCallBack() {
            @Override
            public void onSuccess(String loginToken, String loginMethod) {

            }

            @Override
            public void onError(FCStoreError error) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    public static void setInheritLoginEnabled(boolean enabled) {
        inheritLoginEnabled = enabled;
    }

    public static void setMobileLoginEnabled(boolean enabled) {
        mobileLoginEnabled = enabled;
    }
}
