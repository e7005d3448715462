/*
 * Periodic heartbeat check for a web dialog. Each run holds the owner's lock and either posts one
 * more heartbeat to the page on the main thread or, after three runs without heartbeatCount being
 * reset, stops the heartbeats. It then resets the page flags and logs a not-responding event for
 * the current URL.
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

public final class WebHangTimerTask extends TimerTask {
    public final WebDialogBase timerOwner;

    public WebHangTimerTask(WebDialogBase timerOwner) {
        super();
        this.timerOwner = timerOwner;
    }

    @Override
    public final void run() {
        synchronized (timerOwner) {
            // Counts 0, 1 and 2 send a heartbeat and increment, so the fourth run with no reset in
            // between reports the hang.
            if (timerOwner.heartbeatCount < 3) {
                timerOwner.heartbeatCount++;
                String requestStamp = AppUtil.getRequestStamp();
                String jsonStr = "{\"identity\":\"" + requestStamp + "\"}";
                if (timerOwner.webView != null) {
                    new Handler(Looper.getMainLooper()).post(new HeartbeatRunnable2(timerOwner, jsonStr));
                }
                return;
            }
            timerOwner.heartbeatCount = 0;
            timerOwner.pageLoaded = false;
            timerOwner.resumed = false;
            timerOwner.cancelHeartbeat();
            final String url = timerOwner.url;
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("url", url);
            String eventData = new JSONObject(paramMap).toString();
            // The event goes to the full log only after the user agreement is accepted; otherwise
            // it goes through the restricted logger.
            if (CommonCapabilities.getInstance().isAgreementAccepted()) {
                EventTracker.getInstance().logEventWithData(LogEvent.WEB_NOT_RESPOND, eventData);
            } else {
                EventTracker.getInstance().logRestrictedWithData(LogEvent.WEB_NOT_RESPOND, eventData);
            }
        }
    }
}
