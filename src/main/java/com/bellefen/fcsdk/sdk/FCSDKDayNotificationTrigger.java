package com.bellefen.fcsdk.sdk;

/**
 * Fires delay days from today at hour:minute (and then daily when it repeats).
 */
public class FCSDKDayNotificationTrigger extends FCSDKNotificationTrigger {
    private final int delay;

    public FCSDKDayNotificationTrigger(int hour, int minute, boolean repeats, int delay) {
        super(hour, minute, repeats);
        this.delay = delay;
    }

    public int getDelay() {
        return delay;
    }
}
