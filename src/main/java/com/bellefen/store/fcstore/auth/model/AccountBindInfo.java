package com.bellefen.store.fcstore.auth.model;

/**
 * One entry of /account/bindInfo: a login type and whether the user has it bound.
 */
public class AccountBindInfo {
    private String type;
    private boolean bound;

    public String getType() {
        return type;
    }

    public boolean isBound() {
        return bound;
    }
}
