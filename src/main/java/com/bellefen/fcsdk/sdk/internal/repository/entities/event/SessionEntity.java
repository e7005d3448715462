package com.bellefen.fcsdk.sdk.internal.repository.entities.event;

/**
 * Content of a session event: the action and the session length.
 */
public class SessionEntity {
    private final String action;
    private final long duration;

    public SessionEntity(String action, long duration) {
        this.action = action;
        this.duration = duration;
    }
}
