/*
 * Callback that reports a DialogHandle together with an account ID string.
 */
package com.bellefen.fcsdk.sdk.internal;

public interface ResultCallback {
    void onResult(DialogHandle dialog, String accountID);
}
