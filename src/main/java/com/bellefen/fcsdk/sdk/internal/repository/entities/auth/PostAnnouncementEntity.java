/*
 * Keeps an announcement as a raw JSON string together with a type tag and a skip flag, and parses
 * the string into the nested title-and-content type only when getAnnouncement is called. All
 * fields are final, so the object is read-only after construction.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.auth;

import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;

public class PostAnnouncementEntity {
    private final String announcement;
    private final String announcementType;
    private final boolean canSkip;

    /**
     * The tag argument is what getAnnouncementType later returns.
     */
    public PostAnnouncementEntity(String announcement, String tag, boolean canSkip) {
        this.announcement = announcement;
        this.announcementType = tag;
        this.canSkip = canSkip;
    }

    /**
     * A null or empty string returns null without calling the parser; otherwise the string is
     * parsed again on every call, since no result is cached.
     */
    public AnnouncementEntity getAnnouncement() {
        if (!TextUtils.isEmpty(announcement)) {
            return JsonUtil.toObject(announcement, AnnouncementEntity.class);
        }
        return null;
    }

    public String getAnnouncementType() {
        return announcementType;
    }

    public boolean isCanSkip() {
        return canSkip;
    }

    /**
     * Target type for the parse in getAnnouncement; an immutable pair of title and content.
     */
    public static class AnnouncementEntity {
        private final String title;
        private final String content;

        public AnnouncementEntity(String title, String content) {
            this.title = title;
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
