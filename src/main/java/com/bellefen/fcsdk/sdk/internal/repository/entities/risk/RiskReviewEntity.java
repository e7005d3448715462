package com.bellefen.fcsdk.sdk.internal.repository.entities.risk;

import com.google.gson.JsonElement;

/**
 * LCX Elements - Risk Review Setting Entity
 */
public class RiskReviewEntity {
    /**
     * data is kept as an unparsed Gson JsonElement, so any JSON shape can be held. A null field is
     * distinct from JsonNull.
     */
    private JsonElement data;
    private String riskEvent;

    /**
     * Getter - Data
     *
     * @return Data
     */
    public JsonElement getData() {
        return data;
    }

    /**
     * Setter - Data
     *
     * @param data Data
     */
    public void setData(JsonElement data) {
        this.data = data;
    }

    /**
     * Getter - Risk Review Event
     *
     * @return Risk Review Event
     */
    public String getRiskEvent() {
        return riskEvent;
    }

    /**
     * Setter - Risk Review Event
     *
     * @param riskEvent Risk Review Event
     */
    public void setRiskEvent(String riskEvent) {
        this.riskEvent = riskEvent;
    }
}
