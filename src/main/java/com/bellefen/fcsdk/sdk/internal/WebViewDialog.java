/*
 * Abstract dialog base that hosts a WebView and loads its page with HTTP DNS support. onCreate and
 * show both build the web view through the subclass's initWebView and attach the download, chrome
 * and host clients. show also resets the host's DNS entry, adds a requeststamp query parameter to
 * baseUrl and loads it. handleLoadError reacts to a failed load by toggling HTTP DNS for the host,
 * then either reloads through show or shows the error page. pause and resume stop and restart the
 * heartbeat and the WebView together.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bellefen.fcsdk.sdk.common.FCEventLogger;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.libs.http.FCDnsResolver;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.URLUtils;
import com.bellefen.http.okhttp.domain.HttpDnsConfig;
import com.bellefen.http.okhttp.utils.HttpUtils;

import java.net.URL;
import java.util.HashMap;

public abstract class WebViewDialog extends WebDialogBase {
    /**
     * The URL that show loads; it starts equal to url, and each show rewrites it with a
     * requeststamp parameter.
     */
    public String baseUrl;
    /**
     * Cleared at the end of every handleLoadError call, whichever branch ran.
     */
    public boolean retrying;
    public final Activity activity;

    public WebViewDialog(Activity activity, String url) {
        super(activity, FCResources.getInstance(activity).getStyleId("FCSDKTransparentDialog"));
        this.activity = activity;
        this.url = url;
        this.baseUrl = url;
    }


    public abstract boolean handleUrlRedirect(String url, String requestCode, int code);

    public abstract void initWebView();

    /**
     * The error-page branches cast the dialog to RealNameWebDialog, so only that subclass may be
     * passed. With HTTP DNS on, an enabled host entry that has an IPv4 address is disabled and the
     * error page shown; an address of "0" skips the IP error log. A disabled entry with no address
     * is enabled and the page reloaded through show. The other two combinations do nothing. With
     * HTTP DNS off, or on any exception, the error page is shown.
     */
    public static void handleLoadError(WebViewDialog dialog, String url, int errorCode, String description) {
        try {
            if (FCDnsResolver.getInstance().isHttpDnsEnable()) {
                String host = (new URL(url)).getHost();

                HttpDnsConfig config = HttpUtils.config;

                HttpDnsConfig.DomainConfig domainConfig = config.getDomainConfig(host);
                domainConfig.setHost(host);

                if (domainConfig.isEnable()) {
                    if (domainConfig.getIpV4() != null) {
                        domainConfig.setEnable(false);
                        config.addDomainConfig(domainConfig);
                        if (!"0".equals(domainConfig.getIpV4())) {
                            FCEventLogger.logIpRequestError(url, errorCode, description);
                        }

                        RealNameWebDialog webDialog = (RealNameWebDialog) dialog;
                        webDialog.loadingBar.setVisibility(View.GONE);
                        webDialog.placeholderView.setVisibility(View.GONE);
                        webDialog.showErrorPage();
                    }
                } else if (domainConfig.getIpV4() == null) {
                    // Retry once through HTTP DNS before showing the error page.
                    domainConfig.setEnable(true);
                    config.addDomainConfig(domainConfig);
                    dialog.show();
                }
            } else {
                RealNameWebDialog webDialog = (RealNameWebDialog) dialog;
                webDialog.loadingBar.setVisibility(View.GONE);
                webDialog.placeholderView.setVisibility(View.GONE);
                webDialog.showErrorPage();
            }
        } catch (Exception exception) {
            FCLog.e(exception.getMessage());
            RealNameWebDialog webDialog = (RealNameWebDialog) dialog;
            webDialog.loadingBar.setVisibility(View.GONE);
            webDialog.placeholderView.setVisibility(View.GONE);
            webDialog.showErrorPage();
        }

        dialog.retrying = false;

    }

    public final void resume() {
        this.startHeartbeat();
        WebView webView = this.webView;
        if (webView != null) {
            webView.onResume();
            // WebView pauseTimers and resumeTimers act on every WebView in the process, not only
            // this one.
            this.webView.resumeTimers();
        }

    }

    public final void setupWebSettings() {
        // Must run after initWebView has set webView. Cache mode 2 is WebSettings.LOAD_NO_CACHE,
        // so each load skips the cache, and the dialog itself is exposed to page scripts as
        // jsInterface.
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(false);
        settings.setCacheMode(2);
        settings.setAllowFileAccess(false);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setTextZoom(100);
        settings.setDefaultTextEncodingName("UTF-8");
        if (this.webView != null) {
            this.webView.addJavascriptInterface(this, "jsInterface");
        }

    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.initWebView();
        this.setOnShowListener(new AgreementShowListener(this));
        this.webView.setDownloadListener(new WebDownloadListener2(this));
        this.webView.setWebChromeClient(new WebViewChromeClient(this));
        this.webView.setWebViewClient(new WebViewHostClient(this));
    }

    @Override
    public final void show() {
        super.show();
        // An empty baseUrl shows the bare dialog without rebuilding or loading the web view.
        if (!TextUtils.isEmpty(this.baseUrl)) {
            this.initWebView();
            this.setOnShowListener(new AgreementShowListener(this));
            this.webView.setDownloadListener(new WebDownloadListener2(this));
            this.webView.setWebChromeClient(new WebViewChromeClient(this));
            this.webView.setWebViewClient(new WebViewHostClient(this));
            String url = this.baseUrl;

            try {
                String host = (new URL(url)).getHost();

                HttpDnsConfig config = HttpUtils.config;
                HttpDnsConfig.DomainConfig domainConfig = config.getDomainConfig(host);

                // Each show gives the host zero retries and no cached IPv4 address, so
                // handleLoadError starts from a fresh entry. A malformed URL is only logged, and
                // the load still proceeds.
                domainConfig.setRetryCount(0);
                domainConfig.setHost(host);
                domainConfig.setIpV4(null);
                config.addDomainConfig(domainConfig);
            } catch (Exception exception) {
                FCLog.e(exception.getMessage());
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("requeststamp", AppUtil.getRequestStamp());
            this.baseUrl = URLUtils.buildUrl(this.baseUrl, params, false);
            FCLog.d("mBaseUrl: " + this.baseUrl);
            this.webView.loadUrl(this.baseUrl);

        }
    }

    public final void pause() {
        this.cancelHeartbeat();
        WebView webView = this.webView;
        if (webView != null) {
            webView.onPause();
            this.webView.pauseTimers();
        }

    }

}
