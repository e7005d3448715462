package com.bellefen.fcsdk.sdk.internal.repository.entities.auth;

/**
 * Reply of the access-token request: a fresh access token for the signed-in session.
 */
public class AccessTokenEntity {
    private String accessToken;
    private String userId;
    private String signInSessionId;

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getSignInSessionId() {
        return signInSessionId;
    }
}
