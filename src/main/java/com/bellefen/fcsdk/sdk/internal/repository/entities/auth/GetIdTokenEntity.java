package com.bellefen.fcsdk.sdk.internal.repository.entities.auth;

/**
 * Reply of the id-token request.
 */
public class GetIdTokenEntity {
    private String idToken;

    public String getIdToken() {
        return idToken;
    }
}
