package com.bellefen.fcsdk.sdk.internal.repository.entities.risk;

/**
 * A button of the risk dialog: its label and the action it reports ("close", "go_cs", ...).
 */
public class RiskButtonEntity {
    private final String text;
    private final String action;

    public RiskButtonEntity(String text, String action) {
        this.text = text;
        this.action = action;
    }

    public String getText() {
        return text;
    }

    public String getAction() {
        return action;
    }
}
