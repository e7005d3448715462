/*
 * Adapts the request layer's two-argument callback to the app's id-token callback. On error it
 * maps the error through SignInManager, logs it and passes it on with a null token. On success it
 * passes on only the token string, not the whole entity.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.GetIdTokenEntity;

/**
 * Hands the fetched id token to the app's callback. A ban error is reported as such.
 */
public final class IdTokenCallbackWrapper implements FunctionalCallback2<FCSDKError, GetIdTokenEntity> {
    public final SignInManager signInManager;
    public final FCSDK.GetIdTokenCallback callback;

    public IdTokenCallbackWrapper(SignInManager signInManager, FCSDK.GetIdTokenCallback callback) {
        this.signInManager = signInManager;
        this.callback = callback;
    }

    @Override
    public void onComplete(FCSDKError error, GetIdTokenEntity entity) {
        if (error != null) {
            // The mapped error, not the raw one, is both logged and returned, so the log and the
            // app see the same value.
            FCSDKError mapped = SignInManager.mapBlacklistError(signInManager, error);
            ErrorLogger.log(mapped, "Fetching id token failed: ");
            callback.onComplete(mapped, null);
            return;
        }
        FCLog.i("Id token fetched.");
        callback.onComplete(null, entity.getIdToken());
    }
}
