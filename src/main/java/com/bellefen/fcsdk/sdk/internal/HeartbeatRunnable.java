/*
 * Sends one heartbeat to the page in an activity's WebView by loading a javascript: URL that calls
 * lcx_heartbeat with the stored parameter as a quoted string.
 */
package com.bellefen.fcsdk.sdk.internal;

public final class HeartbeatRunnable implements Runnable {

  public final String heartbeatParam;
  public final BaseActivity owner;

  public HeartbeatRunnable(BaseActivity owner, String heartbeatParam) {
    this.owner = owner;
    this.heartbeatParam = heartbeatParam;
  }

  @Override
  public void run() {
    String url = "javascript:lcx_heartbeat('" + heartbeatParam + "');";
    JsLogger.log("callWebAPI load: ", url);
    owner.webView.loadUrl(url);
  }
}
