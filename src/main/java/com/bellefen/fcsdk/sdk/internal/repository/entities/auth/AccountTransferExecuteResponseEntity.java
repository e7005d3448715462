/*
 * Holds the five values returned when an account transfer is executed: an access token, a user id
 * token, a sign-in session id and token, and the user record. It has only the implicit no-argument
 * constructor and plain getters and setters with no checks, so any field left unset reads as null.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.auth;

public class AccountTransferExecuteResponseEntity {
    private String accessToken;
    private String lcxUserIdToken;
    private String signInSessionId;
    private String signInSessionToken;
    /**
     * Nested user record; it stays null until setUser is called, and no method here builds or
     * checks it.
     */
    private UserEntity user;

    public String getAccessToken() {
        return accessToken;
    }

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

    public void setUser(UserEntity user) {
        this.user = user;
    }


}
