/*
 * Checks whether two fixed apps are installed by looking up their package names.
 */
package com.bellefen.store.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the apps some login methods hand over to are installed.
 */
public class ApkUtils {
    /**
     * The package names that the two public checks look up.
     */
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static boolean isWechatInstalled(Context context) {
        return isInstalled(context, WECHAT_PACKAGE);
    }

    public static boolean isQQInstalled(Context context) {
        return isInstalled(context, QQ_PACKAGE);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a missing package, which turns into false;
     * flags 0 asks for no extra details.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
