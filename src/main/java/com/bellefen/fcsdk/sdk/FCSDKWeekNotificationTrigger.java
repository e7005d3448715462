package com.bellefen.fcsdk.sdk;

import java.util.Calendar;

/**
 * Fires on a day of the week at hour:minute (weekly when it repeats).
 */
public class FCSDKWeekNotificationTrigger extends FCSDKNotificationTrigger {

    /**
     * The days, numbered as java.util.Calendar numbers them.
     */
    public enum DayOfWeek {
        SUNDAY(Calendar.SUNDAY),
        MONDAY(Calendar.MONDAY),
        TUESDAY(Calendar.TUESDAY),
        WEDNESDAY(Calendar.WEDNESDAY),
        THURSDAY(Calendar.THURSDAY),
        FRIDAY(Calendar.FRIDAY),
        SATURDAY(Calendar.SATURDAY);

        private final int day;

        DayOfWeek(int day) {
            this.day = day;
        }

        public int getDay() {
            return day;
        }
    }

    private final DayOfWeek dayOfWeek;

    public FCSDKWeekNotificationTrigger(int hour, int minute, boolean repeats, DayOfWeek dayOfWeek) {
        super(hour, minute, repeats);
        this.dayOfWeek = dayOfWeek;
    }

    public DayOfWeek getDayOfWeek() {
        return dayOfWeek;
    }
}
