/*
 * Timer task that pings a web page in the owning BaseActivity and gives up after three unanswered
 * ticks. Each run raises the owner's heartbeatCount and posts a HeartbeatRunnable with a fresh
 * identity stamp to the main thread. Once the count reaches 3, it resets the page state, stops the
 * timer and logs that the page did not respond.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.os.Handler;
import android.os.Looper;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;

public final class HeartbeatTimerTask extends TimerTask {

    public final BaseActivity owner;

    public HeartbeatTimerTask(BaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Locks on the owner so the counter and timer fields change together with any other code
        // that synchronizes on the same owner.
        synchronized (owner) {
            int count = owner.heartbeatCount;
            // For example, runs that start at 0, 1 and 2 send heartbeats and raise the count to 3;
            // the fourth run then stops, unless the count was lowered in between.
            if (count >= 3) {
                owner.heartbeatCount = 0;
                owner.pageLoaded = false;
                owner.resumed = false;
                if (owner.heartbeatTimer != null) {
                    owner.heartbeatTimer.cancel();
                    owner.heartbeatTimer.purge();
                    owner.heartbeatTimer = null;
                }
                String url = owner.url;
                Map<String, Object> logInfo = new HashMap<>();
                logInfo.put("url", url);
                String data = new JSONObject(logInfo).toString();
                // Uses the restricted logger until the user has accepted the agreement.
                if (CommonCapabilities.getInstance().isAgreementAccepted()) {
                    EventTracker.getInstance().logEventWithData(LogEvent.WEB_NOT_RESPOND, data);
                } else {
                    EventTracker.getInstance().logRestrictedWithData(LogEvent.WEB_NOT_RESPOND, data);
                }
                return;
            }
            owner.heartbeatCount = count + 1;
            StringBuilder builder = new StringBuilder();
            builder.append("{\"identity\":\"").append(AppUtil.getRequestStamp()).append("\"}");
            if (null != owner.webView) {
                // The web view must be used on the main thread, so the payload is handed over
                // through the main looper.
                new Handler(Looper.getMainLooper()).post(new HeartbeatRunnable(owner, builder.toString()));
            }
        }
    }
}
