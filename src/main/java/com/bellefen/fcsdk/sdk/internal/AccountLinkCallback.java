/*
 * Handles the result of a store-account link request. It casts the result to an FCSDKError, lets
 * SignInManager.mapBlacklistError rewrite it using the owner's storeLinker, logs success when the
 * mapped error is null and logs the failure otherwise, then passes the mapped value to the owner's
 * callback.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;

public final class AccountLinkCallback implements FunctionalCallback {
    
    public final LinkStoreAccountCallback owner;
    
    public AccountLinkCallback(LinkStoreAccountCallback owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onComplete(Object object) {
        FCSDKError error = (FCSDKError) object;
        FCSDKError outResult = SignInManager.mapBlacklistError(owner.storeLinker, error);
        if (outResult == null) {
            FCLog.i("The store account has been linked to the user.");
        } else {
            ErrorLogger.log(outResult, "Linking account failed: ");
        }
        owner.callback.onComplete(outResult);
    }
}
