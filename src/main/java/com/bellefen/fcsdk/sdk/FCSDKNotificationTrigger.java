package com.bellefen.fcsdk.sdk;

/**
 * When a local notification fires: at hour:minute, once or repeating. The day and week triggers
 * add which day.
 */
public class FCSDKNotificationTrigger {
    private final int hour;
    private final int minute;
    private final boolean repeats;

    public FCSDKNotificationTrigger(int hour, int minute, boolean repeats) {
        this.hour = hour;
        this.minute = minute;
        this.repeats = repeats;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public boolean isRepeats() {
        return repeats;
    }
}
