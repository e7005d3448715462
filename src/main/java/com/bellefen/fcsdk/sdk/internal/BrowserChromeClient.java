/*
 * Routes a web page's console messages and load progress from a WebView into the SDK log and the
 * two progress bars of a RealNameAuthDialog2.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bellefen.fcsdk.sdk.common.FCLog;

public final class BrowserChromeClient extends WebChromeClient {
  public final RealNameAuthDialog2 browser;

  public BrowserChromeClient(RealNameAuthDialog2 browser) {
    this.browser = browser;
  }

  @Override
  public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
    if (consoleMessage != null) {
      String message =
          "WebConsoleMsg: "
              + consoleMessage.message()
              + "\nfrom line: "
              + consoleMessage.lineNumber()
              + "\n sourceId: "
              + consoleMessage.sourceId();
      FCLog.d(message);
    }
    // Returning true marks the message as handled, so WebView does not also log it itself.
    return true;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    FCLog.d("progress:" + newProgress);
    // Both the top and bottom bars get the same value, 0 to 100 as WebView reports it.
    browser.topProgressBar.setProgress(newProgress);
    browser.bottomProgressBar.setProgress(newProgress);
  }
}
