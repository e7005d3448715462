/*
 * Read-only holder of the announcement text and its skip flag; with no setters, an unset canSkip
 * reads as false.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.init;

/**
 * Pre-sign-in announcement of the module config.
 */
public class AnnouncementModuleEntity {
    private String title;
    private String content;
    private boolean canSkip;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean getCanSkip() {
        return canSkip;
    }
}
