package com.bellefen.fcsdk.sdk.internal;

/**
 * Utility for returning one of the registered supported store types.
 * <p>
 * Each enum instance of this contains the name of a specific store we have a provider for, along with the class name of that provider.
 */
public enum StoreTypeMapper {
    /**
     * Several types share one provider class, so the type name kept in StoreManager is what tells
     * them apart.
     */
    DSTORE("DSTORE", "com.bellefen.fcsdk.store.fcstore.FCStoreProvider"),
    DSTORE_AUD("DSTORE_AUD", "com.bellefen.fcsdk.store.fcstore.FCStoreProvider"),
    DSTORE_EXP("DSTORE_EXP", "com.bellefen.fcsdk.store.fcstore.FCStoreProvider"),
    GOOGLE("GOOGLE", "com.bellefen.fcsdk.store.fcstore.FCStoreProvider"),
    ONESTORE("ONESTORE", "com.bellefen.fcsdk.store.fcstore.FCStoreProvider"),
    SAMSUNG("SAMSUNG", "com.bellefen.fcsdk.store.fcstore.FCStoreProvider"),
    ALLIANCE("ALLIANCE", "com.bellefen.fcsdk.store.alliance.FCAllianceStoreProvider");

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
    StoreTypeMapper(final String name, String className) {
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
    public static StoreTypeMapper find(String typeString) {
        for (StoreTypeMapper type : StoreTypeMapper.values()) {
            // Matching ignores case, so "google" finds GOOGLE. A null typeString matches nothing.
            if (type.typeName.equalsIgnoreCase(typeString)) {
                return type;
            }
        }
        // Any unmatched or null string maps to ALLIANCE, so this method never returns null.
        return ALLIANCE;
    }

    /**
     * Code of the store type: 1.. in the order above, and 14 for ALLIANCE, the store that signs in
     * with its own type name. An unknown name counts as ALLIANCE.
     */
    public static int getStoreId(String typeString) {
        StoreTypeMapper type = find(typeString);
        return type == ALLIANCE ? 14 : type.ordinal() + 1;
    }

    public static String getProviderClassName(int storeId) {
        return (storeId == 14 ? ALLIANCE : values()[storeId - 1]).getClassName();
    }
}
