/*
 * Turns the result of registering an account-transfer credential into a call on the public
 * RegisterAccountTransferCredentialCallback. The credential is kept from construction because the
 * response entity supplies only the id and expiry, and on success the two are joined into an
 * FCSDKAccountTransfer.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKAccountTransfer;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.AccountTransferRegisterResponseEntity;

public final class AccountTransferCallback implements FunctionalCallback2 {
    public final FCSDK.RegisterAccountTransferCredentialCallback callback;
    public final String credential;

    public AccountTransferCallback(FCSDK.RegisterAccountTransferCredentialCallback callback, String credential) {
        this.callback = callback;
        this.credential = credential;
    }

    @Override
    public final void onComplete(Object taskErr, Object taskResult) {
        FCSDKError error = (FCSDKError) taskErr;
        AccountTransferRegisterResponseEntity result = (AccountTransferRegisterResponseEntity) taskResult;
        if (error != null) {
            ErrorLogger.log(error, "Register account transfer credential failed: ");
            // On failure the caller gets the error, no transfer, and 0 in place of an expiry.
            callback.onComplete(error, null, 0L);
            return;
        }

        FCLog.i("Register account transfer credential succeeded.");
        // A null error is taken to mean the response entity is non-null.
        FCSDKAccountTransfer accountTransfer = new FCSDKAccountTransfer(result.getId(), credential);
        callback.onComplete(null, accountTransfer, result.getExpiresAt());
    }
}
