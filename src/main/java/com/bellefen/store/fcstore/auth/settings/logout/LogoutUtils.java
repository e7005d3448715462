/*
 * Logs the request, then builds a LogoutDialog for the given Activity with the listener passed
 * through unchanged, and shows it.
 */
package com.bellefen.store.fcstore.auth.settings.logout;

import android.app.Activity;

import com.bellefen.store.common.utils.StoreLog;

public class LogoutUtils {

    public static void showLogoutDialog(final Activity ctx, LogoutDialog.OnLogoutListener onLogoutListener) {
        StoreLog.d("showLogoutDialog");

        LogoutDialog logoutDialog = new LogoutDialog(ctx, onLogoutListener);
        logoutDialog.show();
    }

}
