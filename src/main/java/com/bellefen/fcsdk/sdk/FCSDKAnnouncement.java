/*
 * Describes an announcement with its title, content, skip flag and whether it is a
 * pre-announcement. The game can show the SDK's default dialog or report that the user moved on.
 * For a pre-announcement, proceed resumes SDK initialization by reporting init completion with the
 * session's stored init config.
 */
package com.bellefen.fcsdk.sdk;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.internal.AnnouncementContext;
import com.bellefen.fcsdk.sdk.internal.AnnouncementDialogs;
import com.bellefen.fcsdk.sdk.internal.EventHandlerProxy;
import com.bellefen.fcsdk.sdk.internal.SessionManager;

public class FCSDKAnnouncement {

    private String content;
    private boolean canSkip;
    /**
     * Public, and also read by isPreAnnouncement and isPreSignIn and written by
     * setPreAnnouncement; all of them use this one field.
     */
    public boolean isPreAnnouncement;
    private String title;

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCanSkip() {
        return canSkip;
    }

    public boolean isPreAnnouncement() {
        return isPreAnnouncement;
    }

    @Deprecated
    public boolean isPreSignIn() {
        return isPreAnnouncement;
    }

    public void proceed() {
        FCLog.d("Announcement displayed and proceed.");
        // Init continues only for a pre-announcement, and only when checkUpdate returns false;
        // otherwise proceed just logs.
        if (isPreAnnouncement && !FCSDK.checkUpdate()) {
            FCSDKInitializer proceedResult = new FCSDKInitializer(SessionManager.getInstance().initConfig);
            EventHandlerProxy.instance.onInitComplete(null, proceedResult);
        }
    }

    public void setCanSkip(boolean canSkip) {
        this.canSkip = canSkip;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPreAnnouncement(boolean preAnnouncement) {
        isPreAnnouncement = preAnnouncement;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void showDefault(Activity activity) {
        // The default dialog receives this announcement and the activity together through an
        // AnnouncementContext.
        AnnouncementDialogs.showAnnouncement(activity, isPreAnnouncement, canSkip, title, content, new AnnouncementContext(this, activity));
    }
}
