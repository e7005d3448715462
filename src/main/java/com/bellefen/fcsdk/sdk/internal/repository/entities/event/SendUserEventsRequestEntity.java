/*
 * Wraps the events of one request in a final events list, kept as passed without copying.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.event;

import java.util.List;

/**
 * Body of the user-events request.
 */
public class SendUserEventsRequestEntity {
    private final List<UserEventEntity> events;

    public SendUserEventsRequestEntity(List<UserEventEntity> events) {
        this.events = events;
    }
}
