package com.bellefen.fcsdk.sdk.internal.repository.entities.auth;

/**
 * Age-rating notice: title, HTML content and the rating level as text.
 */
public class AgeLimitedEntity {
    private String title;
    private String content;
    private String level;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLevel() {
        return level;
    }
}
