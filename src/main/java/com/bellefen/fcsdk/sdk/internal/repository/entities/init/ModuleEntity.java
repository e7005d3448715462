package com.bellefen.fcsdk.sdk.internal.repository.entities.init;

import java.util.Map;

/**
 * One configured module: its type name and the params the server sends for it.
 */
public class ModuleEntity {
    private String type;
    private Map<String, Object> params;

    public String getType() {
        return type;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
