/*
 * Sends download requests from the SDK's web browser activity to an external viewer: the request
 * fields are logged, and the URL is opened with ACTION_VIEW from that activity.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.internal.common.ui.browser.FCSDKWebBrowserActivity;

/**
 * DownloadListener, 当WebView需要下载图片或文件的时候会回调到这里。
 */
public final class WebDownloadListener implements DownloadListener {
  public final FCSDKWebBrowserActivity browserActivity;

  public WebDownloadListener(FCSDKWebBrowserActivity browserActivity) {
    this.browserActivity = browserActivity;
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
      // Starting from the activity itself needs no NEW_TASK flag. When no app can view the URL,
      // the exception is caught and only the URL is logged.
      browserActivity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      FCLog.d("download no activity to view url:" + url);
    }
  }
}
