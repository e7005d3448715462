package com.obtarel.lcx.sdk.internal.common.ui.browser;

import android.content.Intent;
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
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.DeviceUtil;
import com.obtarel.lcx.sdk.common.utils.URLUtils;
import com.obtarel.lcx.sdk.internal.common.ui.LCXAutoDetectionWebActivity;

import java.util.Map;

public class LCXWebBrowserActivity extends LCXAutoDetectionWebActivity {

    // common param keys
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_ORIENTATION = "orientation";

    private static WebViewClientCallback mClientCallback;

    private BrowserBottomBar mBottomBar;
    private BrowserContentLayout mWebLayout;
    private volatile boolean mPageFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation();
        enableWebDetection();

        setFullScreen();
        initView();
        initListener();
    }

    public void initView() {
        LCXResources mResource = LCXResources.getInstance(this);
        setContentView(LCXResources.getInstance(this).getLayoutId(
                "lcx_web_browser_activity"));

        mWebLayout = findViewById(mResource
                .getId("lcx_web_browser_web_layout"));
        mWebLayout.initView(this);
        mWebView = mWebLayout.getWebView();
        mBottomBar = mWebLayout.getBottomBar();
        
        initWebViewSettings();
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (!TextUtils.isEmpty(url)) {
            LCXLog.d("url" + "：" + url);
            mCurrentUrl = url;
            mWebView.loadUrl(url);
        }
    }

    private void initListener() {
        mBottomBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        mBottomBar.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goForward();
            }
        });

        mBottomBar.setRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshH5View();
            }
        });

        mBottomBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeH5View();
            }
        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                LCXLog.d("download start");
                LCXLog.d("download url:" + url);
                LCXLog.d("download agent:" + userAgent);
                LCXLog.d("download mimetype:" + mimetype);
                LCXLog.d("download contentDisposition:" + contentDisposition);
                LCXLog.d("download contentLength:" + contentLength);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
                                        @Override
                                        public void onProgressChanged(WebView view, int newProgress) {

                                        }

                                        @Override
                                        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                                            return super.onJsAlert(view, url, message, result);
                                        }
                                    }
        );
        mWebView.setWebViewClient(new WebViewClient() {
                                      @Override
                                      public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                          mPageFinished = false;
                                          if(url != null) {
                                              if (url.startsWith("http://") || url.startsWith("https://")) {
                                                  mCurrentUrl = url;
                                                  return false;
                                              } else if (url.startsWith("file:///android_asset")) {
                                                  return false;
                                              } else if (url.startsWith("javascript:")) {
                                                  view.evaluateJavascript(url, null);
                                                  return true;
                                              } else if (url.startsWith("app://common")) {
                                                  handleCommonAction(url);
                                                  return true;
                                              } else if (url.startsWith("app://agreement")) {
                                                  Map<String, String> params = URLUtils.parseQueryParams(url);
                                                  if (params != null) {
                                                      String action = params.get("action");
                                                      if ("2".equals(action)) {
                                                          finish();
                                                      }
                                                  }
                                                  return true;
                                              }
                                          }
                                          return true;
                                      }

                                      @Override
                                      public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                                          super.onPageStarted(view, url, favicon);
                                      }

                                      @Override
                                      public void onPageFinished(WebView view, String url) {
                                          super.onPageFinished(view, url);
                                          mPageFinished = true;
                                          if (mBottomBar != null) {
                                              mBottomBar.backEnabled(mWebView.canGoBack());
                                              mBottomBar.forwardEnabled(mWebView.canGoForward());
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
                                          super.onReceivedSslError(view, handler, error);
                                          onWebViewReceivedError(view, -2, error.toString(), error.getUrl());
                                      }

                                      @Override
                                      public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                                          super.onReceivedHttpError(view, request, errorResponse);
                                          onWebViewReceivedError(view, errorResponse.getStatusCode(),
                                                  errorResponse.getReasonPhrase(), request.getUrl().toString());
                                      }
                                  }

        );
    }

    private void handleCommonAction(String url) {
        Map<String, String> params = URLUtils.parseQueryParams(url);
        if (params != null) {
            String action = params.get("action");
            if ("close".equals(action)) {
                finish();
            } else if ("refresh".equals(action)) {
                refreshH5View();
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow()
                .getDecorView()
                .setOnSystemUiVisibilityChangeListener(
                        new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int i) {
                                int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
                                uiOption = uiOption
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                                getWindow().getDecorView().setSystemUiVisibility(
                                        uiOption);
                            }
                        });
        int windowWidth = DeviceUtil.getScreenWidth(this);
        int windowHeight = DeviceUtil.getScreenHeight(this);
        
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(windowWidth, windowHeight);
        }
    }

    private void initWebViewSettings() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        mWebView.addJavascriptInterface(this,"jsInterface");

    }
    
    private void callH5API(final String funcName, final String params){
        if(mWebView != null) {
            String script = "callH5API(" + toJsStringLiteral(funcName) + "," + toJsStringLiteral(params) + ");";
            LCXLog.d("callH5API load: " + script);
            mWebView.evaluateJavascript(script, null);
        }
    }

    private static String toJsStringLiteral(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('\'');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<' || c == '>') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    @JavascriptInterface
    @Override
    public void callNativeAPI(final String funcName, final String parameters) {
        LCXLog.d("callNativeAPI funcName:" + funcName + " params:" + parameters);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ("nativeLog".equalsIgnoreCase(funcName)) {
                    nativeLog(parameters);
                } else if ("closeH5View".equalsIgnoreCase(funcName)) {
                    closeH5View();
                } else if ("refreshH5View".equalsIgnoreCase(funcName)) {
                    refreshH5View();
                } else if ("goForward".equalsIgnoreCase(funcName)) {
                    goForward();
                } else if ("goBack".equalsIgnoreCase(funcName)) {
                    goBack();
                } else if ("setToolbarDisplayMode".equalsIgnoreCase(funcName)) {
                    setToolbarDisplayMode(parameters);
                } else if (funcName != null && !funcName.isEmpty()) {
                    callH5API(funcName, parameters);
                }
            }
        });
    }

    private void nativeLog(String parameters) {
        if (parameters != null) {
            LCXLog.d(parameters);
        }
    }

    private void closeH5View(){
        callH5API("closeH5View",null);
        finish();
    }
    
    private void refreshH5View(){
        if(mWebView == null){
            return;
        }
        String currentUrl = mWebView.getUrl();
        if(TextUtils.isEmpty(currentUrl)){
            return;
        }
        if(currentUrl.startsWith("file:///android_asset")){
            LCXLog.d("mCurrentUrl: " + mCurrentUrl);
            if (!TextUtils.isEmpty(mCurrentUrl)) {
                mWebView.clearView();
                mWebView.loadUrl(mCurrentUrl);
            }
        } else {
            mWebView.reload();
        }
    }
    
    private void goForward(){
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    private void goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    private void setToolbarDisplayMode(String mode) {
        int displayMode = 0;
        try {
            displayMode = Integer.parseInt(mode);
        } catch (Exception e) {
            LCXLog.e(e.getMessage(), e);
        }
        if (mWebLayout != null) {
            mWebLayout.setBottomBarDisplayMode(displayMode);
        }        
    }

    private boolean isFavIconError(String failingUrl) {
        return !TextUtils.isEmpty(failingUrl) && failingUrl.endsWith("favicon.ico");
    }

    private boolean isRedirectDefault(int errorCode, String failingUrl) {
        LCXLog.d("check if 404 redirect: errorCode: " + errorCode + " failingUrl: " + failingUrl);
        return (404 == errorCode && failingUrl != null && failingUrl.contains("redirect=1"));
    }

    private void onWebViewReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LCXLog.e("onReceivedError errorCode:" + errorCode);
        LCXLog.e("onReceivedError description:" + description);
        LCXLog.e("onReceivedError failingUrl:" + failingUrl);

        // 404 FavIcon 错误不加载本地错误页面
        if (!isFavIconError(failingUrl) && !isRedirectDefault(errorCode, failingUrl)) {
            if (!mPageFinished) {
                view.loadUrl("file:///android_asset/web/base/error.html?lang=" + AppUtil.getLanguage());
            }
            if (mClientCallback != null) {
                mClientCallback.onError(errorCode, description, failingUrl);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }

    public static void setWebViewClientCallback(WebViewClientCallback callback) {
        mClientCallback = callback;
    }

    public interface WebViewClientCallback {
        void onError(int errorCode, String description, String failingUrl);
    }
}
