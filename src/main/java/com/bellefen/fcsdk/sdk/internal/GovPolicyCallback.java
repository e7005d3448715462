/*
 * Handles the result of a ticktock request, and acts only on errors. An error that carries an
 * internal error code is repackaged as a JSON object with code and message. That object is passed,
 * with the activity, to GovernmentPolicyManager.checkRealNameAuth. A successful response body is
 * ignored.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;

import org.json.JSONObject;

public final class GovPolicyCallback implements FunctionalCallback2 {
  public final GovernmentPolicyManager owner;
  public final Activity activity;

  public GovPolicyCallback(GovernmentPolicyManager owner, Activity activity) {
    this.owner = owner;
    this.activity = activity;
  }

  @Override
  public final void onComplete(Object arg1, Object arg2) {
    FCSDKError error = (FCSDKError) arg1;
    String ticktockBody = (String) arg2;

    if (error != null) {
      FCLog.d("government policy requestTicktock error: " + JsonUtil.toJSONString(error));
      com.bellefen.fcsdk.sdk.common.domain.model.InternalError internalError = error.getInternalError();
      // Errors with no internal error or no code are only logged, so no real-name check runs for
      // them.
      if (internalError != null && internalError.getErrorCode() != null) {
        try {
          JSONObject jsonObj = new JSONObject();
          jsonObj.put("code", internalError.getErrorCode());
          jsonObj.put("message", internalError.getErrorMessage());
          FCLog.d("errorMessage: " + internalError.getErrorMessage());
          owner.checkRealNameAuth(activity, jsonObj);
        } catch (Exception e) {
          // A failure while building the JSON or inside checkRealNameAuth is logged and swallowed.
          FCLog.e(e.getMessage(), e);
        }
      }
    }
  }
}
