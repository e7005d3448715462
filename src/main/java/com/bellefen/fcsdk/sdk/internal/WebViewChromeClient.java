/*
 * Chrome client for the web view in WebViewDialog. It logs page console output and alerts, and
 * reports a load that finishes while the dialog is retrying.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bellefen.fcsdk.sdk.common.FCLog;

public final class WebViewChromeClient extends WebChromeClient {
    public final WebViewDialog host;

    public WebViewChromeClient(WebViewDialog host) {
        this.host = host;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (null == consoleMessage) {
            // Returning true marks the message as handled, so WebView does not log it itself; null
            // messages are dropped.
            return true;
        }
        FCLog.d("WebConsoleMsg: " + consoleMessage.message() + "\nfrom line: " + consoleMessage.lineNumber()  + "\n sourceId: " + consoleMessage.sourceId());
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        JsLogger.log("onJsAlert: ", message);
        // The alert is only logged and then left to the default WebChromeClient handling.
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        FCLog.d("progress:" + newProgress);
        if (newProgress == 100) {
            // A full load while host.retrying is set is passed to handleUrlRedirect with code -3
            // and an empty second argument.
            if (this.host.retrying) {
                this.host.handleUrlRedirect("Error occurred when page loading completed.", "", -3);
            }
        }
    }
}
