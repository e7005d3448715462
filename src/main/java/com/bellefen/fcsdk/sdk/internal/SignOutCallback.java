/*
 * Only logs the server sign-out result: an error goes to ErrorLogger with a prefix, success goes
 * to FCLog, and the result string is never read.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;

public final class SignOutCallback implements FunctionalCallback2<FCSDKError, String> {

    @Override
    public final void onComplete(FCSDKError error, String result) {
        if (error != null) {
            ErrorLogger.log(error, "Sign out from server failed: ");
            return;
        }
        FCLog.i("Sign out from server succeeded.");
    }

}
