/*
 * Hosts a real-name verification web page in a non-cancelable dialog and turns the page's
 * navigations into results for an OnRealNameListener. Once set up, the view, WebView settings and
 * clients are fixed; the page loads when the dialog is shown. A stamp parameter is added to the
 * URL first. Navigations to special http(s) URLs are consumed as commands: close ends with
 * success, back toggles the back button, tokenExpired fetches a new token and reloads. Main-frame
 * load failures are logged as an event and replaced by a bundled error page. The close and back
 * buttons dismiss and report a logout.
 */
package com.obtarel.lcx.sdk.internal.core.extras.government.cn;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.URLUtils;
import com.obtarel.lcx.sdk.common.widgets.MultiColorProgressBar;
import com.obtarel.lcx.sdk.internal.common.ui.LCXAutoDetectionWebDialog;
import com.obtarel.lcx.sdk.internal.core.ServiceContainer;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RealNameAuthWebDialog extends LCXAutoDetectionWebDialog implements RealNameAuthInterface {
    private ImageView mCloseIv;
    private ImageView mBackIv;
    private MultiColorProgressBar mProgressBarTop;
    private MultiColorProgressBar mProgressBarBottom;

    private OnRealNameListener onRealNameListener;
    /**
     * Page address loaded by show(); after the first show it holds the stamped URL, which
     * refresh() and updateWebPage() reload.
     */
    private String mUrl;
    private final LCXResources mRes;
    /**
     * Set when the page reports an expired token; updateWebPage() clears it so one token refresh
     * causes at most one reload.
     */
    private boolean isRealNameRetry;

    /**
     * The URL is stored after the delegating constructor has built the view, and nothing is loaded
     * until show().
     */
    public RealNameAuthWebDialog(Context context, String url) {
        this(context, LCXResources.getInstance(context).getStyleId("LCXTransparentDialog"));
        this.mUrl = url;
    }

    public RealNameAuthWebDialog(Context context, int themeResId) {
        super(context, themeResId);
        mRes = LCXResources.getInstance(context);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        enableWebDetection();
        initView();
    }

    /**
     * Uses the LAST_SUB_WINDOW type while CommonCapabilities reports a rating as showing,
     * otherwise a normal application window type.
     */
    private void setWindowType() {
        Window window = getWindow();
        if (window != null) {
            if (CommonCapabilities.getInstance().isRatingShowing()) {
                window.setType(WindowManager.LayoutParams.LAST_SUB_WINDOW);
            } else {
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
            }
        }
    }

    @Override
    public void show() {
        // The window type is applied before super.show() because a window's type must be set
        // before it is added to the window manager.
        setWindowType();
        super.show();
        if (mUrl != null && !mUrl.isEmpty()) {
            Map<String, String> params = new HashMap<>();
            params.put("requeststamp", AppUtil.getRequestStamp());
            // mUrl is replaced by the stamped URL, so later reloads reuse the same stamp rather
            // than a fresh one.
            mUrl = URLUtils.buildUrl(mUrl, params, false);

            LCXLog.d("URL: " + mUrl);
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void setRealNameUrl(String url) {
        this.mUrl = url;
    }

    /**
     * Runs from the token callback whether or not the token request failed, and reloads only if
     * the expired-token flag is still set.
     */
    public void updateWebPage() {
        if(isRealNameRetry) {
            isRealNameRetry = false;
            mWebView.loadUrl(mUrl);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
            // pauseTimers() pauses timers for every WebView in the process, not only this one, so
            // it is paired with resumeTimers() in onResume().
            mWebView.pauseTimers();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
            mWebView.resumeTimers();
        }
    }


    private void initView() {
        setContentView(mRes.getLayoutId("lcx_real_name_auth_web"));
        mProgressBarTop = findViewById(mRes.getId("lcx_gov_auth_progress_bar_top"));
        mProgressBarBottom = findViewById(mRes.getId("lcx_gov_auth_progress_bar_bottom"));
        mCloseIv = findViewById(mRes.getId("lcx_gov_auth_close"));
        mBackIv = findViewById(mRes.getId("lcx_gov_auth_back"));

        mWebView = findViewById(mRes.getId("lcx_gov_auth_web_view"));
        // Closing counts as a logout: the dialog is dismissed first, then the listener is told.
        mCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onRealNameListener != null) {
                    onRealNameListener.onLogout();
                }
            }
        });
        // The back button behaves the same as close; whether it is visible is driven by the page
        // through the back command URL.
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onRealNameListener != null) {
                    onRealNameListener.onLogout();
                }
            }
        });
        initWebView();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {

        // JavaScript and DOM storage are turned on for the page, while file access, password
        // saving and multiple windows are turned off.
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(false);
        settings.setAllowFileAccess(false);
        settings.setSavePassword(false);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        addJsInterface();
        // Downloads are not handled in the WebView; the URL is passed to another app through
        // ACTION_VIEW, and the absence of such an app is only logged.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                LCXLog.d("download start");
                LCXLog.d("download url:" + url);
                LCXLog.d("download agent:" + userAgent);
                LCXLog.d("download mimetype:" + mimetype);
                LCXLog.d("download contentDisposition:" + contentDisposition);
                LCXLog.d("download contentLength:" + contentLength);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LCXLog.d("no app to view download url:" + url);
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LCXLog.d("progress:" + newProgress);
                // Both bars receive the same 0 to 100 value.
                mProgressBarTop.setProgress(newProgress);
                mProgressBarBottom.setProgress(newProgress);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LCXLog.d("shouldOverrideUrlLoading: " + url);
                // Every navigation makes the progress bars visible again, including command URLs
                // that never load.
                mProgressBarTop.setVisibility(View.VISIBLE);
                mProgressBarBottom.setVisibility(View.VISIBLE);

                if (url.startsWith("https://") || url.startsWith("http://")) {
                    if (url.startsWith("https://lcxsdk/realname/close")) {
                        Map<String, String> params = parseUrlParams(url);
                        String isReal = params.get("isReal");
                        // A missing isReal counts as success. For example,
                        // close?isReal=1&delay=500 reports success after 500 ms, while
                        // close?isReal=0 is consumed and the dialog stays open.
                        if (isReal == null || "1".equals(isReal)) {
                            int delayTime = 0;
                            String delay = params.get("delay");

                            if (delay != null) {
                                try {
                                    // A delay that does not parse is logged and left at 0, so
                                    // success is reported at once.
                                    delayTime = Integer.parseInt(delay);
                                } catch (NumberFormatException e) {
                                    LCXLog.e(e.getMessage(), e);
                                }
                            }
                            if (delayTime > 0) {
                                mWebView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Re-checked when the delay ends, so a dialog closed in
                                        // the meantime does not also report success.
                                        if(isShowing()) {
                                            authSuccess();
                                        }
                                    }
                                }, delayTime);
                            } else {
                                if(isShowing()) {
                                    authSuccess();
                                }
                            }
                        }
                    } else if (url.startsWith("https://lcxsdk/realname/back")) {
                        Map<String, String> params = parseUrlParams(url);
                        String hidden = params.get("hidden");
                        // A missing hidden parameter or hidden=0 shows the button; any other
                        // value, such as hidden=1, removes it with GONE.
                        mBackIv.setVisibility(hidden == null || "0".equals(hidden) ? View.VISIBLE : View.GONE);
                    } else if (url.startsWith("https://lcxsdk/realname/tokenExpired")) {
                        // The flag is set before the token request so that updateWebPage() in its
                        // callback will reload.
                        isRealNameRetry = true;
                        ServiceContainer.getInstance().getAuthService().getNewAccessToken(new FunctionalCallback2<LCXError, String>() {
                            @Override
                            public void onComplete(LCXError error, String value) {
                                updateWebPage();
                            }
                        });
                    } else {
                        mCurrentUrl = url;
                        return false;
                    }
                    return true;
                } else if(url.startsWith("app://common")){
                    handleCommonAction(url);
                    return true;
                }
                return true;
            }

            // Only action=refresh is acted on; other actions or a query that gives no map are
            // ignored.
            private void handleCommonAction(String url) {
                Map<String, String> queryParams = URLUtils.parseQueryParams(url);
                if (queryParams != null) {
                    String action = queryParams.get("action");
                    if("refresh".equals(action)) {
                        refresh();
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LCXLog.d("onPageStarted:" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LCXLog.d("onPageFinished:" + url);
                // Called after every finished load, including the bundled error page.
                startDetectionTimer();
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
                // Below API 23 the legacy callback is the one that reports errors, after internal
                // errors are filtered out.
                if (isInternalError(errorCode, failingUrl)) {
                    //Do not process error for internal URLs
                    return;
                }
                onWebViewReceivedError(view, errorCode, description, failingUrl);
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of subframes and subresources are ignored; only the main document leads
                // to the error page.
                if (!request.isForMainFrame()) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (isInternalError(error.getErrorCode(), request.getUrl().toString())) {
                        //Do not process error for internal URLs
                        return;
                    }
                    onWebViewReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                } else {
                    if (isInternalError(-1, request.getUrl().toString())) {
                        //Do not process error for internal URLs
                        return;
                    }
                    onWebViewReceivedError(view, -1, error.toString(), request.getUrl().toString());
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handling of an SSL error is kept; the failure is then reported with
                // -2 as its code unless the URL ends in favicon.ico.
                super.onReceivedSslError(view, handler, error);
                if (isInternalError(-2, error.getUrl())) {
                    //Do not process error for internal URLs
                    return;
                }
                onWebViewReceivedError(view, -2, error.toString(), error.getUrl());
            }

            @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Main frame only; the HTTP status becomes the error code, so a 404 is logged as
                // code 404 and shows the error page, while a 403 is filtered out.
                if (!request.isForMainFrame()) {
                    return;
                }
                if (isInternalError(errorResponse.getStatusCode(), request.getUrl().toString())) {
                    //Do not process error for internal URLs
                    return;
                }
                onWebViewReceivedError(view, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), request.getUrl().toString());
            }
        });
    }

    protected void refresh() {
        if(mWebView != null && !TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    private boolean isInternalError(int errorCode, String failingUrl) {
        // 403 responses and favicon requests are ignored
        return (errorCode == 403) || (!TextUtils.isEmpty(failingUrl) && failingUrl.endsWith("favicon.ico"));
    }

    /**
     * Logs to the console, records the error event, then replaces the content with the error page.
     */
    private void onWebViewReceivedError(WebView view, int errorCode, String description, final String failingUrl) {

        LCXLog.e("onReceivedError errorCode:" + errorCode);
        LCXLog.e("onReceivedError description:" + description);
        LCXLog.e("onReceivedError failingUrl:" + failingUrl);

        logWebViewError(errorCode, description);
        showErrorPage(view);
    }

    private void showErrorPage(WebView view) {
        if(mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
        }
        // The error page is loaded into the WebView that reported the error, with the lower-cased
        // locale passed as the lang query parameter.
        view.loadUrl("file:///android_asset/web/base/error.html?lang="+ AppUtil.getLocale().toLowerCase());
    }


    /**
     * Records an event whose JSON looks like {"code":404,"msg":"Not Found"}; any exception is
     * printed rather than thrown, so the error page is still shown.
     */
    private void logWebViewError(int errorCode, String description){
        try {
            Map<String, Object> errorInfo = new HashMap<>();
            errorInfo.put("code",errorCode);
            errorInfo.put("msg",description);

            String json = new JSONObject(errorInfo).toString();
            PluginDataStore.getInstance().logEvent(LogEvent.GOV_WEB_ERROR, json);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void authSuccess() {
        // The dialog is dismissed before onSuccess runs, so the listener sees it already closed.
        dismiss();
        if (onRealNameListener != null) {
            onRealNameListener.onSuccess();
        }
    }

    @Override
    public void setOnRealNameListener(OnRealNameListener onRealNameListener) {
        this.onRealNameListener = onRealNameListener;
    }

    @Override
    public void showDialog() {
        show();
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    /**
     * Splits the text after the first '?' on & and =, keeping values without URL decoding;
     * close?isReal=1&delay=500 gives {isReal=1, delay=500}. With no '?' the whole URL is parsed, a
     * key with no '=' maps to "", and any exception leads to an empty map.
     */
    private Map<String, String> parseUrlParams(String url) {
        Map<String, String> map;
        try {
            String queryParams = url.substring(url.indexOf('?') + 1);
            String[] args = queryParams.split("&");
            map = new HashMap<>();
            for (String str : args) {
                String[] param = str.split("=");
                map.put(param[0], param.length > 1 ? param[1] : "");
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage(), e);
            map = new HashMap<>();
        }
        return map;
    }


    /**
     * onSuccess follows a successful close command; onLogout follows the close or back button.
     */
    public interface OnRealNameListener {
        void onSuccess();

        void onLogout();
    }


}
