package com.bellefen.fcsdk.sdk.internal.repository.entities.auth;

/**
 * A transfer id and password the server suggests for a new account-transfer credential.
 */
public class AccountTransferCredentialSuggestionEntity {
    private String id;
    private String password;

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }
}
