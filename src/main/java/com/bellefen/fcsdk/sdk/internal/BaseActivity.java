package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bellefen.fcsdk.sdk.common.FCLog;

import java.util.Timer;

/**
 * Pings the page with "lcx_heartbeat" and logs WEB_NOT_RESPOND when no reply arrives. Subclasses
 * set webView and created, add the JS interface and call startHeartbeat when a page has loaded.
 */
public class BaseActivity extends Activity {
    public WebView webView;
    public String url;
    /**
     * Set by the subclass when it wants hang detection. The timer runs only while both pageLoaded
     * (copied from created when a page has loaded) and resumed are true; HeartbeatTimerTask
     * clears both when it gives up.
     */
    public boolean created;
    public boolean pageLoaded;
    public boolean resumed;
    public int heartbeatCount;
    public Timer heartbeatTimer;
    private boolean foreground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelDetectionTimer();
    }

    /**
     * Called when a page has loaded. Every start resets the missed-heartbeat count.
     */
    public void startHeartbeat() {
        heartbeatCount = 0;
        pageLoaded = created;
        resumed = foreground;

        resumeDetectionTimer();
    }

    private void resumeDetectionTimer() {
        if (pageLoaded && resumed) {
            // Only one timer exists at a time, so onResume after a start does not add a second
            // one.
            if (heartbeatTimer != null) {
                return;
            }

            // Send a heartbeat every second; HeartbeatTimerTask gives up after three unanswered
            // ones and logs the page as not responding.
            heartbeatTimer = new Timer();
            heartbeatTimer.schedule(new HeartbeatTimerTask(this), 0, 1000);
        }
    }

    private void cancelDetectionTimer() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer.purge();
            heartbeatTimer = null;
        }
    }

    /**
     * Page JavaScript calls this on a WebView background thread. Handling is posted to the main
     * thread: a reply to any heartbeat clears the count, "lcx_web_log" is logged, and unknown
     * function names are ignored.
     */
    @JavascriptInterface
    public void callNativeAPI(final String funcName, final String params) {
        FCLog.d("callNativeAPI funcName:" + funcName + " params:" + params);

        new Handler(Looper.getMainLooper()).post(new WebMessageRunnable(this, funcName, params));
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
        resumed = true;
        resumeDetectionTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops only the timer and keeps pageLoaded, so onResume restarts detection.
        foreground = false;
        cancelDetectionTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDetectionTimer();
    }
}
