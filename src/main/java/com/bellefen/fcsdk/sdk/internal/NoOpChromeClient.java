/*
 * WebChromeClient whose progress callback does nothing, for WebViews that show no load progress.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class NoOpChromeClient extends WebChromeClient {
  @Override
  public void onProgressChanged(WebView view, int newProgress) {}
}
