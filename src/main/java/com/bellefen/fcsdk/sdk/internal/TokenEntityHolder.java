/*
 * Wraps one ConfigEntity in a final field, the same way ConfigEntityHolder does.
 */
package com.bellefen.fcsdk.sdk.internal;

public final class TokenEntityHolder {
    public final ConfigEntity entity;

    public TokenEntityHolder(ConfigEntity entity) {
        this.entity = entity;
    }
}
