/*
 * Every field is final and set once in the constructor, and none has a getter, so an event cannot
 * change after it is built.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.event;

/**
 * One user event: id, category, type, timestamp (seconds), content and extra data.
 */
public class UserEventEntity {
    private final String id;
    private final String category;
    private final String type;
    private final long timestamp;
    /**
     * content and extra stay plain strings; any structure inside them is the caller's to encode.
     */
    private final String content;
    private final String extra;

    public UserEventEntity(String id, String category, String type, long timestamp, String content, String extra) {
        this.id = id;
        this.category = category;
        this.type = type;
        this.timestamp = timestamp;
        this.content = content;
        this.extra = extra;
    }
}
