package com.bellefen.fcsdk.sdk.common.utils;

import com.bellefen.fcsdk.sdk.common.domain.model.StringResources;

/**
 * Holds the strings the SDK downloaded for the current language; FCResources.getString prefers
 * them over the packaged ones while the device language still matches.
 */
public class ResourcesTool {

    private static final ResourcesTool INSTANCE = new ResourcesTool();

    private volatile StringResources stringResources;

    public static ResourcesTool getInstance() {
        return INSTANCE;
    }

    public void setStringResources(StringResources stringResources) {
        this.stringResources = stringResources;
    }

    /**
     * The downloaded string for a name, or null when there is none for the current language.
     */
    public String getString(String name) {
        StringResources resources = stringResources;
        if (resources == null || !AppUtil.getLanguage().toLowerCase().equals(resources.getLanguage())) {
            return null;
        }
        return resources.getString(name);
    }
}
