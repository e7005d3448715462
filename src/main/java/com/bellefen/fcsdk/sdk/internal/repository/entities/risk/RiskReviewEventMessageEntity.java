package com.bellefen.fcsdk.sdk.internal.repository.entities.risk;

/**
 * The sequence id a risk review is rechecked with.
 */
public class RiskReviewEventMessageEntity {
    private String sequenceId;

    public String getSequenceId() {
        return sequenceId;
    }
}
