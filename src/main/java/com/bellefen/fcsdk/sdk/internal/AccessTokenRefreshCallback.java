/*
 * Handles the result of an access token fetch and passes either a mapped error or the new token to
 * a waiting TokenCallback. On failure, SignInManager.mapBlacklistError rewrites the error, which
 * is then logged and returned with a null token. On success, the token is written into the shared
 * SessionManager before the caller is notified.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.AccessTokenEntity;

public final class AccessTokenRefreshCallback implements FunctionalCallback2 {
    public final SignInManager tokenManager;
    public final TokenCallback callback;

    public AccessTokenRefreshCallback(SignInManager manager, TokenCallback tokenCallback) {
        tokenManager = manager;
        callback = tokenCallback;
    }

    @Override
    public final void onComplete(Object errorObj, Object entityObj) {
        FCSDKError error = (FCSDKError) errorObj;
        AccessTokenEntity entity = (AccessTokenEntity) entityObj;
        if (error != null) {
            FCSDKError mappedError = SignInManager.mapBlacklistError(tokenManager, error);
            ErrorLogger.log(mappedError, "Fetching new access token failed: ");
            callback.onComplete(mappedError, null);
            return;
        }

        // The session is updated before the callback runs, so code reacting to the callback
        // already finds the new token stored.
        SessionManager.getInstance().accessToken = entity.getAccessToken();
        FCLog.i("Access token refreshed.");
        callback.onComplete(null, entity.getAccessToken());
    }
}
