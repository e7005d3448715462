/*
 * Hosts the real-name authentication web page in a dialog with close and back buttons, two
 * progress bars and a JavaScript bridge registered as jsInterface. The constructor sets up the
 * WebView and its clients but loads nothing; show() loads url2, which setMessage can replace
 * beforehand. pause() and resume() cancel and restart the inherited heartbeat together with the
 * WebView's timers. The static helpers take the dialog as an argument: shouldIgnoreError filters
 * errors, onReceivedError reports a failure and swaps in a local error page, and parseQuery splits
 * a URL's query into a map.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.URLUtils;
import com.bellefen.fcsdk.sdk.common.widgets.MultiColorProgressBar;

import java.util.HashMap;

import org.json.JSONObject;

public final class RealNameAuthDialog2 extends WebDialogBase implements DialogView {

    public final ImageView closeButton;
    public final ImageView backButton;
    public final MultiColorProgressBar topProgressBar;
    public final MultiColorProgressBar bottomProgressBar;

    public boolean authenticating;

    public ActivityPair authCallback;

    public String url2;

    public RealNameAuthDialog2(Activity activity, final String url2) {
        super(activity, FCResources.getInstance(activity).getStyleId("FCSDKTransparentDialog"));

        final FCResources resources = FCResources.getInstance(activity);

        // Neither the back key nor a touch outside closes the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        pageLoaded = true;

        setContentView(resources.getLayoutId("fcsdk_real_name_auth_web"));

        topProgressBar = findViewById(
                resources.getId("fcsdk_gov_auth_progress_bar_top"));
        bottomProgressBar = findViewById(
                resources.getId("fcsdk_gov_auth_progress_bar_bottom"));
        closeButton = findViewById(
                resources.getId("fcsdk_gov_auth_close"));
        backButton = findViewById(resources.getId("fcsdk_gov_auth_back"));
        webView = findViewById(
                resources.getId("fcsdk_gov_auth_web_view"));

        closeButton.setOnClickListener(new CloseClickListener(this));
        backButton.setOnClickListener(new BackClickListener(this));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        // JavaScript and DOM storage are on for the page, while file access, extra windows and
        // password saving are off.
        webSettings.setAllowFileAccess(false);
        webSettings.setSavePassword(false);
        webSettings.setDomStorageEnabled(true);
        // Support ViewPort attribute.
        webSettings.setUseWideViewPort(true);
        // If the width of HTML content is larger than the WebView width, then it will be
        // displayed in overview mode.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        if (this.webView != null) {
            // Exposes this dialog to page scripts as the object jsInterface.
            this.webView.addJavascriptInterface(this,"jsInterface");
        }

        this.webView.setDownloadListener(new ExternalDownloadListener(this));

        this.webView.setWebChromeClient(new BrowserChromeClient(this));

        this.webView.setWebViewClient(new RealNameWebViewClient(this));
        // The URL is only stored here; show() loads it.
        this.url2 = url2;

    }

    public static boolean shouldIgnoreError(RealNameAuthDialog2 self, int errorCode,
        String description) {
        // True for HTTP 403 or a description ending in favicon.ico; for example code 404 with
        // description "GET /favicon.ico" is ignored, while 404 with "not found" is not.
        return errorCode == 403 ||
            (!TextUtils.isEmpty(description) &&
                description.endsWith("favicon.ico"));
    }

    @Override
    public final void show() {
        super.show();
        // Loads only when url2 is non-empty, after the dialog is shown, adding a requeststamp
        // parameter from AppUtil; url2 then keeps the built URL.
        if (this.url2!=null&&!this.url2.isEmpty()){
            HashMap<String,String> params=new HashMap<>();
            params.put("requeststamp", AppUtil.getRequestStamp());
            this.url2= URLUtils.buildUrl(this.url2,params,false);
            FCLog.d("URL: " + this.url2);
            this.webView.loadUrl(this.url2);
        }
    }

    @Override
    public final void resume() {
        // Resuming restarts the heartbeat (as WebViewDialog.resume does); show() would reload
        // the page.
        startHeartbeat();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    public final void setMessage(String message) {
        // The message is taken as the page URL for the next show(); it does not load anything by
        // itself.
        this.url2 = message;
    }

    public static void onReceivedError(RealNameAuthDialog2 self, WebView view,
            int errorCode, String description, String failingUrl) {
        FCLog.e("onReceivedError errorCode:" + errorCode);
        FCLog.e("onReceivedError description:" + description);
        FCLog.e("onReceivedError failingUrl:" + failingUrl);
        // The failure is reported as GOV_WEB_ERROR with JSON data such as {"code":404,"msg":"not
        // found"}; a failure while reporting is only printed, so the error page still loads.
        try {
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("code", errorCode);
            paramsMap.put("msg", description);
            String data = new JSONObject(paramsMap).toString();
            EventTracker.getInstance().logEventWithData(LogEvent.GOV_WEB_ERROR, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (self.webView != null) {
            self.webView.setVisibility(View.VISIBLE);
        }

        // The local error page gets the lowercased locale as lang; a locale of EN gives lang=en.
        view.loadUrl("file:///android_asset/web/base/error.html?lang=" + AppUtil.getLocale()
            .toLowerCase());
    }

    @Override
    public final void pause() {
        // Mirrors resume(): the heartbeat is cancelled and the WebView and its timers are paused.
        cancelHeartbeat();
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    public static HashMap parseQuery(RealNameAuthDialog2 self, String url) {
        try {
            final int index = url.indexOf('?');
            final String query = url.substring(index + 1);
            final String[] pairs = query.split("&");
            final HashMap<String, String> result = new HashMap<>();
            int i = 0;
            while (i < pairs.length) {
                final String[] pair = pairs[i].split("=");
                result.put(pair[0], pair.length > 1 ? pair[1] : "");
                i++;
            }
            return result;
        } catch (Exception e) {
            FCLog.e(e.getMessage(), e);
            return new HashMap<>();
        }
    }

    /** Set callback. @param callback An object of {@link ActivityPair}. */
    @Override
    public final void setListener(ActivityPair callback) {
        this.authCallback = callback;
    }



}
