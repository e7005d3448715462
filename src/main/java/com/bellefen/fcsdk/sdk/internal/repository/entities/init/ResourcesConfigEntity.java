/*
 * Holds two lists of Item, the per-game packages and the default ones, with getters only; each
 * list is returned as held, so one that was never set stays null.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.init;

import java.util.List;

/**
 * language.json: the language resource packages per game, and the default ones.
 */
public class ResourcesConfigEntity {
    private List<Item> gamesConfig;
    private List<Item> defaultConfig;

    public List<Item> getGamesConfig() {
        return gamesConfig;
    }

    public List<Item> getDefaultConfig() {
        return defaultConfig;
    }

    /**
     * Static nested, so an Item exists without an enclosing config; unset int and boolean fields
     * read as 0 and false.
     */
    public static class Item {
        private String id;
        private int version;
        private String sdkVersion;
        private boolean sand;

        public String getId() {
            return id;
        }

        public int getVersion() {
            return version;
        }

        public String getSdkVersion() {
            return sdkVersion;
        }

        public boolean isSand() {
            return sand;
        }
    }
}
