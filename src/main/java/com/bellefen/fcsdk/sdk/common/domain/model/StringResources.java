/*
 * Keeps one language's downloaded strings for lookup by name. ResourcesTool returns them only when
 * this language equals the lower-cased device language.
 */
package com.bellefen.fcsdk.sdk.common.domain.model;

import java.util.Map;

/**
 * Strings downloaded for one language, by resource name.
 */
public class StringResources {
    private final String language;
    private final Map<String, String> strings;

    public StringResources(String language, Map<String, String> strings) {
        this.language = language;
        this.strings = strings;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Null for a name that is not in the map.
     */
    public String getString(String name) {
        return strings.get(name);
    }
}
