package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.FCLog;

/**
 * Logs an SDK error after the caller's prefix.
 */
public abstract class ErrorLogger {
    public static void log(FCSDKError error, String prefix) {
        FCLog.e(prefix + error);
    }
}
