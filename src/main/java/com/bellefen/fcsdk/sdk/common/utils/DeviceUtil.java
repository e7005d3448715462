/*
 * Small display helpers: dp-to-pixel conversion and a right-to-left check on the default locale.
 */
package com.bellefen.fcsdk.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class DeviceUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Whether the current locale writes right to left.
     */
    public static boolean isRTL() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
