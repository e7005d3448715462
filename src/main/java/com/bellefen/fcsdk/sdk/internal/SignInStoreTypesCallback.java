/*
 * Starts sign-in automatically when exactly one non-guest store type is offered, using that type's
 * detail and the activity held by the stored AgeLimitState; errors are only logged.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.SignInStoreType;

import java.util.List;

public final class SignInStoreTypesCallback implements FCSDK.GetSignInStoreTypesCallback {
    public final AgeLimitState signInManager;

    public SignInStoreTypesCallback(AgeLimitState signInManager) {
        this.signInManager = signInManager;
    }

    @Override
    public final void onComplete(FCSDKError error, List<SignInStoreType> storeTypeList) {
        if (error != null) {
            ErrorLogger.log(error, "Get sign in store types failed: ");
            return;
        }

        if (storeTypeList != null) {
            // Guest is removed from the given list first, so a guest plus one store type counts as
            // one and signs in, while two or more store types do nothing.
            storeTypeList.remove(SignInStoreType.GUEST);
            if (storeTypeList.size() == 1) {
                final String detail = storeTypeList.get(0).getDetail();
                SignInManager signInManager = ServiceHub.getInstance().signInManager;
                signInManager.signIn(this.signInManager.activity, detail);
            }
        }
    }
}
