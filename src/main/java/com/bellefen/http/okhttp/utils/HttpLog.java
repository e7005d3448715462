/*
 * Wraps android.util.Log debug and verbose output behind one switch that init sets and that starts
 * off.
 */
package com.bellefen.http.okhttp.utils;

import android.util.Log;

/**
 * Log of the HTTP layer; silent until init(true).
 */
public class HttpLog {

    /**
     * Volatile so a switch flipped on one thread is seen by every logging thread.
     */
    private static volatile boolean logEnable;

    public static void init(boolean enable) {
        logEnable = enable;
    }

    public static void d(String tag, String msg) {
        if (logEnable) {
            Log.d(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (logEnable) {
            Log.v(tag, msg);
        }
    }
}
