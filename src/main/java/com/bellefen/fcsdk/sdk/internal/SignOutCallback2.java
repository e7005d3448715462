/*
 * Logs the result of signing out from the store: a null error means success, and otherwise the
 * error is logged in its string form.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;

public final class SignOutCallback2 implements FunctionalCallback {
  @Override
  public final void onComplete(Object arg) {
    FCCommonError error = (FCCommonError) arg;
    if (error == null) {
      FCLog.i("Sign out from store succeeded.");
    } else {
      FCLog.e("Sign out from store failed: " + error);
    }
  }
}
