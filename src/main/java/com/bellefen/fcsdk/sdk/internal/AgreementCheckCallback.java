/*
 * Resumes SDK initialisation once the agreement check has finished. An error ends init through
 * EventHandlerProxy.onInitComplete. Otherwise a running cloud messenger is sent an AndroidId
 * message, and init either waits behind an underage dialog or starts directly through
 * AgeLimitState.startInit with the module config.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.cloud.CloudMessage;
import com.bellefen.fcsdk.sdk.common.cloud.CloudMessenger;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.utils.UnderageHelper;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.ModuleConfigEntity;

public final class AgreementCheckCallback {
  public final InitConfigCallback parent;
  public final ModuleConfigEntity moduleConfig;

  public AgreementCheckCallback(InitConfigCallback parent, ModuleConfigEntity moduleConfig) {
    this.parent = parent;
    this.moduleConfig = moduleConfig;
  }

  /**
   * error is the agreement-check result; null means the check passed.
   */
  public void continueInit(FCSDKError error) {
    if (error != null) {
      EventHandlerProxy.instance.onInitComplete(error, null);
    } else {
      if (CloudMessenger.getInstance().isCloudRunning(parent.initManager.activity)) {
        CloudMessage message = new CloudMessage();
        message.setType("AndroidId");
        message.setFromCloud(true);
        CloudMessenger.getInstance().sendMessage(message.toJson());
      }
      // Age-gate flow
      AgeLimitState ageLimitState = parent.initManager;
      ModuleConfigEntity initConfig = moduleConfig;
      // The underage dialog appears only when all four hold: a config exists, it enables Google
      // collection, the store type is GOOGLE in any letter case, and the stored underage status is
      // still unknown. If any condition fails, init goes straight to startInit.
      if (initConfig != null
          && initConfig.isGoogleCollection()
          && "GOOGLE".equalsIgnoreCase(CommonCapabilities.getInstance().getStoreType())
          && UnderageHelper.UNDERAGE_STATUS_UNKNOWN
              == UnderageHelper.getUnderageStatus(ageLimitState.activity)) {
        // Ask if user is underage.
        FCLog.i("Checking if user is under-aged");
        // ConsentDialogHolder receives the same init state, activity and module config that
        // startInit would otherwise get here.
        UnderageDialog underageDialog =
            new UnderageDialog(
                parent.activity,
                new ConsentDialogHolder(ageLimitState, parent.activity, moduleConfig));
        underageDialog.show();
        EventTracker.getInstance().logRestricted(LogEvent.ADULTS_INIT);
      } else {
        AgeLimitState.startInit(parent.initManager, parent.activity, moduleConfig);
      }
    }
  }
}
