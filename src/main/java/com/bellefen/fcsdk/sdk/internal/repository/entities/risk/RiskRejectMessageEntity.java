package com.bellefen.fcsdk.sdk.internal.repository.entities.risk;

/**
 * Title and content of a risk rejection.
 */
public class RiskRejectMessageEntity {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
