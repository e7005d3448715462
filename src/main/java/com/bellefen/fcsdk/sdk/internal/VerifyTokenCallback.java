/*
 * Continues sign-in after a risk-control check. With no error, it fetches the verified token for
 * the stored user ID and auth code; otherwise sign-in fails with that error. The result object is
 * not used.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.SignInEntity;

public final class VerifyTokenCallback implements FunctionalCallback2 {
    public final SignInManager signInManager;
    public final Activity activity;
    public final String userId;
    public final String authCode;

    public VerifyTokenCallback(SignInManager signInManager, Activity activity, String userId, String authCode) {
        this.signInManager = signInManager;
        this.activity = activity;
        this.userId = userId;
        this.authCode = authCode;
    }

    @Override
    public void onComplete(Object errorObj, Object resultObj) {
        // errorObj carries the error, and null means the check passed.
        FCSDKError exception = (FCSDKError) errorObj;
        if (exception == null) {
            // This is the same call that PreSignInCallback makes when no activation announcement
            // is returned.
            signInManager.fetchVerifiedToken(activity, new SignInEntity(userId, authCode));
        } else {
            SignInManager.onSignInFailed(activity, exception);
        }
    }
}
