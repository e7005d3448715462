/*
 * Runs only when a user is signed in. It clears the local session and stops the government policy
 * timer. It then tells the app's event handler and asks the server to sign the user out.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;

public final class SignOutSuccessHandler implements FunctionalCallback {
  public SignOutSuccessHandler(SignInManager owner) {}
  @Override
  public final void onComplete(Object arg) {
    String status = (String) arg;

    SessionManager sdkSettings = SessionManager.getInstance();
    // When no one is signed in nothing happens, so repeated calls do no more work.
    if (sdkSettings.isSignedIn()) {
      // Read before clear, which would remove it; this session token is the value sent to
      // signOutUser.
      String userId = sdkSettings.getSignInSessionToken();
      sdkSettings.clear();
      GovernmentPolicyManager timerHolder = GovernmentPolicyManager.instance;
      // The timer is cancelled and also set to null, so other code that checks the field sees no
      // running timer.
      if (timerHolder.timer != null) {
        FCLog.d("gov cancel timer.");
        timerHolder.timer.cancel();
        timerHolder.timer = null;
      }
      FCSDK.EventHandler handler = EventHandlerProxy.instance.handler;
      if (handler != null) {
        handler.onSignOutComplete("The user sign out success");
      }
      RequestDispatcher.getInstance().signOutUser(userId, new SignOutCallback());
    }
  }
}
