/*
 * Carries the sign-in's SignInManager, Activity and SignInEntity into the verified-token step, and
 * hands the same three to ActivationCodeCallback when the server wants an activation code. On
 * success it writes the token, store type, user and access token into SessionManager, saves token,
 * user id and store type through LocalStorage, and sets the user and session ids in
 * CommonCapabilities. Only after that does it place a RealNameCheckCallback in
 * GovernmentPolicyManager.govPolicy and start a policy step, so that callback is set before either
 * step runs.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.widget.Toast;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKActivation;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKUser;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.SignInEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.VerifiedTokenEntity;

/**
 * Receives the verified token. A missing or wrong activation code asks for the code again; other
 * errors fail the sign-in. On success the session is kept and stored, then the user's real-name
 * state is checked (RealNameCheckCallback).
 */
public final class VerifiedTokenCallback implements FunctionalCallback2<FCSDKError, VerifiedTokenEntity> {
    public final SignInManager signInManager;
    public final Activity activity;
    public final SignInEntity signInEntity;

    public VerifiedTokenCallback(SignInManager signInManager, Activity activity, SignInEntity signInEntity) {
        this.signInManager = signInManager;
        this.activity = activity;
        this.signInEntity = signInEntity;
    }

    @Override
    public void onComplete(FCSDKError error, VerifiedTokenEntity entity) {
        if (error != null) {
            // An error without an internal error gives a null code and takes the general failure
            // path below.
            String code = error.getInternalError() == null ? null : error.getInternalError().getErrorCode();
            if ("ACTIVATION_CODE_REQUIRED".equals(code) || "INVALID_ACTIVATION_CODE".equals(code)) {
                // The code is asked for again with the same entity, until the user cancels or the
                // server accepts one.
                FCSDKActivation activation = new FCSDKActivation(signInEntity.getActivationTitle(),
                        signInEntity.getActivationContent(), new ActivationCodeCallback(signInManager, activity, signInEntity));
                FCSDK.EventHandler eventHandler = EventHandlerProxy.instance.handler;
                // With no EventHandler registered the activation prompt is skipped and only the
                // toast shows.
                if (eventHandler != null) {
                    eventHandler.onActivation(activation);
                }
                // The toast shows for both codes, so it also appears the first time a code is
                // required.
                Toast.makeText(activity, FCResources.getInstance(activity).getString("fcsdk_activation_error"), Toast.LENGTH_SHORT).show();
                return;
            }
            FCLog.e("Fetching verified token failed: " + error);
            // The error passes through mapBlacklistError before the sign-in is failed.
            SignInManager.onSignInFailed(activity, SignInManager.mapBlacklistError(signInManager, error));
            return;
        }

        FCLog.i("Verified token fetched.");
        // The public user is built from the reply's user id, session id and registration time.
        FCSDKUser user = new FCSDKUser();
        user.setFCSDKUserId(entity.getUser().getId());
        user.setSignInSessionId(entity.getSignInSessionId());
        user.setRegisteredAt(entity.getUser().getRegisteredAt());

        SessionManager session = SessionManager.getInstance();
        session.signInSessionToken = entity.getSignInSessionToken();
        session.storeType = signInEntity.getStoreTypeDetail();
        LocalStorage.saveSession(entity.getSignInSessionToken(), user.getFCSDKUserId(), signInEntity.getStoreTypeDetail());
        session.user = user;
        session.accessToken = entity.getAccessToken();
        CommonCapabilities.getInstance().setFcUserId(user.getFCSDKUserId());
        CommonCapabilities.getInstance().setSignInSessionId(user.getSignInSessionId());

        FCLog.i("Checking user real-name state.");
        GovernmentPolicyManager policyManager = GovernmentPolicyManager.instance;
        policyManager.govPolicy = new RealNameCheckCallback(this, user, entity);
        // In the CN region the policy is asked for as a separate task; elsewhere the check passes.
        if (CommonCapabilities.getInstance().isRegionCN()) {
            TaskDispatcher.getInstance().dispatch(new GovStateCheckTask(policyManager, activity));
        } else {
            policyManager.startGovTimer(activity, true);
        }
    }
}
