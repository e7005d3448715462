package com.bellefen.store.common.utils;

import com.bellefen.fcsdk.sdk.common.FCLog;

/**
 * Log of the store module: the SDK's log, so it follows the same switch and reaches the same file.
 */
public class StoreLog {

    public static void d(String msg) {
        FCLog.d(msg);
    }

    public static void i(String msg) {
        FCLog.i(msg);
    }

    public static void e(String msg) {
        FCLog.e(msg);
    }

    public static void e(String msg, Throwable tr) {
        FCLog.e(msg, tr);
    }
}
