/*
 * Finishes sign-in with the real-name check: a pass hands the user to the owner's callback, a fail
 * reports REAL_NAME_REQUIRED through SignInManager and clears the session.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.FCSDKUser;
import com.bellefen.fcsdk.sdk.common.FCLog;

/** Called when fetching real-name state completes. */
public final class RealNameCallback implements BooleanResultCallback {

    public final SessionCallback owner;
    public final FCSDKUser user;

    public RealNameCallback(SessionCallback owner, FCSDKUser user) {
        this.owner = owner;
        this.user = user;
    }

    @Override
    public final void onResult(boolean result) {
        if (result) {
            FCLog.i("User real-name state checked.");
            owner.callback.onComplete(null, user);
        } else {
            InternalSDKError error = new InternalSDKError(FCSDKErrorCode.REAL_NAME_REQUIRED,
                    "Real name required");
            // On failure the owner's callback is not called directly; SignInManager.onSignInFailed
            // gets the error with the owner's activity, and the session is cleared after logging.
            SignInManager.onSignInFailed(owner.activity, error);
            FCLog.e("Checking real-name state failed: " + error);
            SessionManager sessionManager = SessionManager.getInstance();
            sessionManager.clear();
        }
    }

}
