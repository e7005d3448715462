/*
 * Bridges a generic two-argument completion to the typed account-bind-info callback, turning
 * either a JSON payload or a common error into the SDK's public result shape.
 */
package com.bellefen.fcsdk.sdk;

import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;
import com.bellefen.fcsdk.sdk.internal.InternalSDKError;

import java.util.ArrayList;
import java.util.List;

public final class AccountBindInfoAdapter implements FunctionalCallback2 {

    public final FCSDK.GetAccountBindInfoCallback callback;

    public AccountBindInfoAdapter(FCSDK.GetAccountBindInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onComplete(Object errorObj, Object jsonObj) {
        // errorObj must be null or an FCCommonError, and jsonObj null or a String; any other type
        // throws ClassCastException.
        FCCommonError fcError = (FCCommonError) errorObj;
        String json = (String) jsonObj;

        if (fcError == null) {
            List accounts = JsonUtil.toList(json, new AccountBindInfoListType());
            // A null parse result is replaced by an empty list, so the caller gets a non-null list
            // whenever there is no error.
            callback.onComplete(null, accounts == null ? new ArrayList<>() : accounts);
        } else {
            // The common error's numeric code is looked up in FCSDKErrorCode; the message and
            // inner error are carried over unchanged.
            FCSDKErrorCode errorCode = FCSDKErrorCode.find(fcError.errorCode.getErrorCode());
            InternalSDKError error = new InternalSDKError(errorCode, fcError.errorMessage, fcError.internalError);
            callback.onComplete(error, null);
        }
    }
}
