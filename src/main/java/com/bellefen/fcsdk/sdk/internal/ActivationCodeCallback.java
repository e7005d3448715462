package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.SignInEntity;

public final class ActivationCodeCallback implements FunctionalCallback2 {

  public final Activity activity;
  public final SignInEntity signInEntity;
  public final SignInManager signInManager;

  public ActivationCodeCallback(SignInManager signInManager, Activity activity, SignInEntity signInEntity) {
    this.signInManager = signInManager;
    this.activity = activity;
    this.signInEntity = signInEntity;
  }

  /**
   * codeObj is the entered code and userCancelObj the user-cancel flag; userCancelObj must be
   * non-null because it is unboxed.
   * A cancel fails sign-in with USER_CANCEL. Otherwise the code is set on the entity before the
   * verified token is fetched.
   */
  @Override
  public void onComplete(Object codeObj, Object userCancelObj) {
    String code = (String) codeObj;
    boolean isUserCancel = (boolean) userCancelObj;

    if (isUserCancel) {
      InternalSDKError error =
          new InternalSDKError(FCSDKErrorCode.USER_CANCEL, "User cancel sign in.");
      FCLog.e("User canceled the activation code dialog: " + error);
      signInManager.onSignInFailed(activity, error);
    } else {
      FCLog.i("Activation code obtained.");
      signInEntity.setActivationCode(code);
      signInManager.fetchVerifiedToken(activity, signInEntity);
    }
  }
}
