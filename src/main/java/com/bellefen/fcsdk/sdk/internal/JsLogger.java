/*
 * Writes a label and a value as a single debug log line.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.common.FCLog;

public abstract class JsLogger {
    public static void log(String label, String value) {
        FCLog.d(label + value);
    }
}
