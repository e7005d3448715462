package com.obtarel.lcx.sdk.internal.core.extras.customerservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.permission.MediaPermissionType;
import com.obtarel.lcx.sdk.common.permission.PermissionUtils;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.URLUtils;
import com.obtarel.lcx.sdk.internal.common.ui.LCXAutoDetectionWebActivity;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustomerServiceActivity extends LCXAutoDetectionWebActivity {
    /**
     * Intent action that CustomerServiceProvider resolves inside the app's own package to launch
     * this activity.
     */
    public static final String ACTION_CUSTOMER_SERVICE = "com.obtarel.lcx.customer_service";
    public static final int TYPE_CUSTOMER_SERVICE = 1;
    /**
     * Stored in the "type" extra; only TYPE_ACCOUNT_CANCELLATION is ever compared, so any other
     * value, including the default 1 used when the extra is missing, is logged as customer
     * service.
     */
    public static final int TYPE_ACCOUNT_CANCELLATION = 2;
    /**
     * Request code given to startActivityForResult for the file chooser and matched again in
     * onActivityResult.
     */
    public final int CHOOSE_REQUEST_CODE = 5320;
    /**
     * Pending upload callback from onShowFileChooser; every path that answers it also nulls it, so
     * the WebView is answered at most once per request.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Set by the main-frame error callbacks, and cleared when a page starts and when the error
     * page is loaded; onPageFinished and onProgressChanged read it to decide whether to run error
     * handling.
     */
    private boolean loadError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logActivityPopUp();
        enableWebDetection();
        initView();
    }

    private void initView() {
        // Layout and view ids are looked up by name at runtime through LCXResources, not through
        // generated R constants.
        setContentView(LCXResources.getInstance(this).getLayoutId("lcx_customer_service"));
        mWebView = findViewById(LCXResources.getInstance(this).getId("cs_web_view"));
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(webChromeClient);
        // Downloads are not handled in-app: the URL goes to whatever app can view it, and if none
        // exists the download is only logged and dropped.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LCXLog.d("no app to view download url:" + url);
                }
            }
        });
        setWebViewSettings();

        ImageView mCloseBtn = findViewById(LCXResources.getInstance(this).getId("cs_close_btn"));
        // The close button takes the same path as the system back key.
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWebView != null) {
                    onBackPressed();
                }
            }
        });

        // getStringExtra can yield null; isServiceUrl treats null and empty as not allowed.
        String url = getIntent() == null ? "" : getIntent().getStringExtra("url");
        // A URL outside both configured origins finishes the activity before anything is loaded.
        if (!isServiceUrl(url)) {
            LCXLog.e("Unexpected customer service url: " + url);
            finish();
            return;
        }
        mCurrentUrl = url;
        // Only loads made through loadUrl with getHeader carry the bearer token, here and in
        // refresh; navigations the WebView performs itself after shouldOverrideUrlLoading returns
        // false do not.
        mWebView.loadUrl(url, getHeader());
    }

    private boolean isServiceUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        CustomerServiceProvider provider = CustomerServiceProvider.getInstance();
        return hasSameOrigin(uri, provider.getCustomerServiceUrl())
                || hasSameOrigin(uri, provider.getAccountCancellationUrl());
    }

    private static boolean hasSameOrigin(Uri uri, String baseUrl) {
        if (uri == null || TextUtils.isEmpty(baseUrl)) {
            return false;
        }
        Uri base = Uri.parse(baseUrl);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost())
                && base.getPort() == uri.getPort();
    }

    /**
     * Built on every call so the current access token is used; with no token the map is empty and
     * the page loads without authorization.
     */
    private Map<String, String> getHeader() {
        String accessToken = DataContainer.getInstance().getAccessToken();
        Map<String, String> header = new HashMap<>();
        if (!TextUtils.isEmpty(accessToken)) {
            // Add authorization header
            header.put("Authorization", "Bearer " + accessToken);
        }
        return header;
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void setWebViewSettings() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowContentAccess(false);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setDatabaseEnabled(false);
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportMultipleWindows(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        addJsInterface();
    }

    /**
     * Any openable content type may be picked; the choice comes back through onActivityResult
     * under CHOOSE_REQUEST_CODE.
     */
    private void openFileChooseProcess() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        Intent chooser = Intent.createChooser(intent, "Choose");
        startActivityForResult(chooser, CHOOSE_REQUEST_CODE);
    }

    @JavascriptInterface
    @Override
    public void callNativeAPI(final String funcName, final String parameters) {
        super.callNativeAPI(funcName, parameters);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ("refresh".equals(funcName)) {
                    refresh();
                } else if ("onAccountCancelled".equalsIgnoreCase(funcName)) {
                    applyAccountCancellation();
                } else if ("backToGame".equalsIgnoreCase(funcName)) {
                    finish();
                }
            }
        });
    }

    /**
     * On failure the error is logged and the page stays open. On success the submit event is
     * logged, the SDK signs out, and the activity closes.
     */
    private void applyAccountCancellation() {
        AccountCancellationProvider.getInstance().applyAccountCancellation(lcxError -> {
            if (lcxError != null) {
                LCXLog.e("Failed to apply account cancellation: " + lcxError);
            } else {
                PluginDataStore.getInstance().logEvent(LogEvent.ACCOUNT_CANCELLATION_PAGE_SUBMIT);
                LCXSDK.signOut(CustomerServiceActivity.this);
                finish();
            }
        });
    }

    /**
     * Reloads the last accepted URL with a freshly built header; does nothing once onDestroy has
     * nulled the view or when no URL is known.
     */
    private void refresh() {
        if (mWebView != null && !TextUtils.isEmpty(mCurrentUrl)) {
            mWebView.loadUrl(mCurrentUrl, getHeader());
        }
    }

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LCXLog.d("shouldOverrideUrlLoading:" + url);
            if (url != null) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    if (!isServiceUrl(url)) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            LCXLog.e("Failed to open url: " + url);
                        }
                        return true;
                    }
                    // Keeps mCurrentUrl on the latest in-origin page so refresh reloads it rather
                    // than the start URL.
                    mCurrentUrl = url;
                    return false;
                } else if (url.startsWith("file:///android_asset")) {
                    return false;
                } else if (url.startsWith("javascript:")) {
                    // javascript: URLs run in the current page instead of navigating away from it.
                    view.evaluateJavascript(url, null);
                    return true;
                } else if (url.startsWith("app://common")) {
                    handleCommonAction(url);
                    return true;
                }
            }
            return true;
        }

        private void handleCommonAction(String url) {
            Map<String, String> parse = URLUtils.parseQueryParams(url);
            if (parse != null) {
                String action = parse.get("action");
                if ("refresh".equals(action)) {
                    refresh();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LCXLog.d("onPageStarted : " + url);
            // Resetting here makes loadError describe only the load that is starting.
            loadError = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LCXLog.d("onPageFinished : " + url);
            // The base class's detection timer starts only for loads that finished with no
            // recorded error; otherwise code -3 is reported.
            if (loadError) {
                onWebViewReceivedError(view, -3, "Error occurred on page finished.", "");
            } else {
                startDetectionTimer();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default SSL handling cancels the load; the failure is then reported with code -2
            // and the error's URL.
            super.onReceivedSslError(view, handler, error);
            loadError = true;
            onWebViewReceivedError(view, -2, error.toString(), error.getUrl());
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Failures of sub-resources such as images or scripts are ignored, so only a failed
            // page replaces the content with the error page.
            if (!request.isForMainFrame()) {
                return;
            }
            loadError = true;
            // Below API 23 the error's own code and description are not read, so ERROR_UNKNOWN and
            // the error's toString text are reported instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                onWebViewReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            } else {
                onWebViewReceivedError(view, ERROR_UNKNOWN, error.toString(), request.getUrl().toString());
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // From API 23 this is only reached through the default of the request-based
            // callback, which reports the error itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            loadError = true;
            onWebViewReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (!request.isForMainFrame()) {
                return;
            }
            loadError = true;
            // An HTTP error on the page itself, such as 404, is reported with the status as the
            // code and the reason phrase as the description.
            onWebViewReceivedError(view, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), request.getUrl().toString());
        }
    };

    /**
     * Logs the failure, replaces the page with the bundled error page in the current language,
     * then records an analytics event.
     */
    private void onWebViewReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LCXLog.e("onReceivedError errorCode:" + errorCode);
        LCXLog.e("onReceivedError description:" + description);
        LCXLog.e("onReceivedError failingUrl:" + failingUrl);
        if (mWebView != null) {
            // Clearing the flag before loading the error page keeps the later finish and progress
            // callbacks from entering this method again for the same failure.
            loadError = false;
            view.loadUrl("file:///android_asset/web/base/error.html?lang=" + AppUtil.getLanguage());
        }
        logWebViewError(errorCode, description);
    }

    /**
     * Sends JSON such as {"code":404,"msg":"Not Found"} under the event that matches the "type"
     * extra. Exceptions are caught so that logging never interrupts error handling.
     */
    protected void logWebViewError(int code, String msg) {
        try {
            Map<String, Object> logMap = new HashMap<>();
            logMap.put("code", code);
            logMap.put("msg", msg);
            String logInfo = new JSONObject(logMap).toString();
            Intent intent = getIntent();
            if (intent != null && getIntent().getIntExtra("type", 1) == TYPE_ACCOUNT_CANCELLATION) {
                PluginDataStore.getInstance().logEvent(LogEvent.ACCOUNT_CANCELLATION_PAGE_ERROR, logInfo);
            } else {
                PluginDataStore.getInstance().logEvent(LogEvent.CS_WEB_ERROR, logInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The type check mirrors logWebViewError: only TYPE_ACCOUNT_CANCELLATION selects the
     * cancellation event.
     */
    private void logActivityPopUp() {
        Intent intent = getIntent();
        if (intent != null && getIntent().getIntExtra("type", 1) == TYPE_ACCOUNT_CANCELLATION) {
            PluginDataStore.getInstance().logEvent(LogEvent.ACCOUNT_CANCELLATION_PAGE_POPUP);
        } else {
            PluginDataStore.getInstance().logEvent(LogEvent.CS_POPUP);
        }
    }

    private final WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // Runs error handling with code -3 when a load reaches full progress while loadError
            // is still set.
            if (progress == 100 && loadError) {
                onWebViewReceivedError(view, -3, "Error occurred when page loading completed.", "");
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView this activity will answer the callback later,
            // through onActivityResult or the denial path in requestPermissions.
            CustomerServiceActivity.this.filePathCallback = filePathCallback;
            requestPermissions(CustomerServiceActivity.this);
            return true;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(view);
            resultMsg.sendToTarget();
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
    };

    @Override
    protected void onResume() {
        // resumeTimers and pauseTimers act on every WebView in the process, not only this one.
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
            mWebView.resumeTimers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
            mWebView.pauseTimers();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            // Nulling the field makes refresh, the close button and onWebViewReceivedError skip
            // their WebView work after destruction.
            mWebView = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser, or any non-OK result, answers the pending callback with null
        // whatever the request code, so the page can start another upload.
        if (resultCode != RESULT_OK) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            return;
        }
        if (requestCode == CHOOSE_REQUEST_CODE) {
            if (filePathCallback != null) {
                // An OK result yields a one-element array; if the chooser returned no data, that
                // element is null.
                Uri result = data == null ? null : data.getData();
                filePathCallback.onReceiveValue(new Uri[]{result});
                filePathCallback = null;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded to PermissionUtils, the same helper that requestPermissions
        // registers its listener with.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Asks for image read permission. If nothing is denied the chooser opens; otherwise the
     * pending callback is answered with null after 200 ms, unless something else has answered it
     * first.
     */
    private void requestPermissions(Activity activity) {
        PermissionUtils.registerReadMediaPermission(activity, MediaPermissionType.IMAGES, new PermissionUtils.OnRegisterPermissionListener() {
            @Override
            public void onRegisterPermissionsComplete(String... deniedPermissions) {
                if (deniedPermissions == null || deniedPermissions.length == 0) {
                    LCXLog.d("Permission allowed!");
                    openFileChooseProcess();
                } else {
                    LCXLog.d("Permission denied!");
                    mWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (filePathCallback != null) {
                                filePathCallback.onReceiveValue(null);
                                filePathCallback = null;
                            }
                        }
                    }, 200);
                }
            }
        });
    }
}
