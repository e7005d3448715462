/*
 * Holds sign-in data: a store id token and a store type detail, an optional activation code, and
 * an activation title and content. One constructor covers the case without activation text and one
 * covers the case with it, and every field also has a setter.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.auth;

public class SignInEntity {
    /**
     * No constructor sets this field, so it stays null until setActivationCode is called.
     */
    private String activationCode;
    /**
     * Title and content default to empty strings, so the two-argument constructor leaves them
     * empty rather than null.
     */
    private String activationTitle = "";
    private String activationContent = "";
    private String storeIdToken;
    private String storeTypeDetail;


    public SignInEntity(String storeIdToken, String storeTypeDetail) {
        this.storeIdToken = storeIdToken;
        this.storeTypeDetail = storeTypeDetail;
    }

    /**
     * Unlike the two-argument form, this overwrites the empty defaults, so passing null here
     * leaves the title or content null.
     */
    public SignInEntity(String activationTitle, String activationContent, String storeIdToken, String storeTypeDetail) {
        this.activationTitle = activationTitle;
        this.activationContent = activationContent;
        this.storeIdToken = storeIdToken;
        this.storeTypeDetail = storeTypeDetail;
    }

    public String getActivationTitle() {
        return activationTitle;
    }

    public void setActivationTitle(String activationTitle) {
        this.activationTitle = activationTitle;
    }


    public String getActivationContent() {
        return activationContent;
    }

    public void setActivationContent(String activationContent) {
        this.activationContent = activationContent;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }


    public String getStoreIdToken() {
        return storeIdToken;
    }

    public void setStoreIdToken(String storeIdToken) {
        this.storeIdToken = storeIdToken;
    }

    public String getStoreTypeDetail() {
        return storeTypeDetail;
    }

    public void setStoreTypeDetail(String storeTypeDetail) {
        this.storeTypeDetail = storeTypeDetail;
    }


}
