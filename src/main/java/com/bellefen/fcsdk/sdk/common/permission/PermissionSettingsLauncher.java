package com.bellefen.fcsdk.sdk.common.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.bellefen.fcsdk.sdk.common.FCLog;

/**
 * Opens the app's own page in the system settings, where a permission denied for good can be
 * granted.
 */
class PermissionSettingsLauncher {

    private static final PermissionSettingsLauncher INSTANCE = new PermissionSettingsLauncher();

    static PermissionSettingsLauncher getInstance() {
        return INSTANCE;
    }

    void launchPermissionSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            FCLog.e("Failed to open the permission settings: " + e.getMessage());
        }
    }
}
