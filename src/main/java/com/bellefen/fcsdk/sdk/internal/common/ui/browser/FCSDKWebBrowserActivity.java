package com.bellefen.fcsdk.sdk.internal.common.ui.browser;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.StoreInterface;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.URLUtils;
import com.bellefen.fcsdk.sdk.internal.BaseActivity;
import com.bellefen.fcsdk.sdk.internal.CloseClickListener2;
import com.bellefen.fcsdk.sdk.internal.CsWebViewClient;
import com.bellefen.fcsdk.sdk.internal.EventTracker;
import com.bellefen.fcsdk.sdk.internal.H5CommandRunnable;
import com.bellefen.fcsdk.sdk.internal.ImmersiveModeListener;
import com.bellefen.fcsdk.sdk.internal.NoOpChromeClient;
import com.bellefen.fcsdk.sdk.internal.RefreshClickListener;
import com.bellefen.fcsdk.sdk.internal.WebBrowserBackClickListener;
import com.bellefen.fcsdk.sdk.internal.WebDownloadListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FCSDKWebBrowserActivity extends BaseActivity {

    // common param keys
    public static final String EXTRA_URL = "url";
    /**
     * 1 requests sensor portrait; any other value, including a missing extra read as 0, gives
     * sensor landscape.
     */
    public static final String EXTRA_ORIENTATION = "orientation";
    /**
     * Read with a default of true, so the bottom bar shows unless the extra is set to false.
     */
    public static final String EXTRA_SHOW_BOTTOM_BAR = "show_bottom_bar";

    /**
     * Set by the agreement flow before it opens a page: load errors are then logged as
     * AGREEMENT_VIEW_ERROR.
     */
    public static StoreInterface.AgreementInterface errorReporter;

    /**
     * Taken from contentLayout in initView; its buttons are wired in initListener.
     */
    private BrowserBottomBar mBottomBar;
    public BrowserContentLayout contentLayout;
    /**
     * False from each intercepted navigation until that page's onPageFinished. A load error while
     * it is false swaps in the bundled error page; once it is true the page that loaded stays. It
     * starts false, so errors on the first load are handled too.
     */
    private volatile boolean mPageFinished;
    /** The page whose load started last; null while the opened page is the only one loading. */
    private volatile String mPageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation();
        created = true;

        // requestWindowFeature inside setFullScreen must run before initView calls setContentView,
        // and initListener needs the views initView finds, so this order is required.
        setFullScreen();
        initView();
        initListener();
    }

    public void initView() {
        FCResources mResource = FCResources.getInstance(this);
        setContentView(FCResources.getInstance(this).getLayoutId(
                "fcsdk_web_browser_activity"));

        contentLayout = findViewById(mResource
                .getId("fcsdk_web_browser_web_layout"));
        contentLayout.initView(this);
        // webView and url are inherited fields, and reloadPage, the bridge and onDestroy rely on
        // them.
        webView = contentLayout.getWebView();
        mBottomBar = contentLayout.getBottomBar();
        if (!getIntent().getBooleanExtra(EXTRA_SHOW_BOTTOM_BAR, true)) {
            contentLayout.setBottomBarDisplayMode(BrowserContentLayout.DISPLAY_MODE_HIDDEN);
        }
        
        // Settings and the jsInterface bridge are applied before the first loadUrl, so the opened
        // page already runs with JavaScript and can reach the bridge.
        initWebViewSettings();
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (!TextUtils.isEmpty(url)) {
            FCLog.d("url" + "：" + url);
            // The opened url is kept so reloadPage can load it again after the error page replaced
            // it; an empty extra leaves the WebView blank.
            this.url = url;
            webView.loadUrl(url);
        }
    }

    private void initListener() {
        mBottomBar.setBackListener(new WebBrowserBackClickListener(this));

        mBottomBar.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goForward();
            }
        });

        mBottomBar.setRefreshListener(new RefreshClickListener(this));

        mBottomBar.setCloseListener(new CloseClickListener2(this));

        webView.setDownloadListener(new WebDownloadListener(this));
        webView.setWebChromeClient(new NoOpChromeClient());
        // Reads and writes mPageFinished, mPageUrl and url, which reloadPage and the bridge depend
        // on.
        webView.setWebViewClient(new WebViewClient() {
                                      @Override
                                      public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                          // Each navigation the page starts clears the finished
                                          // flag, so an error on the new page can show the error
                                          // page again.
                                          mPageFinished = false;
                                          if(url != null) {
                                              // Returning false lets the WebView load it; the url
                                              // is also kept for reloadPage.
                                              if (url.startsWith("http://") || url.startsWith("https://")) {
                                                  FCSDKWebBrowserActivity.this.url = url;
                                                  return false;
                                              } else if (url.startsWith("file:///android_asset")) {
                                                  return false;
                                              } else if (url.startsWith("javascript:")) {
                                                  // A javascript: link runs in the current page
                                                  // instead of navigating away.
                                                  view.evaluateJavascript(url, null);
                                                  return true;
                                              } else if (url.startsWith("app://common")) {
                                                  handleCommonAction(url);
                                                  return true;
                                              } else if (url.startsWith("app://agreement")) {
                                                  Map<String, String> params = URLUtils.parseQueryParams(url);
                                                  if (params != null) {
                                                      String action = params.get("action");
                                                      // Only action 2 closes the browser; any other
                                                      // agreement action is consumed and ignored.
                                                      if ("2".equals(action)) {
                                                          finish();
                                                      }
                                                  }
                                                  return true;
                                              }
                                          }
                                          // Any other scheme, or a null url, is consumed without
                                          // loading, e.g. a tel: link does nothing.
                                          return true;
                                      }

                                      @Override
                                      public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                                          super.onPageStarted(view, url, favicon);
                                          // Written here on the UI thread but read by
                                          // callNativeAPI on the bridge thread, which is why the
                                          // field is volatile.
                                          mPageUrl = url;
                                      }

                                      @Override
                                      public void onPageFinished(WebView view, String url) {
                                          super.onPageFinished(view, url);
                                          mPageFinished = true;
                                          // The heartbeat starts on every finished page, the
                                          // bundled error page included.
                                          startHeartbeat();
                                          if (mBottomBar != null) {
                                              // Button states follow the WebView history after
                                              // each load, e.g. back is disabled on the first
                                              // page.
                                              mBottomBar.backEnabled(webView.canGoBack());
                                              mBottomBar.forwardEnabled(webView.canGoForward());
                                          }
                                      }

                                      @Override
                                      public void onLoadResource(WebView view, String url) {
                                          super.onLoadResource(view, url);
                                      }

                                      @Override
                                      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                          super.onReceivedError(view, errorCode, description, failingUrl);
                                          onWebViewReceivedError(view, errorCode, description, failingUrl);
                                      }

                                      @Override
                                      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                                          // The default handling cancels the load; -2 marks SSL
                                          // failures in the log and in the agreement report.
                                          super.onReceivedSslError(view, handler, error);
                                          onWebViewReceivedError(view, -2, error.toString(), error.getUrl());
                                      }

                                      @Override
                                      public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                                          super.onReceivedHttpError(view, request, errorResponse);
                                          // Only the main page counts, so a failing image or
                                          // script leaves the page in place.
                                          if (request.isForMainFrame()) {
                                              onWebViewReceivedError(view, errorResponse.getStatusCode(),
                                                      errorResponse.getReasonPhrase(), request.getUrl().toString());
                                          }
                                      }
                                  }

        );
    }

    private void handleCommonAction(String url) {
        // A link without parseable query params, or with an action other than close or refresh,
        // does nothing.
        Map<String, String> params = URLUtils.parseQueryParams(url);
        if (params != null) {
            String action = params.get("action");
            if ("close".equals(action)) {
                finish();
            } else if ("refresh".equals(action)) {
                reloadPage();
            }
        }
    }

    private void setRequestedOrientation() {
        int orientation = getIntent().getIntExtra(EXTRA_ORIENTATION, 0);
        if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public void setFullScreen() {
        // requestWindowFeature only works before setContentView, which is why onCreate calls this
        // before initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow()
                .getDecorView()
                .setOnSystemUiVisibilityChangeListener(
                        new ImmersiveModeListener(getWindow().getDecorView()));
        int windowWidth = getResources().getDisplayMetrics().widthPixels;
        int windowHeight = getResources().getDisplayMetrics().heightPixels;
        
        Window window = getWindow();
        if (window != null) {
            // Colour 0 is fully transparent; the window is then sized to the full display in
            // pixels.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(windowWidth, windowHeight);
        }
    }

    private void initWebViewSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        // LOAD_NO_CACHE makes every load, refreshes included, go to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // Exposes callNativeAPI to page script as window.jsInterface; the page origin is checked
        // inside callNativeAPI itself.
        webView.addJavascriptInterface(this,"jsInterface");

    }
    
    /**
     * Each call is also handed to the page's FCSDK.OnWebPageCallback, when one is set; the page's
     * own commands then run on the main thread. Only pages of the site the browser was opened at
     * are answered.
     */
    @JavascriptInterface
    @Override
    public void callNativeAPI(final String funcName, final String parameters) {
        FCLog.d("callNativeAPI funcName:" + funcName + " params:" + parameters);
        // While mPageUrl is still null no other page has started, so the call is answered.
        if (!isOpenedSite(mPageUrl)) {
            return;
        }
        if (FCSDK.onWebPageCallback != null) {
            // Runs on the bridge thread, not the main thread.
            FCSDK.onWebPageCallback.onComplete(funcName, parameters);
        }
        // JavaScript-interface calls arrive on a WebView background thread, so the command is
        // posted to the main looper before it touches the views.
        new Handler(Looper.getMainLooper()).post(new H5CommandRunnable(this, funcName, parameters));
    }

    private boolean isOpenedSite(String pageUrl) {
        // Compares the page's origin with the intent's url extra through
        // CsWebViewClient.hasSameOrigin.
        return pageUrl == null || CsWebViewClient.hasSameOrigin(Uri.parse(pageUrl), getIntent().getStringExtra(EXTRA_URL));
    }

    public void reloadPage(){
        if(webView == null){
            return;
        }
        // getUrl is the page actually shown, which may be the bundled error page rather than the
        // stored url.
        String currentUrl = webView.getUrl();
        if(TextUtils.isEmpty(currentUrl)){
            return;
        }
        // On the error page a plain reload would only show the error again, so the last http(s)
        // url is loaded instead, after clearView blanks the view.
        if(currentUrl.startsWith("file:///android_asset")){
            FCLog.d("mCurrentUrl: " + url);
            if (!TextUtils.isEmpty(url)) {
                webView.clearView();
                webView.loadUrl(url);
            }
        } else {
            // A normal page is just reloaded in place.
            webView.reload();
        }
    }
    
    private void goForward(){
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    private boolean isFavIconError(String failingUrl) {
        // e.g. a failing url ending in favicon.ico is only a missing icon, not a failed page.
        return !TextUtils.isEmpty(failingUrl) && failingUrl.endsWith("favicon.ico");
    }

    private boolean isRedirectDefault(int errorCode, String failingUrl) {
        FCLog.d("check if 404 redirect: errorCode: " + errorCode + " failingUrl: " + failingUrl);
        // e.g. a 404 on a url containing redirect=1 is not treated as a failure, while a 404
        // without it is.
        return (404 == errorCode && failingUrl != null && failingUrl.contains("redirect=1"));
    }

    private void onWebViewReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        FCLog.e("onReceivedError errorCode:" + errorCode);
        FCLog.e("onReceivedError description:" + description);
        FCLog.e("onReceivedError failingUrl:" + failingUrl);

        // 404 FavIcon 错误不加载本地错误页面
        if (!isFavIconError(failingUrl) && !isRedirectDefault(errorCode, failingUrl)) {
            // Once the page has finished, a later error keeps the loaded page instead of replacing
            // it.
            if (!mPageFinished) {
                // The error page gets the app language as its lang parameter.
                view.loadUrl("file:///android_asset/web/base/error.html?lang=" + AppUtil.getLanguage());
            }
            // Agreement errors are logged only while the agreement flow has set errorReporter, and
            // only for errors that pass the favicon and redirect checks.
            if (errorReporter != null) {
                logAgreementViewError(errorCode, description, failingUrl);
            }
        }
    }

    /**
     * Logs a load failure of an agreement page as AGREEMENT_VIEW_ERROR. Exceptions while building
     * the JSON are swallowed.
     */
    private void logAgreementViewError(int code, String desc, String url) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("url", url);
            map.put("code", code);
            map.put("msg", desc);
            // e.g. code 404 with description Not Found becomes a JSON object holding the url, code
            // 404 and msg Not Found.
            String info = new JSONObject(map).toString();
            EventTracker.getInstance().logRestrictedWithData(LogEvent.AGREEMENT_VIEW_ERROR, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView is paused and resumed together with the activity.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is destroyed and dropped, so later calls that check webView, such as
            // reloadPage, do nothing.
            webView.destroy();
            webView = null;
        }
        if (FCSDK.onWebPageCallback != null) {
            // The page callback is told that the browser has closed.
            FCSDK.onWebPageCallback.close();
        }
    }
}
