/*
 * On click, dismisses the announcement dialog, then acts on the dialog's confirmed flag and the
 * announcement's type. A confirmed pre-announcement proceeds. An unconfirmed pre-announcement
 * clears the shared dialog and exits the app. An unconfirmed regular one signs out.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;

public final class AnnouncementExitListener implements View.OnClickListener {
    public final AnnouncementDialogs dialog;

    public AnnouncementExitListener(AnnouncementDialogs dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        AnnouncementContext context = dialog.context;
        // A null context means nothing beyond the dismiss happens.
        if (context != null) {
            if (dialog.confirmed) {
                if (context.announcement.isPreAnnouncement) {
                    context.announcement.proceed();
                }
            } else {
                if (context.announcement.isPreAnnouncement) {
                    if (AnnouncementDialogs.instance != null) {
                        if (AnnouncementDialogs.instance.isShowing()) {
                            AnnouncementDialogs.instance.dismiss();
                        }
                        // The static reference is nulled whether or not that dialog was showing.
                        AnnouncementDialogs.instance = null;
                    }
                    AppUtil.exitApp(context.activity);
                } else {
                    // Regular announcements never exit the app on this path; they sign the user
                    // out from the stored activity.
                    FCSDK.signOut(context.activity);
                }
            }
        }
    }
}
