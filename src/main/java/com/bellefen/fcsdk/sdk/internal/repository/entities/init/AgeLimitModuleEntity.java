package com.bellefen.fcsdk.sdk.internal.repository.entities.init;

/**
 * Age-limit module of the module config: the game's age rating level.
 */
public class AgeLimitModuleEntity {
    private int level;

    public int getLevel() {
        return level;
    }
}
