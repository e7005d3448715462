/*
 * Continues sign-in after the real-name check. A true result calls verifyUser with the user and
 * the registration flag from the verified token; false fails sign-in with REAL_NAME_REQUIRED.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.FCSDKUser;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.VerifiedTokenEntity;

public final class RealNameCheckCallback implements BooleanResultCallback {
  public final FCSDKUser user;
  public final VerifiedTokenCallback owner;
  public final VerifiedTokenEntity token;

  public RealNameCheckCallback(VerifiedTokenCallback owner, FCSDKUser user, VerifiedTokenEntity token) {
    this.owner = owner;
    this.user = user;
    this.token = token;
  }

  @Override
  public void onResult(boolean result) {
    if (result) {
      FCLog.i("User real-name state checked.");
      // The activity and SignInManager come from the owning VerifiedTokenCallback, so both
      // outcomes act on the same sign-in attempt.
      owner.signInManager.verifyUser(owner.activity, user, token.getUser().isUserRegister());
    } else {
      InternalSDKError error =
          new InternalSDKError(FCSDKErrorCode.REAL_NAME_REQUIRED, "Real name required");
      FCLog.e("Checking real-name state failed: " + error);
      owner.signInManager.onSignInFailed(owner.activity, error);
    }
  }
}
