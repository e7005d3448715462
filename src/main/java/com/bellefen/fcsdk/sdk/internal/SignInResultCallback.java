/*
 * Completes one step of a sign-in driven by the parent StoreIdTokenCallback. On success, the
 * returned user goes to the parent's SignInManager for verification with the flag false. On
 * failure, the flow restarts through SignInManager.preSignIn with this errorPrefix and the
 * parent's account.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKUser;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;

/**
 * Completes one sign-in attempt made through StoreIdTokenCallback.
 */
public final class SignInResultCallback implements FunctionalCallback2<FCSDKError, FCSDKUser> {
    public final StoreIdTokenCallback parent;
    /**
     * Used only on the failure path, where it is passed to preSignIn unchanged.
     */
    public final String errorPrefix;

    public SignInResultCallback(StoreIdTokenCallback parent, String errorPrefix) {
        this.parent = parent;
        this.errorPrefix = errorPrefix;
    }

    @Override
    public void onComplete(FCSDKError error, FCSDKUser user) {
        if (error == null) {
            StoreIdTokenCallback request = parent;
            request.signInManager.verifyUser(request.activity, user, false);
        } else {
            StoreIdTokenCallback request = parent;
            // The same activity and account as the first attempt are reused.
            SignInManager.preSignIn(request.signInManager, request.activity, errorPrefix, request.account);
        }
    }
}
