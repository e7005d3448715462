/*
 * Clears local login state on logout, starts a scan-code login through LoginManager, and keeps a
 * static flag for inherit login. logout hides the menu bar and clears the current account, the
 * stored SSO token and login method, and the session access token before it decides whether a
 * provider logout is needed. This means local state is already cleared even when that provider
 * call fails.
 */
package com.obtarel.store.dstore.auth.utils;

import android.app.Activity;

import com.obtarel.http.okhttp.session.Session;
import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.common.callback.LogoutCallBack;
import com.obtarel.store.common.callback.OnLogoutListener;
import com.obtarel.store.common.utils.DStoreError;
import com.obtarel.store.common.utils.StoreLog;
import com.obtarel.store.dstore.auth.DenaAuthProvider;
import com.obtarel.store.dstore.auth.LoginManager;
import com.obtarel.store.dstore.menubar.MenuBarController;

public class AuthUtils {
    /**
     * Only stored and returned here; false until setInheritLoginEnabled is called.
     */
    private static boolean inheritLoginEnabled = false;

    public static void logout(String loginMethod, Activity context, final OnLogoutListener logoutListener) {
        MenuBarController.get().hide(context, true);
        DenaAuthProvider.mCurrentAccount = null;

        // Passing this Activity to SsoUtils.getInstance also makes it the Activity the singleton
        // uses for its saves.
        SsoUtils.getInstance(context).saveSsoToken(null);
        SsoUtils.getInstance(context).saveSsoLoginMethod(null);

        Session.getInstance().setStoreAccessToken(null);
        // Store-side login methods need no third-party logout
        if (loginMethod == null ||
                "sso".equals(loginMethod) ||
                "mobile".equals(loginMethod) ||
                "pwd".equals(loginMethod) ||
                "inherit".equals(loginMethod)
        ) {
            // For these methods the listener is called right away, before logout returns.
            if (logoutListener != null) {
                logoutListener.onLogout("logout success");
            }
        } else {
            // Any other method needs a provider logout. The listener gets the provider's response
            // on success, or "logout error" on failure.
            LoginManager.getInstance().logout(loginMethod, new LogoutCallBack() {
                @Override
                public void onSuccess(String response) {
                    StoreLog.e(response);
                    if (logoutListener != null) {
                        logoutListener.onLogout(response);
                    }
                }

                @Override
                public void onError(DStoreError dStoreError) {
                    StoreLog.e(dStoreError.toString());
                    if (logoutListener != null) {
                        logoutListener.onLogout("logout error");
                    }
                }
            });
        }

    }

    public static void scanCode(Activity activity) {
        // All three callbacks are empty, so the scan result is never passed back to the caller of
        // scanCode.
        LoginManager.getInstance().login(activity, "scanCode", new LoginCallBack() {
            @Override
            public void onSuccess(String loginMethod, String response) {
            }

            @Override
            public void onError(DStoreError dStoreError) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public static void setInheritLoginEnabled(boolean enabled) {
        inheritLoginEnabled = enabled;
    }

    public static boolean inheritLoginEnabled() {
        return inheritLoginEnabled;
    }
}
