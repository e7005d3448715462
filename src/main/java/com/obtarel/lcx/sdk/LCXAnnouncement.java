/*
 * Holds an announcement's text and flags and drives what happens after it has been shown. The
 * dialog's completion flag picks one of four outcomes together with isPreAnnouncement. With
 * skipping allowed, a pre-announcement continues toward sign-in and any other announcement does
 * nothing further. With skipping not allowed, a pre-announcement closes the dialog and exits the
 * app, and any other announcement signs the user out.
 */
package com.obtarel.lcx.sdk;

import android.app.Activity;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.internal.core.extras.announcement.AnnouncementDialog;

public class LCXAnnouncement {
    private String title;
    private String content;
    private boolean canSkip;
    private boolean isPreAnnouncement;

    public LCXAnnouncement() {
    }

    public void showDefault(final Activity activity) {
        AnnouncementDialog.showDialog(activity, this.title, this.content, this.isPreAnnouncement, this.canSkip, new AnnouncementDialog.OnAnnounceListener() {
            // This canSkip is the value reported by the dialog and hides the field of the same
            // name.
            public void onComplete(boolean canSkip) {
                if (canSkip) {
                    if (LCXAnnouncement.this.isPreAnnouncement) {
                        LCXAnnouncement.this.proceed();
                    }
                } else if (LCXAnnouncement.this.isPreAnnouncement) {
                    // The dialog is destroyed before the app exits so nothing is left showing
                    // during shutdown.
                    AnnouncementDialog.onDestroy();
                    AppUtil.exitApp(activity);
                } else {
                    LCXSDK.signOut(activity);
                }

            }
        });
    }

    public void proceed() {
        LCXLog.d("Announcement displayed and proceed.");
        // Sign-in continues only for a pre-announcement and only when checkUpdate returns false;
        // otherwise the flow is left to the update handling.
        if (this.isPreAnnouncement && !LCXSDK.checkUpdate()) {
            LCXSDK.lifecycleSignIn();
        }
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isCanSkip() {
        return this.canSkip;
    }

    public void setCanSkip(boolean canSkip) {
        this.canSkip = canSkip;
    }

    /**
     * Returns the same flag as isPreAnnouncement.
     */
    @Deprecated
    public boolean isPreSignIn() {
        return this.isPreAnnouncement;
    }

    public boolean isPreAnnouncement() {
        return this.isPreAnnouncement;
    }

    public void setPreAnnouncement(boolean preAnnouncement) {
        this.isPreAnnouncement = preAnnouncement;
    }
}
