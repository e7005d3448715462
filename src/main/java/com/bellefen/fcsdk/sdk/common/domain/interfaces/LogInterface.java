package com.bellefen.fcsdk.sdk.common.domain.interfaces;

import android.app.Application;

/**
 * An analytics log provider. Events are a topic and an action, with optional data.
 */
public interface LogInterface {
    void init(Application application);

    void logEvent(String topic, String action);

    void logEvent(String topic, String action, String data);

    void logRestrictedEvent(String topic, String action);

    void logRestrictedEvent(String topic, String action, String data);

    void logPurchaseEvent(String topic, String action, String data);

    void logGameEvent(String event, String data);

    void logHeartbeatEvent();

    void release();
}
