/*
 * Reports a cutout when the system property ro.miui.notch reads "1" and the global setting
 * force_black is 0. In that case the top inset is the status bar height, not the notch height. The
 * three size getters look up framework dimen resources by name and cache the pixel size in
 * instance fields, so each instance repeats a lookup only until it finds a positive value.
 */
package com.solbenor.plugins.Adaptation;

import android.app.Activity;
import android.provider.Settings;

/**
 小米刘海屏适配类
 */
public class CutoutXIAOMI implements ICutout{
    private String LogTag = "--------------XIAOMI--------------";

    private int cutoutWidth;
    private int cutoutHeight;
    private int statusBarHeight;
    /**
     * 获取刘海高度
     * @param usingActivity
     * @return
     */
    private int getCutoutHeight(Activity usingActivity){
        // Zero doubles as "not loaded yet", so a missing resource or one that resolves to 0 is
        // looked up again on every call.
        if (cutoutHeight > 0) {
            return cutoutHeight;
        }
        if(usingActivity != null){
            int resourceId = usingActivity.getResources().getIdentifier("notch_height", "dimen", "android");
            // getIdentifier returns 0 when no resource has that name, so this check skips the read
            // instead of failing.
            if (resourceId > 0) {
                cutoutHeight = usingActivity.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return cutoutHeight;
    }
    /**
     * 获取刘海宽度
     * @param usingActivity
     * @return
     */
    private int getCutoutWidth(Activity usingActivity){
        if (cutoutWidth > 0) {
            return cutoutWidth;
        }
        if(usingActivity != null){
            int resourceId = usingActivity.getResources().getIdentifier("notch_width", "dimen", "android");
            if (resourceId > 0) {
                cutoutWidth = usingActivity.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return cutoutWidth;
    }
    /**
     * 获取状态栏高度
     * @param usingActivity
     * @return
     */
    private int getStatusBarHeight(Activity usingActivity){
        if (statusBarHeight > 0) {
            return statusBarHeight;
        }
        if(usingActivity != null){
            int resourceId = usingActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = usingActivity.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    /**
     * 小米是否为刘海屏手机
     * @return
     */
    private boolean hasNotchInScreen(){
        //ro.miui.notch 为 1 表示刘海屏
        String result = SystemProperties.getSingle().get("ro.miui.notch");
        // Comparing from the literal side avoids a NullPointerException on null;
        // SystemProperties.get returns an empty string on failure, which also compares false.
        return "1".equals(result);
    }

    /**
     * 小米刘海屏手机获取刘海尺寸
     * @param usingActivity
     * @return
     */
    @Override
    public CutoutRect GetCutoutSize(Activity usingActivity) {
        CutoutRect result = new CutoutRect();
        result.isCutout = 0;
        // The && short-circuits, so the setting is read only on a notched device; usingActivity
        // must be non-null there, and a missing setting defaults to 0.
        if(hasNotchInScreen() && Settings.Global.getInt(usingActivity.getContentResolver(),"force_black",0) == 0){
            result.isCutout = 1;
            result.top = getStatusBarHeight(usingActivity);
        }
        return result;
    }

}
