/*
 * Pairs an announcement with the activity it is shown over, so click listeners can proceed, exit
 * or sign out from that activity.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.FCSDKAnnouncement;

public final class AnnouncementContext {
    public final Activity activity;
    public final FCSDKAnnouncement announcement;

    public AnnouncementContext(FCSDKAnnouncement announcement, Activity activity) {
        this.announcement = announcement;
        this.activity = activity;
    }
}
