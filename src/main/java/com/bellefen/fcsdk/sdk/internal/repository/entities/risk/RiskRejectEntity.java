package com.bellefen.fcsdk.sdk.internal.repository.entities.risk;

/**
 * LCX Elements - Risk Reject setting entity
 */
public class RiskRejectEntity {
    /**
     * There is no constructor, so code and message stay null until their setters run.
     */
    private String code;
    private RiskRejectMessageEntity message;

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
    public RiskRejectMessageEntity getMessage() {
        return message;
    }

    /**
     * Setter - Message
     *
     * @param message Message
     */
    public void setMessage(RiskRejectMessageEntity message) {
        this.message = message;
    }
}
