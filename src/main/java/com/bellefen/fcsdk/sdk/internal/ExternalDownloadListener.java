/*
 * Handles WebView download requests in a RealNameAuthDialog2 by logging each request field and
 * handing the URL to whatever activity can view it, rather than downloading inside the SDK.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.bellefen.fcsdk.sdk.common.FCLog;

public final class ExternalDownloadListener implements DownloadListener {
  public final RealNameAuthDialog2 browser;

  public ExternalDownloadListener(RealNameAuthDialog2 browser) {
    this.browser = browser;
  }

  @Override
  public void onDownloadStart(
      String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
    FCLog.d("download start");
    FCLog.d("download url:" + url);
    FCLog.d("download agent:" + userAgent);
    FCLog.d("download mimetype:" + mimetype);
    FCLog.d("download contentDisposition:" + contentDisposition);
    FCLog.d("download contentLength:" + contentLength);
    Uri uri = Uri.parse(url);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    try {
      // The dialog's context starts the activity. If no app handles the URI,
      // ActivityNotFoundException is caught and logged, and nothing else happens.
      browser.getContext().startActivity(intent);
    } catch (ActivityNotFoundException e) {
      FCLog.d("download no activity:" + e.getMessage());
    }
  }
}
