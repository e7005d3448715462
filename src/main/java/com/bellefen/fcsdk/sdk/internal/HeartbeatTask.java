/*
 * Timer task whose every run logs a heartbeat event through the current log interface. In the CN
 * region it also requests a ticktock, whose result goes to GovPolicyCallback.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.LogInterface;

import java.util.TimerTask;

public final class HeartbeatTask extends TimerTask {
  public final GovernmentPolicyManager owner;
  public final Activity activity;

  public HeartbeatTask(GovernmentPolicyManager manager, Activity activity) {
    super();
    this.owner = manager;
    this.activity = activity;
  }

  @Override
  public final void run() {
    // Read again on each run, so a log interface set after scheduling is still used; when it is
    // null the heartbeat log is skipped.
    LogInterface logger = EventTracker.getInstance().logHolder.logInterface;
    if (logger != null) {
      try {
        logger.logHeartbeatEvent();
      } catch (Exception e) {
        // Caught here so a logging failure still lets the ticktock request below run.
        FCLog.e(e.getMessage());
      }
    }

    if (CommonCapabilities.getInstance().isRegionCN()) {
      RequestDispatcher.getInstance().requestTicktock(new GovPolicyCallback(owner, activity));
    }
  }
}
