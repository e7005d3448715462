/*
 * Contract for logging events as topic and action pairs, optionally with a boolean or string
 * value, in normal and restricted forms, plus request logs.
 */
package com.bellefen.fcsdk.sdk.common.domain.interfaces;

public interface StoreLogInterface {
    void logEvent(String topic, String action);

    void logEvent(String topic, String action, boolean value);

    void logEvent(String topic, String action, String value);

    void logRestrictedEvent(String topic, String action);

    void logRestrictedEvent(String topic, String action, boolean value);

    void logRestrictedEvent(String topic, String action, String value);

    void logRequestEvent(String value);
}
