package com.bellefen.fcsdk.sdk.internal.repository.entities.auth;

/**
 * Reply of a credential registration: the transfer id and when the credential expires.
 */
public class AccountTransferRegisterResponseEntity {
    private String id;
    private long expiresAt;

    public String getId() {
        return id;
    }

    public long getExpiresAt() {
        return expiresAt;
    }
}
