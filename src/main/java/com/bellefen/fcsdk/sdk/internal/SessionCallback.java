/*
 * Completes session setup. On error it maps the error through SignInManager.mapBlacklistError,
 * logs it and passes it to the sign-in callback with no user. On success it builds an FCSDKUser
 * from the access token entity, stores the token and user in SessionManager and the ids in
 * CommonCapabilities, then starts the real-name check. The sign-in callback is not called on the
 * success path here; that is left to the RealNameCallback built from this object and the user.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKUser;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.AccessTokenEntity;

/**
 * Handles the result of establishing a session, then checks the user's real-name state.
 */
public final class SessionCallback implements FunctionalCallback2<FCSDKError, AccessTokenEntity> {
    public final SignInManager            authManager;
    public final SignInResultCallback     callback;
    public final Activity                 activity;

    public SessionCallback(SignInManager authManager,
                           SignInResultCallback callback,
                           Activity activity) {
        this.authManager = authManager;
        this.callback    = callback;
        this.activity    = activity;
    }

    @Override
    public final void onComplete(FCSDKError error, AccessTokenEntity accessTokenEntity) {
        if (error != null) {
            FCSDKError processedError = SignInManager.mapBlacklistError(authManager, error);
            ErrorLogger.log(processedError, "Establishing session failed: ");
            callback.onComplete(processedError, null);
        } else {
            FCLog.i("Session established.");

            FCSDKUser user = new FCSDKUser();
            user.setFCSDKUserId(accessTokenEntity.getUserId());
            user.setSignInSessionId(accessTokenEntity.getSignInSessionId());
            // The token entity supplies no registration time here, so it is set to 0.
            user.setRegisteredAt(0L);
            // Session state is stored before the real-name check starts, so the check can rely on
            // the token and ids already being in place.
            SessionManager.getInstance().accessToken = accessTokenEntity.getAccessToken();
            SessionManager.getInstance().user = user;
            CommonCapabilities.getInstance().setFcUserId(user.getFCSDKUserId());
            CommonCapabilities.getInstance().setSignInSessionId(user.getSignInSessionId());

            FCLog.i("Checking user real-name state.");
            GovernmentPolicyManager policyManager = GovernmentPolicyManager.instance;
            RealNameCallback realNameCallback = new RealNameCallback(this, user);
            FCLog.d("checkGovState: ");
            // Installed before either check path starts, so the result has a handler when it
            // arrives.
            policyManager.govPolicy = realNameCallback;
            if (CommonCapabilities.getInstance().isRegionCN()) {
                // in the CN region the check runs as a separate task
                TaskDispatcher.getInstance().dispatch(new GovStateCheckTask(policyManager, activity));
            } else {
                policyManager.startGovTimer(activity, true);
            }
        }
    }
}
