/*
 * Outcome of a real-name check; passed is not set by the constructor and defaults to false.
 */
package com.bellefen.fcsdk.sdk.internal;

public final class RealNameResult {
    public boolean passed;
    public final int code;
    public final String message;

    public RealNameResult(String message, int code) {
        this.code = code;
        this.message = message;
    }
}
