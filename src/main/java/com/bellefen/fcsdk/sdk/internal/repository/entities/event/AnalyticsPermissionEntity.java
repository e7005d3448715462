/*
 * Wraps one flag telling whether personal analytics is opted out; the constructor sets it, and the
 * setter can change it later.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.event;

public class AnalyticsPermissionEntity {

    private boolean isPersonalAnalyticsOptedOut;

    public AnalyticsPermissionEntity(boolean isPersonalAnalyticsOptedOut) {
        this.isPersonalAnalyticsOptedOut = isPersonalAnalyticsOptedOut;
    }

    public boolean isPersonalAnalyticsOptedOut() {
        return isPersonalAnalyticsOptedOut;
    }

    public void setPersonalAnalyticsOptedOut(boolean personalAnalyticsOptedOut) {
        isPersonalAnalyticsOptedOut = personalAnalyticsOptedOut;
    }
}
