/*
 * Handles the pre-sign-in response and decides how sign-in goes on. An error either goes to risk
 * control, which resumes sign-in through VerifyTokenCallback, or ends in onSignInFailed. A
 * response without an activation-code announcement goes straight on to fetchVerifiedToken. An
 * announcement is wrapped in an FCSDKActivation, whose ActivationCodeCallback carries the sign-in
 * on, and is given to the app's event handler.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKActivation;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.PreSignInEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.SignInEntity;

public final class PreSignInCallback implements FunctionalCallback2 {
    public final SignInManager signInManager;
    public final Activity activity;
    public final String userId;
    public final String authCode;

    public PreSignInCallback(SignInManager signInManager, Activity activity, String userId, String authCode) {
        this.signInManager = signInManager;
        this.activity = activity;
        this.userId = userId;
        this.authCode = authCode;
    }

    @Override
    public void onComplete(Object errorObj, Object resultObj) {
        FCSDKError exception = (FCSDKError) errorObj;
        PreSignInEntity result = (PreSignInEntity) resultObj;
        if (exception != null) {
            ErrorLogger.log(exception, "Fetching pre sign-in info failed: ");
            // Only the risk error code can be recovered here; every other error fails sign-in.
            if (exception.getErrorCode() == FCSDKErrorCode.RISK_ERROR.getErrorCode()) {
                RiskControlManager.instance.handleRiskError(activity, 1, exception, new VerifyTokenCallback(signInManager, activity, userId, authCode));
                return;
            }
            SignInManager.onSignInFailed(activity, exception);
            return;
        }
        // A null result is treated like one without an announcement, so sign-in goes on with just
        // the user ID and auth code.
        if (result == null || result.getActivationCodeAnnouncement() == null) {
            signInManager.fetchVerifiedToken(activity, new SignInEntity(userId, authCode));
            return;
        }
        String title = result.getActivationCodeAnnouncement().getTitle();
        String content = result.getActivationCodeAnnouncement().getContent();
        SignInEntity signInEntity = new SignInEntity(title, content, userId, authCode);
        FCLog.i("Show activation code dialog.");
        FCSDKActivation activation = new FCSDKActivation(signInEntity.getActivationTitle(),
                signInEntity.getActivationContent(), new ActivationCodeCallback(signInManager, activity, signInEntity));
        FCSDK.EventHandler eventHandler = EventHandlerProxy.instance.handler;
        // With no event handler set, the activation is never shown, and this callback ends without
        // either continuing or failing sign-in.
        if (eventHandler != null) {
            eventHandler.onActivation(activation);
        }
    }
}
