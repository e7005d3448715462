/*
 * Each run sends one request for the post-sign-in announcement. The reply's title, content and
 * skip flag are copied into a new FCSDKAnnouncement, which goes to the app through
 * EventHandlerProxy.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKAnnouncement;
import com.bellefen.fcsdk.sdk.common.FCLog;

/**
 * Fetches the post-sign-in announcement and hands it to the app. Fetch errors and a missing
 * announcement are only logged.
 */
public final class Task2 implements Runnable {
    @Override
    public void run() {
        RequestDispatcher.getInstance().getPostAnnouncement((error, entity) -> {
            if (error != null) {
                FCLog.e("Fetching post sign-in announcement failed: " + error);
                return;
            }
            // A reply without an announcement body is treated like no announcement at all.
            if (entity == null || entity.getAnnouncement() == null) {
                FCLog.i("Post sign-in announcement not found.");
                return;
            }
            FCSDKAnnouncement announcement = new FCSDKAnnouncement();
            announcement.setTitle(entity.getAnnouncement().getTitle());
            announcement.setContent(entity.getAnnouncement().getContent());
            announcement.setCanSkip(entity.isCanSkip());
            // false marks it as the post-sign-in kind rather than a pre-announcement.
            announcement.setPreAnnouncement(false);
            EventHandlerProxy.instance.onAnnouncement(announcement);
        });
    }
}
