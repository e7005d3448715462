/*
 * Mutable row with a getter and setter per field and no logic of its own. AlarmReceiver reads a
 * row by id, shows its title, body and iconResId, and deletes it afterwards unless repeat is 1.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.notification;

/**
 * A scheduled local notification as stored in the database. The id is the hash code of the
 * request id; repeat is 1 for a repeating alarm. A day trigger fills delay (days), a week trigger
 * dayOfWeek.
 */
public class LocalNotificationEntity {
    /**
     * AlarmReceiver also uses this as the notification id and request code, so reusing an id
     * replaces the notice shown under it.
     */
    private int id;
    private String title;
    private String body;
    /**
     * Passed unchecked to setSmallIcon, so it must name a drawable resource of the app.
     */
    private int iconResId;
    /**
     * The int default 0, like any value other than 1, marks the row as one-off.
     */
    private int repeat;
    /**
     * The calendar fields are stored as given; nothing here checks their ranges or which trigger
     * kind is set.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int delay;
    private int dayOfWeek;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }
}
