package com.obtarel.lcx.sdk.internal.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Pings the page with "lcx_heartbeat" and logs WEB_NOT_RESPOND when no reply arrives. Subclasses
 * set mWebView and call addJsInterface, enableWebDetection and startDetectionTimer.
 */
public class LCXAutoDetectionWebActivity extends Activity {
    protected WebView mWebView;
    protected String mCurrentUrl;
    /**
     * The timer runs only while both enabled and started are true.
     */
    private boolean isWebDetectionEnabled = false;
    private boolean isWebDetectionStarted = false;
    private int mCount;
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelDetectionTimer();
    }

    protected void enableWebDetection() {
        isWebDetectionEnabled = true;
    }

    protected void logNotRespond(String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        JSONObject json = new JSONObject(params);
        String memo = json.toString();
        // Until the agreement is accepted, the event goes to the restricted log.
        if (CommonCapabilities.getInstance().isAgreementAccepted()) {
            PluginDataStore.getInstance().logEvent(LogEvent.WEB_NOT_RESPOND, memo);
        } else {
            PluginDataStore.getInstance().logRestrictedEvent(LogEvent.WEB_NOT_RESPOND, memo);
        }
    }

    protected void logWebInfo(String memo) {
        if (memo == null) {
            memo = "";
        }

        if (CommonCapabilities.getInstance().isAgreementAccepted()) {
            PluginDataStore.getInstance().logEvent(LogEvent.WEB_LOG, memo);
        } else {
            PluginDataStore.getInstance().logRestrictedEvent(LogEvent.WEB_LOG, memo);
        }
    }

    protected void startDetectionTimer() {
        // Every start resets the missed-heartbeat count.
        mCount = 0;
        isWebDetectionStarted = true;

        resumeDetectionTimer();
    }

    private void resumeDetectionTimer() {
        if (isWebDetectionEnabled && isWebDetectionStarted) {
            // Only one timer exists at a time, so onResume after a start does not add a second
            // one.
            if (mTimer != null) {
                return;
            }

            // Send a heartbeat every second; give up after three unanswered ones
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Ticks at 0, 1 and 2 s raise the count to 3. If no reply has reset it, the
                    // tick at 3 s gives up. Detection then stays off until it is enabled and
                    // started again.
                    if (mCount < 3) {
                        mCount ++;
                        callWebAPI("lcx_heartbeat", "{\"identity\":\"" + AppUtil.getRequestStamp() + "\"}");
                    } else {
                        mCount = 0;
                        isWebDetectionEnabled = false;
                        isWebDetectionStarted = false;
                        cancelDetectionTimer();
                        logNotRespond(mCurrentUrl);
                    }
                }
            }, 0, 1000);
        }
    }

    protected void addJsInterface() {
        if (mWebView != null) {
            // Attach a Java method to the "jsInterface" object
            mWebView.addJavascriptInterface(this, "jsInterface");
        }
    }

    private void cancelDetectionTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    protected void callWebAPI(final String funcName, final String params) {
        if (mWebView != null) {
            // Timer ticks run on the Timer thread, so loadUrl is posted to the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // params goes between single quotes unchanged, so it must not contain a single
                    // quote.
                    String data = "javascript:" + funcName + "('" + params + "');";
                    LCXLog.d("callWebAPI load: " + data);
                    mWebView.loadUrl(data);
                }
            });
        }
    }

    /**
     * Page JavaScript calls this on a WebView background thread. Handling is posted to the main
     * thread.
     */
    @JavascriptInterface
    public void callNativeAPI(final String funcName, final String params) {
        LCXLog.d("callNativeAPI funcName:" + funcName + " params:" + params);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A reply to any heartbeat clears the count. Unknown function names are ignored.
                if ("lcx_heartbeat".equals(funcName)) {
                    mCount = 0;
                } else if ("lcx_web_log".equals(funcName)) {
                    logWebInfo(params);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeDetectionTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops only the timer and keeps the flags, so onResume restarts detection.
        cancelDetectionTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDetectionTimer();
    }
}
