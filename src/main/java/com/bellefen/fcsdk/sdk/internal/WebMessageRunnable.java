/*
 * Applies one message from the web page to a BaseActivity. lcx_heartbeat resets the activity's
 * heartbeat counter, lcx_web_log records the data as a WEB_LOG event, and any other action is
 * ignored.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;

public final class WebMessageRunnable implements Runnable {
  public final String action;
  public final String data;
  public final BaseActivity handler;

  public WebMessageRunnable(BaseActivity handler, String action, String data) {
    this.handler = handler;
    this.action = action;
    this.data = data;
  }

  @Override
  public void run() {
    if ("lcx_heartbeat".equals(action)) {
      synchronized (handler) {
        handler.heartbeatCount = 0;
      }
    } else if ("lcx_web_log".equals(action)) {
      String logData = data;
      if (logData == null) {
        logData = "";
      }
      // Before the agreement is accepted, the log goes through the restricted logging call
      // instead; a null payload is sent as an empty string.
      if (CommonCapabilities.getInstance().isAgreementAccepted()) {
        EventTracker.getInstance().logEventWithData(LogEvent.WEB_LOG, logData);
      } else {
        EventTracker.getInstance().logRestrictedWithData(LogEvent.WEB_LOG, logData);
      }
    }
  }
}
