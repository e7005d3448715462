/*
 * Result comes first and error second in this callback's type. On an error from the sign-in step,
 * the failure is re-wrapped as an InternalSDKError and the link callback is told at once, so no
 * verify request is sent. On success, the rest of the link continues asynchronously and this
 * object only starts it.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;

/**
 * Receives the store user token, then passes it with accountId to verify through
 * AccountLinkCallback.
 */
public final class LinkStoreAccountCallback implements FunctionalCallback2<String, FCCommonError> {

    public final SignInManager storeLinker;

    public final FCSDK.LinkAccountCallback callback;

    public final String accountId;

    public LinkStoreAccountCallback(SignInManager storeLinker, FCSDK.LinkAccountCallback callback, String accountId) {
        this.storeLinker = storeLinker;
        this.callback = callback;
        this.accountId = accountId;
    }

    @Override
    public void onComplete(String userToken, FCCommonError error) {
        if (error != null) {
            // The common error's code is looked up through FCSDKErrorCode.find, and the message
            // and inner error are carried over unchanged.
            FCSDKErrorCode errorCode = FCSDKErrorCode.find(error.errorCode.getErrorCode());
            InternalSDKError errorResult = new InternalSDKError(errorCode,
                    error.errorMessage, error.internalError);

            FCLog.e("Fetching store account failed: " + errorResult);

            callback.onComplete(errorResult);
            return;
        }

        FCLog.i("Linking store account.");

        // The token comes first and accountId second. The result continues in AccountLinkCallback,
        // built from this object.
        RequestDispatcher.getInstance().verify(userToken, accountId,
                new AccountLinkCallback(this));
    }
}
