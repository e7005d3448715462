/*
 * Handles WebView download requests without downloading inside the WebView. The URL is opened with
 * an ACTION_VIEW intent from the host dialog's activity, so whichever installed app claims it does
 * the download. The request details are only logged.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.bellefen.fcsdk.sdk.common.FCLog;

/**
 * 自定义 WebDownloadListener.
 */
public final class WebDownloadListener2 implements DownloadListener {

    public final WebViewDialog host;

    public WebDownloadListener2(WebViewDialog host) {
        this.host = host;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        FCLog.d("download start");
        FCLog.d("download url:" + url);
        FCLog.d("download agent:" + userAgent);
        FCLog.d("download mimetype:" + mimetype);
        FCLog.d("download contentDisposition:" + contentDisposition);
        FCLog.d("download contentLength:" + contentLength);

        // 强制跳转浏览器，进行下载
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        Context context = host.activity;
        // With no host activity, nothing is opened. With no app able to handle the URL, the
        // ActivityNotFoundException is caught and logged, so the page sees no error.
        if (context != null) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                FCLog.d("no activity to handle download url:" + url);
            }
        }
    }

}
