/*
 * Hosts a WebView that loads the URL from the intent, adding a bearer token header when a session
 * token exists. A type extra of 2 makes the page report account-cancellation events, and any other
 * value reports customer-service events. Script on the page calls callNativeAPI, which posts a
 * command runnable to the main thread. File picks come back through onActivityResult to the
 * pending filePathCallback. Load errors go through the static onReceivedError, which shows a
 * bundled error page and logs an event. A sequence of F7 and F8 key presses sets debugMode, which
 * is reported to the caller when the user presses back.
 */
package com.bellefen.fcsdk.sdk.internal.core.extras.customerservice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.permission.PermissionUtils;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.internal.BaseActivity;
import com.bellefen.fcsdk.sdk.internal.CloseClickListener4;
import com.bellefen.fcsdk.sdk.internal.CsDownloadListener;
import com.bellefen.fcsdk.sdk.internal.CsWebChromeClient;
import com.bellefen.fcsdk.sdk.internal.CsWebViewClient;
import com.bellefen.fcsdk.sdk.internal.CustomerServiceCommandRunnable;
import com.bellefen.fcsdk.sdk.internal.ErrorLogger;
import com.bellefen.fcsdk.sdk.internal.EventTracker;
import com.bellefen.fcsdk.sdk.internal.RequestDispatcher;
import com.bellefen.fcsdk.sdk.internal.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustomerServiceActivity extends BaseActivity {
   public static final int DEFAULT_STATE = 0;
   public final CsWebViewClient webViewClient = new CsWebViewClient(this);
   public final CsWebChromeClient webChromeClient = new CsWebChromeClient(this);
   public boolean pageLoadFailed;
   /**
    * Pending file-chooser callback. It is answered once and then cleared in onActivityResult,
    * whatever the result.
    */
   public ValueCallback filePathCallback;
   public boolean debugMode;
   /**
    * Previous key code used to detect the F7/F8 pair. It starts at 0 and is not updated on the key
    * press that turns debugMode on.
    */
   public int lastKeyCode;

   @Override
   @JavascriptInterface
   public void callNativeAPI(final String methodName, final String value) {
      // Script-interface calls arrive off the main thread, so the command is posted to the main
      // looper before it touches views or the activity.
      super.callNativeAPI(methodName, value);
      (new Handler(Looper.getMainLooper())).post(new CustomerServiceCommandRunnable(this, methodName));
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Any result other than OK still answers the callback, with null, so the page's file chooser
      // is released and not left waiting.
      if (resultCode != RESULT_OK) {
         if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
         }

      } else {
         if (requestCode == 5320 && filePathCallback != null) {
            // On an OK result without data intent, the callback receives a one-element array that
            // holds null.
            Uri result = data == null ? null : data.getData();
            filePathCallback.onReceiveValue(new Uri[]{result});
            filePathCallback = null;
         }

      }
   }

   @Override
   public final void onBackPressed() {
      // Adds the debug flag as the "debugModel" extra with result code 1000 before the default
      // back handling finishes the activity; without debug mode no result is set here.
      if (debugMode) {
         Intent intent = new Intent();
         intent.putExtra("debugModel", debugMode);
         setResult(1000, intent);
      }

      super.onBackPressed();
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      int type;
      // A missing intent or a missing extra defaults to 1, so only an explicit 2 selects the
      // cancellation variant.
      if (getIntent() != null && getIntent().getIntExtra("type", 1) == 2) {
         type = 2;
      } else {
         type = 1;
      }

      if (type == 2) {
         EventTracker.getInstance().logEvent(LogEvent.ACCOUNT_CANCELLATION_PAGE_POPUP);
      } else {
         EventTracker.getInstance().logEvent(LogEvent.CS_POPUP);
      }

      created = true;
      this.setContentView(FCResources.getInstance(this).getLayoutId("fcsdk_customer_service"));
      this.webView = this.findViewById(FCResources.getInstance(this).getId("cs_web_view"));
      webView.setWebViewClient(this.webViewClient);
      webView.setWebChromeClient(this.webChromeClient);
      webView.setDownloadListener(new CsDownloadListener(this));
      WebSettings settings = webView.getSettings();
      // JavaScript is enabled because the page talks to native code through the interface added
      // below; file and content access stay off, and the cache is skipped so every load fetches
      // fresh content.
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

      webView.setHorizontalScrollBarEnabled(false);
      webView.setScrollbarFadingEnabled(true);
      webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
      webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
      if (webView != null) {
         // Exposes this activity to page script under the name "jsInterface", which is the path
         // callNativeAPI is reached by.
         webView.addJavascriptInterface(this, "jsInterface");
      }

      ImageView closeBtn = findViewById(FCResources.getInstance(this).getId("cs_close_btn"));
      closeBtn.setOnClickListener(new CloseClickListener4(this));
      String url;
      if (getIntent() == null) {
         url = "";
      } else {
         url = getIntent().getStringExtra("url");
      }

      this.url = url;
      String accessToken = SessionManager.getInstance().accessToken;
      HashMap<String, String> headers = new HashMap<>();
      // The Authorization header is added only for a non-empty token; otherwise the page loads
      // with no extra headers.
      if (!TextUtils.isEmpty(accessToken)) {
         headers.put("Authorization", "Bearer " + accessToken);
      }
      webView.loadUrl(url, headers);
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      // The WebView is destroyed, detached from its parent and nulled, so that later null checks
      // in onPause, onResume and onReceivedError skip it.
      if (webView != null) {
         webView.destroy();
         ViewGroup parentView = (ViewGroup) webView.getParent();
         parentView.removeView(webView);
         webView = null;
      }
   }

   // Pressing F7 and F8 one after the other turns on debug mode.
   @Override
   public final boolean onKeyDown(int keyCode, final KeyEvent event) {
      // Either order enables debug mode. F7 then F8 hits the outer else-if, and F8 then F7 hits
      // the inner branch; any other key just becomes the new lastKeyCode.
      if (lastKeyCode != KeyEvent.KEYCODE_F7) {
         if (lastKeyCode == KeyEvent.KEYCODE_F8) {
            if (keyCode == KeyEvent.KEYCODE_F7) {
               debugMode = true;
            } else {
               lastKeyCode = keyCode;
            }
         } else {
            lastKeyCode = keyCode;
         }
      } else if (keyCode == KeyEvent.KEYCODE_F8) {
         debugMode = true;
      } else {
         lastKeyCode = keyCode;
      }

      return super.onKeyDown(keyCode, event);
   }

   @Override
   public final void onPause() {
      super.onPause();
      if (webView != null) {
         webView.onPause();
         // pauseTimers acts on JavaScript timers for every WebView in the process, and onResume
         // undoes it with resumeTimers.
         webView.pauseTimers();
      }

   }

   @Override
   public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Forwards the result to PermissionUtils so that permission requests started from this
      // screen get their outcome.
      PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
   }

   @Override
   public final void onResume() {
      super.onResume();
      if (webView != null) {
         webView.onResume();
         webView.resumeTimers();
      }

   }

   public final void requestAccountCancellation() {
      // A null error means the cancellation request succeeded. The user is then signed out and the
      // screen closes. On failure the error is only logged, and the page stays open.
      FunctionalCallback<FCSDKError> callback = (res) -> {
         if (res != null) {
            ErrorLogger.log(res, "Failed to apply account cancellation: ");
         } else {
            EventTracker.getInstance().logEvent(LogEvent.ACCOUNT_CANCELLATION_PAGE_SUBMIT);
            FCSDK.signOut(this);
            finish();
         }
      };
      RequestDispatcher.getInstance().requestCancellation(callback);
   }

   /**
    * Static helper that the web view client calls with this activity. It replaces the failed page
    * only while the activity still holds its WebView, then always tries to log the event.
    */
   public static void onReceivedError(CustomerServiceActivity activity, WebView view, int errorCode, String description, String failingUrl) {
      FCLog.e("onReceivedError errorCode:" + errorCode);
      FCLog.e("onReceivedError description:" + description);
      FCLog.e("onReceivedError failingUrl:" + failingUrl);
      if (activity.webView != null) {
         activity.pageLoadFailed = false;
         // Loads the bundled error page and passes the current app language as a query parameter.
         view.loadUrl("file:///android_asset/web/base/error.html?lang=" + AppUtil.getLanguage());
      }

      try {
         // The event payload is a JSON object with "code" and "msg", for example
         // {"code":-2,"msg":"..."}. A failure while building it is only printed.
         Map<String, Object> errorMap = new HashMap<>();
         errorMap.put("code", errorCode);
         errorMap.put("msg", description);
         String errorJson = (new JSONObject(errorMap)).toString();
         int type;
         // Repeats the type check from onCreate so the error is filed under the same page variant
         // as the popup event.
         if (activity.getIntent() != null && activity.getIntent().getIntExtra("type", 1) == 2) {
            type = 2;
         } else {
            type = 1;
         }

         if (type == 2) {
            EventTracker.getInstance().logEventWithData(LogEvent.ACCOUNT_CANCELLATION_PAGE_ERROR, errorJson);
         } else {
            EventTracker.getInstance().logEventWithData(LogEvent.CS_WEB_ERROR, errorJson);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
