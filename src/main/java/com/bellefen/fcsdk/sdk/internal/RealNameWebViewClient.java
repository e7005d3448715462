package com.bellefen.fcsdk.sdk.internal;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.utils.URLUtils;

import java.util.HashMap;
import java.util.Map;

public final class RealNameWebViewClient extends WebViewClient {
    public final RealNameAuthDialog2 dialog;

    public RealNameWebViewClient(RealNameAuthDialog2 dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onLoadResource(final WebView view, final String url) {
        JsLogger.log("onLoadResource:", url);
        super.onLoadResource(view, url);
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        JsLogger.log("onPageFinished:", url);
        // A finished load resets the heartbeat counter before heartbeats restart, so the count
        // starts over for each loaded page.
        dialog.heartbeatCount = 0;
        dialog.resumed = true;
        dialog.startHeartbeat();
    }

    @Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        JsLogger.log("onPageStarted:", url);
    }

    @Override
    public final void onReceivedError(final WebView view, final int errorCode,
                                final String description, final String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The older error callback has no main-frame filter, so every failure it reports is left
        // to shouldIgnoreError to decide.
        if (RealNameAuthDialog2.shouldIgnoreError(dialog, errorCode, failingUrl)) {
            return;
        }
        RealNameAuthDialog2.onReceivedError(dialog, view, errorCode, description, failingUrl);
    }

    @Override
    public final void onReceivedHttpError(final WebView view, final WebResourceRequest request,
                                    final WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Only main-frame HTTP errors are reported; failed subresources such as images are
        // ignored.
        if (!request.isForMainFrame()) {
            return;
        }
        if (RealNameAuthDialog2.shouldIgnoreError(dialog, errorResponse.getStatusCode(), request.getUrl().toString())) {
            return;
        }
        RealNameAuthDialog2.onReceivedError(dialog, view, errorResponse.getStatusCode(),
                errorResponse.getReasonPhrase(), request.getUrl().toString());
    }

    @Override
    public final void onReceivedSslError(final WebView view, final SslErrorHandler handler,
                                   final SslError error) {
        super.onReceivedSslError(view, handler, error);
        // SSL errors are reported with code -2; the superclass call has already cancelled the
        // load, as WebViewClient does by default.
        if (RealNameAuthDialog2.shouldIgnoreError(dialog, -2, error.getUrl())) {
            return;
        }
        RealNameAuthDialog2.onReceivedError(dialog, view, -2,
                error.toString(), error.getUrl());
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        JsLogger.log("shouldOverrideUrlLoading: ", url);
        // Both progress bars are shown for every navigation, including command URLs that are then
        // consumed.
        dialog.topProgressBar.setVisibility(View.VISIBLE);
        dialog.bottomProgressBar.setVisibility(View.VISIBLE);
        if (url.startsWith("https://") || url.startsWith("http://")) {
            if (url.startsWith("https://lcxsdk/realname/close")) {
                HashMap<String, String> paramMap = RealNameAuthDialog2.parseQuery(dialog, url);
                String isRealStr = paramMap.get("isReal");
                // A missing isReal, or isReal=1, closes the dialog; any other value consumes the
                // URL and leaves the dialog open.
                if (isRealStr == null || "1".equals(isRealStr)) {
                    String delay;
                    delay = paramMap.get("delay");
                    // delay is in milliseconds: delay=500 posts the close on the web view 500 ms
                    // later, while a missing, zero, negative or unparsable delay closes at once.
                    int delayTime = 0;
                    if (delay != null) {
                        try {
                            delayTime = Integer.parseInt(delay);
                        } catch (NumberFormatException e) {
                            FCLog.e(e.getMessage(), e);
                        }
                    }
                    // The same CloseDelayRunnable serves both the immediate and the delayed close.
                    Runnable close = new CloseDelayRunnable(this);
                    if (delayTime > 0) {
                        dialog.webView.postDelayed(close, delayTime);
                    } else {
                        close.run();
                    }
                }
                return true;
            } else if (url.startsWith("https://lcxsdk/realname/back")) {
                HashMap<String, String> paramMap = RealNameAuthDialog2.parseQuery(dialog, url);
                String hidden = paramMap.get("hidden");
                // A missing hidden, or hidden=0, shows the back button; any other value, e.g.
                // hidden=1, hides it.
                dialog.backButton.setVisibility(hidden == null || "0".equals(hidden) ? View.VISIBLE : View.GONE);
                return true;
            } else if (url.startsWith("https://lcxsdk/realname/tokenExpired")) {
                // The refresh sends the sign-in session token with a fresh verification token; its
                // result, or a SYSTEM_ERROR if starting the request throws, goes to TokenCallback.
                dialog.authenticating = true;
                SignInManager signInManager = ServiceHub.getInstance().signInManager;
                TokenCallback callback = new TokenCallback(this);
                FCLog.i("Fetching new access token.");
                try {
                    String vt = VerificationTokenHelper.getVerificationToken(CommonCapabilities.getInstance());
                    String sessionId = SessionManager.getInstance().getSignInSessionToken();
                    RequestDispatcher.getInstance().refreshAccessToken(sessionId, vt,
                            new AccessTokenRefreshCallback(signInManager, callback));
                } catch (Exception e) {
                    String msg = "Failed to get new access token: " + e.getMessage();
                    InternalSDKError error = new InternalSDKError(FCSDKErrorCode.SYSTEM_ERROR, msg);
                    FCLog.e("Fetching new access token failed: " + error);
                    callback.onComplete(error, null);
                }
                return true;
            }
            // Ordinary http(s) pages are recorded in dialog.url, and returning false lets the web
            // view load them itself.
            dialog.url = url;
            return false;
        } else if (url.startsWith("app://common")) {
            Map<String, String> params = URLUtils.parseQueryParams(url);
            if (params != null) {
                String action = params.get("action");
                if ("refresh".equals(action)) {
                    if (dialog.webView != null && !TextUtils.isEmpty(dialog.url2)) {
                        dialog.webView.loadUrl(dialog.url2);
                    }
                }
            }
            return true;
        }
        // Any other scheme is swallowed without loading, although the progress bars were already
        // shown.
        return true;
    }

    @Override
    public final void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
        if (Build.VERSION.SDK_INT < 23) {
            super.onReceivedError(view, request, error);
        }
        // Only main-frame failures reach the dialog, with the framework's error code and
        // description.
        if (!request.isForMainFrame()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            if (!RealNameAuthDialog2.shouldIgnoreError(dialog, error.getErrorCode(), request.getUrl().toString())) {
                RealNameAuthDialog2.onReceivedError(dialog, view, error.getErrorCode(), error.getDescription().toString(),
                        request.getUrl().toString());
            }
        } else {
            if (!RealNameAuthDialog2.shouldIgnoreError(dialog, WebViewClient.ERROR_UNKNOWN, request.getUrl().toString())) {
                RealNameAuthDialog2.onReceivedError(dialog, view, WebViewClient.ERROR_UNKNOWN, error.toString(),
                        request.getUrl().toString());
            }
        }
    }
}
