/*
 * Saves and reads the user's age answer as a single int in private SharedPreferences, so the
 * answer survives app restarts.
 */
package com.bellefen.fcsdk.sdk.common.utils;

import android.content.Context;

/**
 * Remembers the user's answer to the age question on this device.
 */
public class UnderageHelper {

    public static final int UNDERAGE_STATUS_UNKNOWN = -1;
    public static final int UNDERAGE_STATUS_ADULT = 0;
    public static final int UNDERAGE_STATUS_UNDERAGE = 1;

    private static final String PREFS_NAME = "fc_underage";
    private static final String KEY_STATUS = "UnderageStatus";

    public static int getUnderageStatus(Context context) {
        // Returns UNDERAGE_STATUS_UNKNOWN until saveUnderageStatus has run once on this device.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_STATUS, UNDERAGE_STATUS_UNKNOWN);
    }

    public static void saveUnderageStatus(Context context, boolean underage) {
        // apply() writes to disk in the background, but a read right after already sees the new
        // value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(KEY_STATUS, underage ? UNDERAGE_STATUS_UNDERAGE : UNDERAGE_STATUS_ADULT)
                .apply();
    }
}
