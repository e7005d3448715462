package com.bellefen.fcsdk.sdk;

/**
 * A local notification to schedule: the game's id for it, what it shows and when.
 */
public class FCSDKNotificationRequest {
    private final String id;
    private final FCSDKNotificationContent content;
    private final FCSDKNotificationTrigger trigger;

    public FCSDKNotificationRequest(String id, FCSDKNotificationContent content, FCSDKNotificationTrigger trigger) {
        this.id = id;
        this.content = content;
        this.trigger = trigger;
    }

    public String getId() {
        return id;
    }

    public FCSDKNotificationContent getContent() {
        return content;
    }

    public FCSDKNotificationTrigger getTrigger() {
        return trigger;
    }
}
