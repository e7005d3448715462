/*
 * Callback with a single method that receives a RealNameResult.
 */
package com.bellefen.fcsdk.sdk.internal;

public interface ResultListener {
    void onResult(RealNameResult result);
}
