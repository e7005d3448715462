package com.bellefen.fcsdk.sdk.internal.repository.entities.auth;

/**
 * The signed-in user as the server returns it.
 */
public class UserEntity {
    private String id;
    private long registeredAt;
    private boolean isUserRegister;

    public String getId() {
        return id;
    }

    public long getRegisteredAt() {
        return registeredAt;
    }

    public boolean isUserRegister() {
        return isUserRegister;
    }
}
