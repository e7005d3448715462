/*
 * Adapts a common share result to the public share callback: an error is rebuilt as an
 * InternalSDKError with its code mapped through FCSDKErrorCode.find, and success passes the result
 * string on with a null error.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;

public final class ShareResultCallbackAdapter implements FunctionalCallback2 {
    public final FCSDK.ShareResultCallback callback;

    public ShareResultCallbackAdapter(FCSDK.ShareResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onComplete(Object err, Object result) {
        FCCommonError error = (FCCommonError) err;
        String str = (String) result;
        if (error != null) {
            // The internal error is carried over so the caller still sees the underlying cause.
            InternalSDKError shareError = new InternalSDKError(
                    FCSDKErrorCode.find(error.errorCode.getErrorCode()),
                    error.errorMessage,
                    error.internalError);
            FCLog.e("Share failed: " + shareError);
            callback.onComplete(shareError, null);
        } else {
            JsLogger.log("Share success: ", str);
            callback.onComplete(null, str);
        }
    }
}
