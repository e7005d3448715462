/*
 * Callback contract that hands a single boolean outcome back to its caller.
 */
package com.bellefen.fcsdk.sdk.internal;

public interface BooleanResultCallback {
    void onResult(boolean result);
}
