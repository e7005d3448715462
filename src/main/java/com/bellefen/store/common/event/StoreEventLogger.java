/*
 * Forwards store analytics events to a StoreLogInterface set through init. Each method splits the
 * event into topic and action, adds a flush flag or memo when given, and calls the matching
 * provider method; the restricted variants go to the provider's restricted calls instead. Every
 * call is skipped while no provider is set, and any provider exception is caught and its message
 * written to FCLog.
 */
package com.bellefen.store.common.event;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.StoreLogInterface;
import com.bellefen.store.common.event.StoreLogEvent;

public class StoreEventLogger {

    /**
     * Static and unset until init, so every log call before init is silently dropped.
     */
    private static StoreLogInterface mProvider;

    /**
     * Replaces any earlier provider; passing null switches all logging off again, since each
     * method checks for null first.
     */
    public static void init(StoreLogInterface provider) {
        mProvider = provider;
    }

    /**
     * Provider exceptions are caught and logged here, so event logging never breaks the caller's
     * flow.
     */
    public static void logEvent(StoreLogEvent event) {
        if (mProvider != null) {
            try {
                mProvider.logEvent(event.getTopic(), event.getAction());
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
        }
    }

    /**
     * flush is passed through unchanged. Its effect is decided by the provider.
     */
    public static void logEvent(StoreLogEvent event, boolean flush) {
        if (mProvider != null) {
            try {
                mProvider.logEvent(event.getTopic(), event.getAction(), flush);
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
        }
    }

    /**
     * The memo travels as a third argument next to topic and action.
     */
    public static void logEvent(StoreLogEvent event, String memo) {
        if (mProvider != null) {
            try {
                mProvider.logEvent(event.getTopic(), event.getAction(), memo);
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
        }
    }

    /**
     * Same guard and catch as logEvent, but routed to the provider's logRestrictedEvent; what
     * makes an event restricted is left to the provider.
     */
    public static void logRestrictedEvent(StoreLogEvent event) {
        if (mProvider != null) {
            try {
                mProvider.logRestrictedEvent(event.getTopic(), event.getAction());
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
        }
    }

    public static void logRestrictedEvent(StoreLogEvent event, boolean flush) {
        if (mProvider != null) {
            try {
                mProvider.logRestrictedEvent(event.getTopic(), event.getAction(), flush);
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
        }
    }

    public static void logRestrictedEvent(StoreLogEvent event, String memo) {
        if (mProvider != null) {
            try {
                mProvider.logRestrictedEvent(event.getTopic(), event.getAction(), memo);
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
        }
    }

    /**
     * Receives the URI already trimmed by HttpHelper.
     */
    public static void logRequestEvent(String requestUri) {
        if (mProvider != null) {
            try {
                // Unlike the other methods this passes a plain URI string, not a StoreLogEvent.
                mProvider.logRequestEvent(requestUri);
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
        }
    }
}
