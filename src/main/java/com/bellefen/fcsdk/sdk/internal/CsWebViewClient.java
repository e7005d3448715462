/*
 * Decides for each URL whether the customer service WebView loads it, and tracks load state on the
 * activity. Pages with the same origin as the customer service or account cancellation URL load in
 * place; other web links go to an external app. Main-frame and SSL errors set pageLoadFailed,
 * which onPageStarted clears and onPageFinished checks to choose between the error page and
 * startHeartbeat.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.utils.URLUtils;
import com.bellefen.fcsdk.sdk.internal.core.extras.customerservice.CustomerServiceActivity;

import java.util.Map;

/**
 * Keeps the customer service page on http(s) and the bundled assets, runs "app://common" actions,
 * starts the heartbeat when a page has loaded and shows the error page on a load error.
 */
public final class CsWebViewClient extends WebViewClient {
    public final CustomerServiceActivity activity;

    public CsWebViewClient(CustomerServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        FCLog.d("shouldOverrideUrlLoading:" + url);
        // Returning true cancels the navigation and false lets the WebView load it; a null URL or
        // an unknown scheme is cancelled.
        if (url != null) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // Other sites open outside, so only the service's pages reach the native bridge.
                if (!isServiceUrl(url)) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        FCLog.e("Failed to open url: " + url);
                    }
                    // true even when no app could open the link, so the page never leaves for
                    // another origin.
                    return true;
                }
                activity.url = url;
                return false;
            } else if (url.startsWith("file:///android_asset")) {
                // Bundled asset pages load inside the WebView.
                return false;
            } else if (url.startsWith("javascript:")) {
                // javascript: URLs run in the current page instead of navigating.
                view.evaluateJavascript(url, null);
                return true;
            } else if (url.startsWith("app://common")) {
                // Only action=refresh is acted on, and the refresh runs at once on this thread;
                // other actions or a query that cannot be parsed are dropped.
                Map<String, String> parse = URLUtils.parseQueryParams(url);
                if (parse != null && "refresh".equals(parse.get("action"))) {
                    new CustomerServiceCommandRunnable(activity, "refresh").run();
                }
                return true;
            }
        }
        return true;
    }

    private static boolean isServiceUrl(String url) {
        Uri uri = Uri.parse(url);
        return hasSameOrigin(uri, CsHelper.getInstance().getCustomerServiceUrl())
                || hasSameOrigin(uri, CsHelper.getInstance().accountCancellationUrl);
    }

    /**
     * Scheme and host are compared ignoring case, ports exactly, and paths are ignored. Example: a
     * base with https, host h and no port matches any https URL on h with no port, but not h with
     * an explicit 443, since getPort gives -1 when no port is written. An empty base never
     * matches.
     */
    public static boolean hasSameOrigin(Uri uri, String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            return false;
        }
        Uri base = Uri.parse(baseUrl);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost())
                && base.getPort() == uri.getPort();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        FCLog.d("onPageStarted : " + url);
        // Cleared at each start so a failure of the previous page does not carry over.
        activity.pageLoadFailed = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        FCLog.d("onPageFinished : " + url);
        // A failure seen during this load shows the error page instead of starting hang detection.
        if (activity.pageLoadFailed) {
            CustomerServiceActivity.onReceivedError(activity, view, -3, "Error occurred on page finished.", "");
        } else {
            activity.startHeartbeat();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // super cancels the request, as WebViewClient does by default, and the error is then shown
        // with code -2.
        super.onReceivedSslError(view, handler, error);
        activity.pageLoadFailed = true;
        CustomerServiceActivity.onReceivedError(activity, view, -2, error.toString(), error.getUrl());
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Failures of subresources such as images are ignored; only the main document marks the
        // page failed.
        if (!request.isForMainFrame()) return;
        activity.pageLoadFailed = true;
        CustomerServiceActivity.onReceivedError(activity, view, error.getErrorCode(),
                String.valueOf(error.getDescription()), request.getUrl().toString());
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (!request.isForMainFrame()) return;
        activity.pageLoadFailed = true;
        // The HTTP status, for example 404, becomes the reported error code.
        CustomerServiceActivity.onReceivedError(activity, view, errorResponse.getStatusCode(),
                errorResponse.getReasonPhrase(), request.getUrl().toString());
    }
}
