/*
 * Receives the module-config fetch result during SDK init and decides how init continues. A fetch
 * error ends init through EventHandlerProxy. If the init state is already marked initialized, init
 * starts at once. Otherwise the agreement section is stored on AgreementManager with an
 * AgreementCheckCallback, and depending on the agreement data that callback is resumed with an
 * error, resumed directly, or left to the agreement dialog.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.AgreementModuleEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.ModuleConfigEntity;

import java.util.ArrayList;

public final class InitConfigCallback implements FunctionalCallback2 {
  public final AgeLimitState initManager;
  public final Activity activity;

  public InitConfigCallback(AgeLimitState initManager, Activity activity) {
    this.initManager = initManager;
    this.activity = activity;
  }

  @Override
  public void onComplete(Object errorObj, Object moduleConfigObj) {
    FCSDKError error = (FCSDKError) errorObj;
    ModuleConfigEntity moduleConfig = (ModuleConfigEntity) moduleConfigObj;
    if (error != null) {
      ErrorLogger.log(error, "Fetching module config failed: ");
      EventHandlerProxy.instance.onInitComplete(error, null);
    } else {
      FCLog.i("Module config fetched: " + JsonUtil.toJSONString(moduleConfig));
      // A true initialized flag skips the whole agreement check.
      if (initManager.initialized) {
        AgeLimitState.startInit(initManager, activity, moduleConfig);
      } else {
        AgreementManager agreementManager = AgreementManager.instance;
        AgreementModuleEntity agreement = moduleConfig.getAgreement();
        AgreementCheckCallback checkCallback = new AgreementCheckCallback(this, moduleConfig);
        // The module and callback are stored on the shared AgreementManager before any branch
        // runs, so the dialog path and the direct paths below reach the same callback.
        agreementManager.agreementModule = agreement;
        agreementManager.callback = checkCallback;
        if (agreement == null) {
          InternalSDKError agreementError =
              new InternalSDKError(FCSDKErrorCode.INITIALIZATION_ERROR, "agreement data is empty.");
          FCLog.e("Failed to check agreement: " + agreementError);
          // A missing agreement section is an init error, which continueInit forwards to
          // onInitComplete.
          agreementManager.callback.continueInit(agreementError);
        } else if (agreement.isDisable()) {
          FCLog.i("FCSDK agreement is disabled.");
          // With the agreement disabled no dialog appears; the accepted flag is restored from
          // LocalStorage and init continues.
          boolean accepted =
              LocalStorage.getInstance().readBoolean("fc_agreement", "AgreementAccepted");
          CommonCapabilities.getInstance().setAgreementAccepted(accepted);
          agreementManager.callback.continueInit(null);
        } else {
          String version = agreementManager.agreementModule.getVersion();
          ArrayList acceptedVersions = LocalStorage.getInstance().getAgreementVersions();
          int size = acceptedVersions.size();
          // Example: version "3" with stored versions ["2", "3"] matches at i 1, marks the
          // agreement accepted and resumes init; if nothing matches, the dialog is shown.
          for (int i = 0; i < size; i++) {
            // This agreement version was already accepted, so skip the agreement dialog.
            if (version.equals(acceptedVersions.get(i))) {
              FCSDK.setAgreementAccepted(true);
              AgreementCheckCallback callback = agreementManager.callback;
              if (callback != null) {
                callback.continueInit(null);
              }
              return;
            }
          }
          agreementManager.showAgreementDialog(activity);
        }
      }
    }
  }
}
