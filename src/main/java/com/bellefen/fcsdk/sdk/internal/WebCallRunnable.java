/*
 * Runs a web page's native call on the main thread. lcx_heartbeat resets the owner's heartbeat
 * count, and lcx_web_log logs the params as a WEB_LOG event. Any other name does nothing.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;

public final class WebCallRunnable implements Runnable {
  public final WebDialogBase owner;
  public final String funcName;
  public final String params;

  public WebCallRunnable(WebDialogBase owner, String funcName, String params) {
    this.owner = owner;
    this.funcName = funcName;
    this.params = params;
  }

  @Override
  public final void run() {
    if ("lcx_heartbeat".equals(funcName)) {
      // Synchronized on the dialog, so the reset is ordered with other code that locks the same
      // dialog.
      synchronized (owner) {
        owner.heartbeatCount = 0;
      }
    } else if ("lcx_web_log".equals(funcName)) {
      String data = params;
      if (data == null) {
        // A null params value is logged as an empty string, never as null.
        data = "";
      }
      // Web logs are only sent once the agreement has been accepted.
      if (CommonCapabilities.getInstance().isAgreementAccepted()) {
        EventTracker.getInstance().logEventWithData(LogEvent.WEB_LOG, data);
        return;
      }
      EventTracker.getInstance().logRestrictedWithData(LogEvent.WEB_LOG, data);
    }
  }
}
