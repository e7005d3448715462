/*
 * Logs an exception's message at error level after the prefix already in the builder.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.common.FCLog;

public abstract class ErrorLogger2 {

    public static void logError(Exception e, StringBuilder sb) {
        sb.append(e.getMessage());
        FCLog.e(sb.toString());
    }
}
