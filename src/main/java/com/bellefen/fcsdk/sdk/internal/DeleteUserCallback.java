/*
 * Finishes a user-deletion request. On failure it logs and passes the error to the optional caller
 * callback. On success it clears the session, cancels the policy timer and tells the event handler
 * of sign-out. It then signs out of event tracking and reports success to the callback with a null
 * error.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;

public final class DeleteUserCallback implements FunctionalCallback {
    public final Activity activity;
    public final FCSDK.DeleteUserResultCallback callback;

    public DeleteUserCallback(SignInManager signInManager, FCSDK.DeleteUserResultCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public final void onComplete(Object err) {
        FCSDKError error = (FCSDKError) err;
        if (error != null) {
            ErrorLogger.log(error, "Deleting user failed: ");
            // The caller's callback is optional on both paths.
            if (this.callback != null) {
                this.callback.onComplete(error);
            }
            return;
        }

        FCLog.i("The user is deleted.");
        SessionManager.getInstance().clear();
        GovernmentPolicyManager policyManager = GovernmentPolicyManager.instance;
        // The timer is cancelled and its field cleared so it no longer fires once the session has
        // been cleared.
        if (policyManager.timer != null) {
            FCLog.d("gov cancel timer.");
            policyManager.timer.cancel();
            policyManager.timer = null;
        }
        FCSDK.EventHandler handler = EventHandlerProxy.instance.handler;
        if (handler != null) {
            handler.onSignOutComplete("The user sign out success");
        }

        final Activity activity = this.activity;
        SessionManager settings = SessionManager.getInstance();
        // When the session holds no store type, the value kept in local storage is read back and
        // cached in the session before sign-out uses it.
        if (TextUtils.isEmpty(settings.storeType)) {
            settings.storeType = LocalStorage.getStoredStoreType();
        }

        EventTracker.getInstance().signOut(activity, settings.storeType, new SignOutCallback2());
        if (this.callback != null) {
            this.callback.onComplete(null);
        }
    }
}
