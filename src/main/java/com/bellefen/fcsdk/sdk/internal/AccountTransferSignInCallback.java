/*
 * Handles the result of an account-transfer sign-in. On failure it maps the error through the
 * sign-in manager's blacklist mapping, logs it and reports a failed sign-in to the event handler
 * proxy. On success it builds a user from the transfer response and records the session token,
 * store type, access token and user in the SessionManager singleton and in local storage. It then
 * copies the user and session ids into CommonCapabilities and hands the user to the sign-in
 * manager for verification, so the session and access token are already set when verifyUser runs.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKUser;
import com.bellefen.fcsdk.sdk.SignInStoreType;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.AccountTransferExecuteResponseEntity;

public final class AccountTransferSignInCallback implements FunctionalCallback2 {
    public final SignInManager signInManager;
    public final Activity activity;

    public AccountTransferSignInCallback(SignInManager signInManager, Activity activity) {
        this.signInManager = signInManager;
        this.activity = activity;
    }

    @Override
    public void onComplete(Object error, Object result) {
        // Both arguments arrive untyped through FunctionalCallback2, and the error is checked
        // first, so a non-null error wins even if a result is also present.
        FCSDKError sdkError = (FCSDKError) error;
        AccountTransferExecuteResponseEntity transferExecuteResponse = (AccountTransferExecuteResponseEntity) result;

        if (sdkError != null) {
            sdkError = SignInManager.mapBlacklistError(signInManager, sdkError);
            ErrorLogger.log(sdkError, "Sign in via account transfer failed: ");

            // A null user goes out with the error, so listeners never receive a partially built
            // user.
            EventHandlerProxy.instance.onSignInComplete(sdkError, null);
        } else {
            // Account transfer succeeded: save the user and start to verify it.
            FCSDKUser user = new FCSDKUser();
            user.setFCSDKUserId(transferExecuteResponse.getUser().getId());
            user.setSignInSessionId(transferExecuteResponse.getSignInSessionId());
            user.setRegisteredAt(transferExecuteResponse.getUser().getRegisteredAt());

            SessionManager settings = SessionManager.getInstance();
            String signInSessionToken = transferExecuteResponse.getSignInSessionToken();
            String userId = transferExecuteResponse.getUser().getId();
            // The chained assignment sets the session's store type to the GUEST name and reuses
            // that same string when the session is persisted, so memory and storage hold the same
            // value.
            String storeType = settings.storeType = SignInStoreType.GUEST.name();
            settings.signInSessionToken = signInSessionToken;
            LocalStorage.getInstance().saveSession(signInSessionToken, userId, storeType);

            SessionManager.getInstance().accessToken = transferExecuteResponse.getAccessToken();
            SessionManager.getInstance().user = user;

            // Set user info to CommonCapabilities
            CommonCapabilities.getInstance().setFcUserId(user.getFCSDKUserId());
            CommonCapabilities.getInstance().setSignInSessionId(user.getSignInSessionId());

            signInManager.verifyUser(activity, user, false);
        }
    }
}
