package com.bellefen.store.common.utils;

import android.util.Log;

/**
 * Log of the store module, under one tag.
 */
public class StoreLog {
    private static final String TAG = "FCStore";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
