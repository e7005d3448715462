package com.bellefen.fcsdk.sdk.internal;

/** Checks whether the debug tool is enabled. */
public abstract class DebugFeature {

    /**
     * @return {@code true} if enabled, or {@code false} otherwise.
     */
    public static boolean isDebugFeatureEnabled() {
        // The store name and the key must match what the debug tool writes.
        LocalStorage storage = LocalStorage.getInstance();
        return storage.readBoolean("fc_debug_tool", "DebugFeatureEnabled");
    }

}
