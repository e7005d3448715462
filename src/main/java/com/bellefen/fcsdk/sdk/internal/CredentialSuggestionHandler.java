/*
 * Adapts the internal credential-suggestion result to the public CredentialSuggestionCallback by
 * turning the fetched entity into an FCSDKAccountTransfer that holds its id and password.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKAccountTransfer;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.AccountTransferCredentialSuggestionEntity;

public final class CredentialSuggestionHandler implements FunctionalCallback2<FCSDKError, AccountTransferCredentialSuggestionEntity> {
    public final FCSDK.CredentialSuggestionCallback callback;
    public CredentialSuggestionHandler(FCSDK.CredentialSuggestionCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onComplete(FCSDKError error, AccountTransferCredentialSuggestionEntity result) {
        // On error the caller gets the error and a null transfer, so it must check the error
        // before using the result.
        if (null != error) {
            ErrorLogger.log(error, "Fetching account transfer credential failed: ");
            callback.onComplete(error, null);
        } else {
            FCLog.i("Account transfer credential fetched.");

            // Only the id and password are carried over from the entity.
            FCSDKAccountTransfer transfer = new FCSDKAccountTransfer(result.getId(), result.getPassword());
            callback.onComplete(null, transfer);
        }
    }
}
