package com.obtarel.lcx.sdk.internal.repository.plugin.store;

/**
 * Utility for returning one of the registered supported store types.
 * <p>
 * Each enum instance of this contains the name of a specific store we have a provider for, along with the class name of that provider.
 */
public enum StoreType {
    /**
     * Several types share one provider class, so the type name kept in StoreManager is what tells
     * them apart.
     */
    DSTORE("DSTORE", "com.obtarel.lcx.store.dstore.DenaStoreProvider"),
    DSTORE_AUD("DSTORE_AUD", "com.obtarel.lcx.store.dstore.DenaStoreProvider"),
    DSTORE_EXP("DSTORE_EXP", "com.obtarel.lcx.store.dstore.DenaStoreProvider"),
    GOOGLE("GOOGLE", "com.obtarel.lcx.store.dstore.DenaStoreProvider"),
    ONESTORE("ONESTORE", "com.obtarel.lcx.store.dstore.DenaStoreProvider"),
    SAMSUNG("SAMSUNG", "com.obtarel.lcx.store.dstore.DenaStoreProvider"),
    ALLIANCE("ALLIANCE", "com.obtarel.lcx.store.alliance.DeNAAllianceStoreProvider");

    /**
     * String representation of the store type.
     */
    private final String typeName;
    /**
     * Classname of the associated store provider.
     */
    private final String className;

    /**
     * Constructor for the StoreType.
     * This constructor is private so we can't call it explicitly other than the enum definitions above.
     *
     * @param name - the string name for this store type
     * @param className - the name of the class
     */
    StoreType(final String name, String className) {
        this.typeName = name;
        this.className = className;
    }

    /**
     * Determines the type of the store in the enum.
     * @return type string
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * Determine the classname of the store type in the enum.
     * @return classname
     */
    public String getClassName() {
        return className;
    }

    /**
     * Utility for locating the enum object based on the string provided, ignoring case.
     * Falls back to {@link #ALLIANCE} when no type matches.
     * @param typeString - the store we are trying to find
     * @return the store type enum reference based on the specified string
     */
    public static StoreType find(String typeString) {
        for (StoreType type : StoreType.values()) {
            // Matching ignores case, so "google" finds GOOGLE. A null typeString matches nothing.
            if (type.typeName.equalsIgnoreCase(typeString)) {
                return type;
            }
        }
        // Any unmatched or null string maps to ALLIANCE, so this method never returns null.
        return ALLIANCE;
    }
}
