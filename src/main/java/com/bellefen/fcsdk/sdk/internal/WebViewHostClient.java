/*
 * Drives a WebViewDialog from WebView events and shares its fields: url holds the last http(s)
 * page for refresh, and retrying marks a failed page. Each page runs onPageStarted, which clears
 * retrying, then any error callbacks, which may set it through onError. Then onPageFinished either
 * sends the failure to handleUrlRedirect with code -3, or resets heartbeatCount and resumed and
 * starts the heartbeat.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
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
 * Web client of a WebViewDialog: keeps navigation on http(s) and the bundled assets, runs the
 * "app://" actions, starts the heartbeat on a loaded page and hands load errors to the dialog.
 */
public final class WebViewHostClient extends WebViewClient {
    public final WebViewDialog dialog;

    public WebViewHostClient(WebViewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        FCLog.d("shouldOverrideUrlLoading: " + url);
        // A null url falls through and is consumed without loading.
        if (url != null) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // Kept so the refresh action can load this page again.
                dialog.url = url;
                return false;
            } else if (url.startsWith("file:///android_asset")) {
                return false;
            } else if (url.startsWith("javascript:")) {
                // Run in the current page; returning true stops any navigation.
                view.evaluateJavascript(url, null);
                return true;
            } else if (url.startsWith("app://common")) {
                Map<String, String> params = URLUtils.parseQueryParams(url);
                // Missing params or an unknown action consume the link with no effect, and refresh
                // needs a stored url.
                if (params != null) {
                    String action = params.get("action");
                    if ("close".equals(action)) {
                        dialog.dismiss();
                    } else if ("refresh".equals(action) && dialog.url != null) {
                        view.loadUrl(dialog.url);
                    }
                }
                return true;
            } else if (url.startsWith("app://agreement")) {
                ((RealNameWebDialog) dialog).handleAgreementAction(url);
                return true;
            }
        }
        // Other schemes, e.g. tel: or market:, are neither loaded nor handed elsewhere.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        FCLog.d("onPageStarted:" + url);
        // The error flag is per page, so an error on the previous page does not carry over.
        dialog.retrying = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        FCLog.d("onPageFinished:" + url);
        RealNameWebDialog webDialog = (RealNameWebDialog) dialog;
        // The loading bar and placeholder are hidden and the WebView is shown on every finish,
        // failed pages included.
        webDialog.loadingBar.setVisibility(View.GONE);
        webDialog.placeholderView.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        if (dialog.retrying) {
            // -3 marks a failure known only at page finish, with an empty failing url.
            dialog.handleUrlRedirect("Error occurred on page finished.", "", -3);
        } else {
            // The heartbeat only starts for pages that finished with no recorded error.
            dialog.heartbeatCount = 0;
            dialog.resumed = true;
            dialog.startHeartbeat();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Errors of subresources such as images are ignored, so only a failed main page counts.
        if (!request.isForMainFrame()) {
            return;
        }
        onError(error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default implementation cancels the load; -2 marks SSL errors.
        super.onReceivedSslError(view, handler, error);
        onError(-2, error.toString(), error.getUrl());
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (!request.isForMainFrame()) {
            return;
        }
        // The HTTP status becomes the error code, e.g. 500 with its reason phrase.
        onError(errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), request.getUrl().toString());
    }

    /**
     * An error the dialog does not ignore marks the page failed and goes to the error handling.
     */
    private void onError(int errorCode, String description, String failingUrl) {
        FCLog.d("onReceivedError, errorCode: " + errorCode + ", description: " + description
                + ", failingUrl: " + failingUrl);
        // true means the dialog dealt with the error itself, so the page is not marked failed.
        if (dialog.handleUrlRedirect(description, failingUrl, errorCode)) {
            return;
        }
        // Set before the load-error handling, so the later onPageFinished takes the failure path
        // instead of starting the heartbeat.
        dialog.retrying = true;
        WebViewDialog.handleLoadError(dialog, failingUrl, errorCode, description);
    }
}
