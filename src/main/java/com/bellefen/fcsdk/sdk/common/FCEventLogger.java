package com.bellefen.fcsdk.sdk.common;

import com.bellefen.fcsdk.sdk.common.domain.interfaces.LogInterface;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;

import org.json.JSONObject;

/**
 * Lets the common layer log events through the SDK's log provider. Until init hands it one, the
 * events are dropped; a provider failure is logged and never reaches the caller.
 */
public class FCEventLogger {

    private static LogInterface provider;

    public static void init(LogInterface logInterface) {
        provider = logInterface;
    }

    public static void logEvent(LogEvent event, String data) {
        if (provider != null) {
            try {
                provider.logEvent(event.getTopic(), event.getAction(), data);
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
        }
    }

    /**
     * A request of the HTTP helper, by its path.
     */
    public static void logRequestEvent(String requestUri) {
        logEvent(LogEvent.FC_REQUEST, requestUri);
    }

    /**
     * A page load that failed on an address the HTTP-DNS resolver gave.
     */
    public static void logIpRequestError(String url, int errorCode, String description) {
        try {
            JSONObject data = new JSONObject();
            data.put("url", url);
            data.put("code", errorCode);
            data.put("msg", description);
            logEvent(LogEvent.IP_REQUEST_ERROR, data.toString());
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
    }
}
