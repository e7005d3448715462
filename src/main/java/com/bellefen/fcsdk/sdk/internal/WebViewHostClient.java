package com.bellefen.fcsdk.sdk.internal;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.utils.URLUtils;

import java.util.Map;

/**
 * Web client of the SDK web dialogs. Web pages stay in the dialog; app://common asks it to close
 * or refresh. A load error the dialog does not handle itself (handleUrlRedirect) goes to
 * WebViewDialog.handleLoadError. A finished page starts the heartbeat.
 */
public final class WebViewHostClient extends WebViewClient {
    public final WebViewDialog host;

    public WebViewHostClient(WebViewDialog host) {
        this.host = host;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        FCLog.d("shouldOverrideUrlLoading: " + url);
        if (url != null) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                host.url = url;
                return false;
            } else if (url.startsWith("file:///android_asset")) {
                return false;
            } else if (url.startsWith("javascript:")) {
                // Runs the script in the current page instead of navigating to it.
                view.evaluateJavascript(url, null);
                return true;
            } else if (url.startsWith("app://common")) {
                Map<String, String> params = URLUtils.parseQueryParams(url);
                if (params != null) {
                    String action = params.get("action");
                    if ("close".equals(action)) {
                        host.dismiss();
                    } else if ("refresh".equals(action) && host.webView != null && host.url != null) {
                        host.webView.loadUrl(host.url);
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        FCLog.d("onPageStarted:" + url);
        // The error flag is per page, so an error on the previous page does not carry over.
        host.retrying = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        FCLog.d("onPageFinished:" + url);
        if (host.retrying) {
            host.handleUrlRedirect("Error occurred on page finished.", "", -3);
        } else {
            host.heartbeatCount = 0;
            host.pageLoaded = true;
            host.resumed = true;
            host.startHeartbeat();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        onError(failingUrl, errorCode, description);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            onError(request.getUrl().toString(), error.getErrorCode(), error.getDescription().toString());
        } else {
            onError(request.getUrl().toString(), -1, error.toString());
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default implementation cancels the load. -2 marks SSL errors.
        super.onReceivedSslError(view, handler, error);
        onError(error.getUrl(), -2, error.toString());
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        onError(request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
    }

    /**
     * A true return from handleUrlRedirect means the dialog handled the error itself.
     */
    public void onError(String failingUrl, int errorCode, String description) {
        FCLog.d("onReceivedError, errorCode: " + errorCode + ", description: " + description + ", failingUrl: " + failingUrl);
        if (!host.handleUrlRedirect(description, failingUrl, errorCode)) {
            host.retrying = true;
            WebViewDialog.handleLoadError(host, failingUrl, errorCode, description);
        }
    }
}
