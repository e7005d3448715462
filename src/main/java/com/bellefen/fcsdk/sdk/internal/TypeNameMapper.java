/*
 * Maps auth type strings, matched ignoring case, to a canonical type name and the provider class
 * that is loaded by reflection.
 */
package com.bellefen.fcsdk.sdk.internal;

public enum TypeNameMapper {
    GOOGLE("Google", "com.bellefen.fcsdk.auth.google.GoogleAuthProvider"),
    APPLE("Apple", "com.bellefen.fcsdk.auth.apple.AppleAuthProvider");

    private final String typeName;
    private final String className;

    TypeNameMapper(String typeName, String className) {
        this.typeName = typeName;
        this.className = className;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getClassName() {
        return className;
    }

    public static TypeNameMapper find(String typeString) {
        TypeNameMapper[] types = TypeNameMapper.values();
        for (TypeNameMapper type : types) {
            if (type.typeName.equalsIgnoreCase(typeString)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns true exactly when find yields a constant, so it accepts the same case-insensitive
     * strings.
     */
    public static boolean contains(String typeString) {
        TypeNameMapper type = find(typeString);
        return type != null;
    }

    /**
     * Name of the auth type with code 1..2, the order above.
     */
    public static String getName(int code) {
        // Uses declaration order, so 1 gives "Google" and 2 gives "Apple". Any other code indexes
        // outside values() and throws ArrayIndexOutOfBoundsException.
        return values()[code - 1].typeName;
    }
}
