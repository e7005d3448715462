package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;

/**
 * Receives the store id token. When the same store type signed in before and its session is
 * stored, the session is restored; if that fails, or otherwise, sign-in starts with the pre
 * sign-in step. A store error fails the sign-in.
 */
public final class StoreIdTokenCallback implements FunctionalCallback2<String, FCCommonError> {
    public final SignInManager signInManager;
    public final Activity activity;
    public final String storeType;
    // The store id token, kept for the pre sign-in fallback of SignInResultCallback.
    public String account;

    public StoreIdTokenCallback(SignInManager signInManager, Activity activity, String storeType) {
        this.signInManager = signInManager;
        this.activity = activity;
        this.storeType = storeType;
    }

    @Override
    public void onComplete(String storeIdToken, FCCommonError commonError) {
        if (commonError != null) {
            FCSDKError error = new InternalSDKError(FCSDKErrorCode.find(commonError.errorCode.getErrorCode()),
                    commonError.errorMessage, commonError.internalError);
            FCLog.e("Fetching store id token failed: " + error);
            SignInManager.onSignInFailed(activity, error);
            return;
        }

        FCLog.i("Store id token fetched.");
        account = storeIdToken;
        String signInSessionToken = SessionManager.getInstance().getSignInSessionToken();
        // An alliance store signs in afresh every time.
        if (storeType.equals(LocalStorage.getStoredStoreType()) && !TextUtils.isEmpty(signInSessionToken)
                && StoreTypeMapper.getStoreId(storeType) != 14) {
            FCLog.i("Establishing session.");
            try {
                String vt = VerificationTokenHelper.getVerificationToken(CommonCapabilities.getInstance());
                RequestDispatcher.getInstance().refreshAccessToken(signInSessionToken, vt,
                        new SessionCallback(signInManager, new SignInResultCallback(this, storeType), activity));
                return;
            } catch (Exception e) {
                FCLog.e("Failed to establish session: " + e.getMessage());
            }
        }
        SignInManager.preSignIn(signInManager, activity, storeType, storeIdToken);
    }
}
