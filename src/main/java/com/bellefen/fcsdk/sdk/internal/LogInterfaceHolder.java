/*
 * Holds one mutable LogInterface reference for sharing between callers.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.common.domain.interfaces.LogInterface;

public final class LogInterfaceHolder {
    public LogInterface logInterface;
}
