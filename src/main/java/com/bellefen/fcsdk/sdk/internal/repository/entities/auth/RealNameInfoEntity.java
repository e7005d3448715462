package com.bellefen.fcsdk.sdk.internal.repository.entities.auth;

/**
 * Title and content of the real-name verification dialog.
 */
public class RealNameInfoEntity {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
