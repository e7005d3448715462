package com.bellefen.fcsdk.sdk.internal.repository.entities.init;

/**
 * One configured module: its type name.
 */
public class ModuleEntity {
    private String type;

    public String getType() {
        return type;
    }
}
