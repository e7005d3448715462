package com.bellefen.fcsdk.sdk.internal.repository.entities.risk;

import java.util.List;

/**
 * Result of a risk recheck. A decision status of 0 lets the action go on; any other shows the
 * title, content and action buttons.
 */
public class RiskRecheckEntity {
    private int decisionStatus;
    private String title;
    private String content;
    private List<RiskButtonEntity> button;

    public int getDecisionStatus() {
        return decisionStatus;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<RiskButtonEntity> getButton() {
        return button;
    }
}
