/*
 * Wraps one ConfigEntity in a final field so it can be passed as a unit.
 */
package com.bellefen.fcsdk.sdk.internal;

public final class ConfigEntityHolder {
    public final ConfigEntity entity;

    public ConfigEntityHolder(ConfigEntity entity) {
        this.entity = entity;
    }
}
