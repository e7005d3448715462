/*
 * Carries three popup settings: whether a popup is enabled, whether it may be skipped, and the URL
 * it shows. The constructor sets all three at once, and each setter replaces one value without
 * validation.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.auth;

public class GovPolicyEntity {
    private boolean enablePopup;
    private boolean popupSkippable;
    private String popupUrl;

    /**
     * The parameters carry an is prefix, but each maps directly onto the field with the same stem.
     */
    public GovPolicyEntity(boolean isEnablePopup, boolean isPopupSkippable, String popupUrl) {
        this.enablePopup = isEnablePopup;
        this.popupSkippable = isPopupSkippable;
        this.popupUrl = popupUrl;
    }

    public boolean isEnablePopup() {
        return enablePopup;
    }

    public void setEnablePopup(boolean enablePopup) {
        this.enablePopup = enablePopup;
    }

    public boolean isPopupSkippable() {
        return popupSkippable;
    }

    public void setPopupSkippable(boolean popupSkippable) {
        this.popupSkippable = popupSkippable;
    }

    public String getPopupUrl() {
        return popupUrl;
    }

    public void setPopupUrl(String popupUrl) {
        this.popupUrl = popupUrl;
    }

}
