/*
 * Base dialog that hosts a web page and runs a once-a-second heartbeat timer while the page is
 * loaded and the dialog is resumed. The page calls callNativeAPI from JavaScript. Each call is
 * posted to the main thread as a WebCallRunnable, which resets heartbeatCount on lcx_heartbeat.
 * dismiss, release and onCreate all cancel the timer.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bellefen.fcsdk.sdk.common.FCLog;

import java.util.Timer;

public abstract class WebDialogBase extends Dialog {
  public WebView webView;
  public String url;
  public boolean resumed;
  public boolean pageLoaded;
  public Timer heartbeatTimer;
  /**
   * Reset to 0 by WebCallRunnable while it holds the lock on this dialog.
   */
  public int heartbeatCount;

  public WebDialogBase(Activity activity, int theme) {
    super(activity, theme);
  }

  public void onCloseClicked(View button) {
    dismiss();
  }

  public final void release() {
    cancelHeartbeat();
  }

  @JavascriptInterface
  public void callNativeAPI(String funcName, String params) {
    FCLog.d("callNativeAPI funcName:" + funcName + " params:" + params);
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new WebCallRunnable(this, funcName, params));
  }

  public void display() {
    show();
  }

  @Override
  public final void dismiss() {
    super.dismiss();
    cancelHeartbeat();
  }

  public final void cancelHeartbeat() {
    if (heartbeatTimer != null) {
      heartbeatTimer.cancel();
      heartbeatTimer.purge();
      heartbeatTimer = null;
    }
  }

  public final void startHeartbeat() {
    // Both flags must be true and no timer may exist, so repeated calls never start a second
    // timer; the first tick runs at once, then every 1000 ms.
    if (pageLoaded && resumed && heartbeatTimer == null) {
      heartbeatTimer = new Timer();
      heartbeatTimer.schedule(new WebHangTimerTask(this), 0, 1000);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    cancelHeartbeat();
  }
}
