/*
 * Reports a cutout when the package manager advertises a vendor screen feature, and then takes the
 * fixed top inset of 80 from getCutoutSize. Without the feature, or with a null activity, the
 * result has isCutout 0 and CutoutRect's default top.
 */
package com.solbenor.plugins.Adaptation;

import android.app.Activity;
import android.content.pm.PackageManager;

public class CutoutOPPO implements ICutout {

    private String LogTag = "--------------OPPO--------------";

    private CutoutRect getCutoutSize(Activity usingActivity){
        CutoutRect result = new CutoutRect();
        if(usingActivity != null)
        {
            usingActivity.getResources().getDisplayMetrics();
            result.top = 80;
        }
        return result;
    }


    /**
     * oppo是否为刘海屏手机
     * @param usingActivity
     * @return
     */
    private boolean hasNotchInScreen(Activity usingActivity){
        // A null activity counts as no notch, so GetCutoutSize never reaches getCutoutSize with a
        // null activity.
        if(usingActivity == null)return false;
        PackageManager packageManager = usingActivity.getPackageManager();
        boolean ret = packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        return ret;
    }

    /**
     * oppo刘海屏手机获取刘海尺寸
     * @param usingActivity
     * @return
     */
    @Override
    public CutoutRect GetCutoutSize(Activity usingActivity) {
        CutoutRect cutoutRect = new CutoutRect();
        cutoutRect.isCutout = 0;
        if(hasNotchInScreen(usingActivity)) {
            cutoutRect.isCutout = 1;
            CutoutRect result = getCutoutSize(usingActivity);
            cutoutRect.top = result.top;
        }
        return  cutoutRect;
    }
}
