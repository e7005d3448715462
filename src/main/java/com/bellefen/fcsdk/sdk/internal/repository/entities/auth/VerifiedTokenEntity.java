/*
 * Mutable holder for one access token, a sign-in session id and session token, an lcx user id
 * token, a user and an activation code. Each setter overwrites one field with no check, so null or
 * empty values pass straight through to whoever reads them.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.auth;

/**
 * All fields start null. Unlike the private fields, activationCode and user are public, so they
 * can be read or replaced directly as well as through the accessors.
 */
public class VerifiedTokenEntity {
    private String accessToken;

    private String signInSessionToken;
    private String signInSessionId;
    private String lcxUserIdToken;
    public String activationCode;
    public UserEntity user;

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Replaces any earlier token, and passing null clears it.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }


    public String getSignInSessionToken() {
        return signInSessionToken;
    }

    public void setSignInSessionToken(String signInSessionToken) {
        this.signInSessionToken = signInSessionToken;
    }

    public String getSignInSessionId() {
        return signInSessionId;
    }

    public void setSignInSessionId(String signInSessionId) {
        this.signInSessionId = signInSessionId;
    }

    public String getLcxUserIdToken() {
        return lcxUserIdToken;
    }

    public void setLcxUserIdToken(String lcxUserIdToken) {
        this.lcxUserIdToken = lcxUserIdToken;
    }

    public UserEntity getUser() {
        return user;
    }

    /**
     * Keeps the reference it is given, so later changes to that UserEntity object show up here
     * too.
     */
    public void setUser(UserEntity user) {
        this.user = user;
    }


    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }


}
