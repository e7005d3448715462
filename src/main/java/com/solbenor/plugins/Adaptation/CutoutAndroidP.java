package com.solbenor.plugins.Adaptation;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Android P and later: the platform's DisplayCutout, as safe insets of the window. Before the
 * window is attached there are no insets, and the rect stays empty.
 */
public class CutoutAndroidP implements ICutout {

    @Override
    public CutoutRect GetCutoutSize(Activity usingActivity) {
        CutoutRect cutoutRect = new CutoutRect();
        if (usingActivity == null) {
            return cutoutRect;
        }
        WindowInsets insets = usingActivity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout != null) {
            cutoutRect.isCutout = 1;
            cutoutRect.top = cutout.getSafeInsetTop();
            cutoutRect.bottom = cutout.getSafeInsetBottom();
            cutoutRect.left = cutout.getSafeInsetLeft();
            cutoutRect.right = cutout.getSafeInsetRight();
        }
        return cutoutRect;
    }
}
