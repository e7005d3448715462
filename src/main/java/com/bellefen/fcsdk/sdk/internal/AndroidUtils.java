/*
 * Stateless static helpers: a notification icon lookup, month lengths, PendingIntent flags and a
 * GMT+8 time on the current day.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Build;

import com.bellefen.fcsdk.sdk.common.utils.AppUtil;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class AndroidUtils {
    public static int getNotificationIcon(Activity activity) {
        // A positive fcsdk_local_notification_icon meta-data value is used; a missing one reads as
        // 0, and any value not above 0 falls back to the app icon.
        int iconId = AppUtil.getMetaDataInteger(activity, "fcsdk_local_notification_icon", 0);
        return iconId > 0 ? iconId : activity.getApplicationInfo().icon;
    }

    public static int getDaysInMonth(int year, int month) {
        int result;
        // Month is 1-based and not range-checked. The Gregorian leap rule gives year 100 28 days
        // and year 400 29. Up to July, odd months have 31 days; from August, even months do, so 8
        // gives 31 and 9 gives 30.
        if (month == 2) {
            boolean leap = year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
            result = leap ? 29 : 28;
            return result;
        } else if (month <= 7) {
            result = month % 2 == 0 ? 30 : 31;
            return result;
        } else {
            result = month % 2 == 0 ? 31 : 30;
            return result;
        }

    }

    public static int getPendingIntentFlags() {
        // API level 31 and above require a PendingIntent to state its mutability, so FLAG_MUTABLE
        // is added only there.
        return Build.VERSION.SDK_INT >= 31
                ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE
                : PendingIntent.FLAG_CANCEL_CURRENT;
    }

    /**
     * Returns today in GMT+8 at hour:minute with seconds zeroed. The zone is set before the time
     * so the fields are computed in GMT+8. The result may lie in the past.
     */
    public static Calendar getGmt8Calendar(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

}
