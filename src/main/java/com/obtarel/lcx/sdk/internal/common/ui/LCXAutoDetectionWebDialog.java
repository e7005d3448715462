/*
 * Hosts a WebView in a dialog and detects a page that stops answering. A subclass calls
 * enableWebDetection and addJsInterface, then startDetectionTimer once a page has loaded. A timer
 * then calls the page's lcx_heartbeat function every second, and the page answers through
 * callNativeAPI, which zeroes mCount. After three unanswered heartbeats the timer logs
 * WEB_NOT_RESPOND with mCurrentUrl and turns detection off. onResume, onPause and onDestroy are
 * plain methods the owner must call.
 */
package com.obtarel.lcx.sdk.internal.common.ui;

import android.app.Dialog;
import android.content.Context;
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

public class LCXAutoDetectionWebDialog extends Dialog {
    protected WebView mWebView;
    protected String mCurrentUrl;
    /**
     * Detection runs only while both flags are true: enabled is the subclass's opt-in, started is
     * set once a page has loaded, and the timer clears both when it gives up.
     */
    private boolean isWebDetectionEnabled = false;
    private boolean isWebDetectionStarted = false;
    /**
     * Counts heartbeats sent since the last reply. It is written on both the timer thread and the
     * main thread, so every access holds the dialog's monitor.
     */
    private int mCount;
    private Timer mTimer;

    public LCXAutoDetectionWebDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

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

        String memo = new JSONObject(params).toString();

        // Events for users who have not accepted the agreement go through the restricted path
        // instead.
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

    /**
     * The count is reset before resuming so a new page starts clean; if the timer is already
     * running, it simply keeps running.
     */
    protected void startDetectionTimer() {
        synchronized (this) {
            mCount = 0;
        }
        isWebDetectionStarted = true;

        resumeDetectionTimer();
    }

    private void resumeDetectionTimer() {
        if (isWebDetectionEnabled && isWebDetectionStarted) {
            if (mTimer != null) {
                return;
            }

            // Send a heartbeat every second; give up after three unanswered ones
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (LCXAutoDetectionWebDialog.this) {
                        // With no replies the count goes 0→1→2→3 on the first three ticks, and the
                        // fourth tick, about three seconds after start, gives up.
                        if (mCount < 3) {
                            mCount ++;
                            callWebAPI("lcx_heartbeat", "{\"identity\":\"" + AppUtil.getRequestStamp() + "\"}");
                        } else {
                            mCount = 0;
                            // Clearing both flags stops onResume from restarting the timer until a
                            // subclass enables and starts detection again.
                            isWebDetectionEnabled = false;
                            isWebDetectionStarted = false;
                            cancelDetectionTimer();
                            logNotRespond(mCurrentUrl);
                        }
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
            // The call is posted to the main thread because the timer calls this from its own
            // thread and the WebView is used on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // params is placed inside single quotes, so a JSON argument that uses double
                    // quotes, such as the heartbeat payload, reaches the function as one string.
                    String data = "javascript:" + funcName + "('" + params + "');";
                    LCXLog.d("callWebAPI load: " + data);
                    mWebView.loadUrl(data);
                }
            });
        }
    }

    @JavascriptInterface
    public void callNativeAPI(final String funcName, final String params) {
        LCXLog.d("callNativeAPI funcName:" + funcName + " params:" + params);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ("lcx_heartbeat".equals(funcName)) {
                    synchronized (LCXAutoDetectionWebDialog.this) {
                        mCount = 0;
                    }
                } else if ("lcx_web_log".equals(funcName)) {
                    logWebInfo(params);
                }
            }
        });
    }

    public void onResume() {
        resumeDetectionTimer();
    }

    /**
     * Pausing stops only the timer and leaves both flags set, so onResume starts a fresh timer.
     */
    public void onPause() {
        cancelDetectionTimer();
    }

    public void onDestroy() {
        cancelDetectionTimer();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        cancelDetectionTimer();
    }
}
