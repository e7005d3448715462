/*
 * A dialog that hosts a WebView and turns its navigation and error callbacks into a few abstract
 * hooks for subclasses. onCreate has the subclass build its views, then attaches show, download,
 * chrome and page listeners to the web view. show() loads the base URL with a request stamp added,
 * and followed links pass through a scheme filter. Main-frame errors are offered to
 * onInterruptWebError and, unless consumed, set loadError and call onPageError. loadError is
 * cleared when a page starts and checked when loading reaches 100% or finishes, where a clean
 * finish starts the detection timer instead.
 */
package com.obtarel.lcx.sdk.internal.common.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.URLUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class LCXBaseWebDialog extends LCXAutoDetectionWebDialog {

    private final Context mContext;
    protected String mBaseUrl;

    /**
     * True after a main-frame error the subclass did not consume; cleared in onPageStarted, so it
     * describes only the current page load.
     */
    private boolean loadError;

    /**
     * Uses the transparent dialog style looked up by name and sets both URLs to baseUrl; the
     * theme-only constructor sets neither, so show() loads nothing while mBaseUrl stays empty.
     */
    public LCXBaseWebDialog(Context context, String baseUrl) {
        this(context, LCXResources.getInstance(context).getStyleId("LCXTransparentDialog"));
        mCurrentUrl = baseUrl;
        mBaseUrl = baseUrl;
    }

    public LCXBaseWebDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must create mWebView before initListeners runs, because every listener is
        // attached to it.
        initViews();
        initListeners();
    }

    protected abstract void initViews();

    /**
     * Reads mWebView's settings, so it only works once the web view exists; the last step hands
     * over to addJsInterface for the JavaScript bridge.
     */
    protected void initWebViewSettings() {
        WebSettings webSettings = mWebView.getSettings();
        // enable to run JavaScript.
        webSettings.setJavaScriptEnabled(true);
        // JavaScript can open windows automatically.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // disable multiple windows.
        webSettings.setSupportMultipleWindows(false);
        // avoid using cache and load online.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // disable file system access.
        webSettings.setAllowFileAccess(false);
        // enable LocalStorage.
        webSettings.setDomStorageEnabled(true);
        // disable zoom.
        webSettings.setSupportZoom(false);
        // ensure text size is as expected.
        webSettings.setTextZoom(100); // 100%
        // set default encoding UTF-8
        webSettings.setDefaultTextEncodingName("UTF-8");
        // add js bridge
        addJsInterface();
    }

    private void initListeners() {
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                LCXBaseWebDialog.this.onShow();
            }
        });
        // set download listener.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                LCXLog.d("download start");
                LCXLog.d("download url:" + url);
                LCXLog.d("download agent:" + userAgent);
                LCXLog.d("download mimetype:" + mimetype);
                LCXLog.d("download contentDisposition:" + contentDisposition);
                LCXLog.d("download contentLength:" + contentLength);

                // deal with download
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                // The URL is not downloaded in place but handed to whatever app handles
                // ACTION_VIEW for it; when none does, startActivity throws
                // ActivityNotFoundException and the download is only logged.
                if (mContext != null) {
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LCXLog.d("no app to view download url:" + url);
                    }
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LCXLog.d("progress:" + newProgress);
                // A load that reaches 100% after an unconsumed error is reported to the subclass
                // with code -3; the description text tells this path apart from the one in
                // onPageFinished.
                if (newProgress == 100 && loadError) {
                    onInterruptWebError(view, -3, "Error occurred when page loading completed.", "");
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                LCXLog.d("onJsAlert: " + message);
                return super.onJsAlert(view, url, message, result);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LCXLog.d("shouldOverrideUrlLoading: " + url);
                if (url != null) {
                    // Returning false lets the WebView load the URL itself, true means this code
                    // handled it; web links also update mCurrentUrl so refresh() reloads the last
                    // followed page, while asset pages load without updating it.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        mCurrentUrl = url;
                        return false;
                    } else if (url.startsWith("file:///android_asset")) {
                        return false;
                    } else if (url.startsWith("javascript:")) {
                        // javascript: URLs run in the current page instead of navigating.
                        view.evaluateJavascript(url, null);
                        return true;
                    } else if (url.startsWith("app://common")) {
                        handleCommonAction(url);
                        return true;
                    }
                }
                // Null URLs and every other scheme go to the subclass, whose return value is
                // passed back to the WebView.
                return onOverrideUrlLoading(view, url);
            }

            // Reads the action query parameter: close dismisses the dialog, refresh reloads
            // mCurrentUrl, and any other value or a null parameter map does nothing.
            private void handleCommonAction(String url) {
                Map<String, String> params = URLUtils.parseQueryParams(url);
                if (params != null) {
                    String action = params.get("action");
                    if ("close".equals(action)) {
                        dismiss();
                    } else if ("refresh".equals(action)){
                        refresh();
                    }
                }
            }

            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LCXLog.d("onPageStarted:" + url);
                // Resetting here keeps an error from the previous page from being reported against
                // this one.
                loadError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LCXLog.d("onPageFinished:" + url);
                // The subclass hears about every finished page first, even a failed one; then the
                // error is reported with -3, or for a clean load the detection timer starts.
                LCXBaseWebDialog.this.onPageFinished(view);
                if (loadError) {
                    onInterruptWebError(view, -3, "Error occurred on page finished.", "");
                } else {
                    startDetectionTimer();
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                LCXLog.d("onLoadResource:" + url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 this is only reached through the default of the request-based
                // callback, which reports the error itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                LCXLog.d("onReceivedError, errorCode: " + errorCode
                        + ", description: " + description
                        + ", failingUrl: " + failingUrl);

                // A true return means the subclass consumed the error, so neither the flag nor
                // onPageError is touched; false marks the page as failed and shows the error page.
                if (!onInterruptWebError(view, errorCode, description, failingUrl)) {
                    loadError = true;
                } else {
                    return;
                }

                showErrorPage(view);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors from images, scripts and other subresources are ignored; only the page
                // itself counts.
                if (!request.isForMainFrame()) {
                    return;
                }
                // getErrorCode and getDescription exist only from API 23, so older levels report
                // -1 and the error's toString instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LCXLog.d("onReceivedError, errorCode: " + error.getErrorCode()
                            + ", description: " + error.getDescription()
                            + ", failingUrl: " + request.getUrl());

                    if (!onInterruptWebError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString())) {
                        loadError = true;
                    } else {
                        return;
                    }
                } else {
                    LCXLog.d("onReceivedError, errorCode: -1"
                            + ", failingUrl: " + request.getUrl());

                    if (!onInterruptWebError(view, -1, error.toString(), request.getUrl().toString())) {
                        loadError = true;
                    } else {
                        return;
                    }
                }

                showErrorPage(view);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handling cancels the request, so the page is not loaded; the
                // subclass then sees code -2 with the error's text.
                super.onReceivedSslError(view, handler, error);
                LCXLog.d("onReceivedSslError, errorCode: -2"
                        + ", failingUrl: " + error.getUrl());

                if (!onInterruptWebError(view, -2, error.toString(), error.getUrl())) {
                    loadError = true;
                } else {
                    return;
                }

                showErrorPage(view);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                LCXLog.d("onReceivedHttpError, errorCode: " + errorResponse.getStatusCode()
                        + ", description: " + errorResponse.getReasonPhrase()
                        + ", failingUrl: " + request.getUrl());

                // Every HTTP error is logged above, but only one for the page itself goes on; its
                // status code, e.g. 404, is passed as errorCode with the reason phrase as
                // description.
                if (!request.isForMainFrame()) {
                    return;
                }

                if (!onInterruptWebError(view, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), request.getUrl().toString())) {
                    loadError = true;
                } else {
                    return;
                }

                showErrorPage(view);
            }
        });
    }

    /**
     * Lets the subclass show its error view. The flag that the error handlers just set stays
     * set until the next page starts.
     */
    private void showErrorPage(WebView view) {
        onPageError();
    }

    @Override
    public void show() {
        super.show();
        // The stamped URL replaces mBaseUrl before loading, while mCurrentUrl keeps the unstamped
        // one; since loadUrl does not pass through shouldOverrideUrlLoading, refresh() reloads
        // that unstamped URL until a link is followed.
        if (!TextUtils.isEmpty(mBaseUrl)) {
            Map<String, String> params = new HashMap<>();
            params.put("requeststamp", AppUtil.getRequestStamp());
            mBaseUrl = URLUtils.buildUrl(mBaseUrl, params, false);

            LCXLog.d("mBaseUrl: " + mBaseUrl);
            mWebView.loadUrl(mBaseUrl);
        }
    }

    public void refresh() {
        // Does nothing when the web view is not created or no current URL is known.
        if (mWebView != null && ! TextUtils.isEmpty(mCurrentUrl)) {
            mWebView.loadUrl(mCurrentUrl);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped when no web view exists yet; resumeTimers and pauseTimers act on every WebView
        // in the process, not only this one.
        if (mWebView != null) {
            mWebView.onResume();
            mWebView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
            mWebView.pauseTimers();
        }
    }

    /**
     * Receives null and non-web URLs the filter did not handle; returning true stops the WebView
     * from loading the URL.
     */
    protected abstract boolean onOverrideUrlLoading(WebView view, String url);

    /**
     * Return true to consume the error, so loadError stays unset and onPageError is not called;
     * codes -1, -2 and -3 come from this class for older API levels, SSL errors and errors seen at
     * page end.
     */
    protected abstract boolean onInterruptWebError(WebView view, int errorCode, String description, String failingUrl);

    protected abstract void onPageFinished(WebView view);

    protected abstract void onPageError();

    protected abstract void onShow();
}
