package com.bellefen.fcsdk.sdk.internal.repository.entities.risk;

/**
 * LCX Elements - Risk Review Event entity
 */
public class RiskReviewEventEntity {
    /**
     * There is no constructor, so code and message stay null until their setters run.
     */
    private String code;
    private RiskReviewEventMessageEntity message;

    /**
     * Getter - Code
     *
     * @return Code
     */
    public String getCode() {
        return code;
    }

    /**
     * Setter - Code
     *
     * @param code Code
     */

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Getter - Message
     *
     * @return Message
     */
    public RiskReviewEventMessageEntity getMessage() {
        return message;
    }

    /**
     * Setter - Message
     *
     * @param message Message
     */
    public void setMessage(RiskReviewEventMessageEntity message) {
        this.message = message;
    }
}
