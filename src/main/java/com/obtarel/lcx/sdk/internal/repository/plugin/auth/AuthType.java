package com.obtarel.lcx.sdk.internal.repository.plugin.auth;

/**
 * Maps a sign-in type name to the provider class that AuthManager loads by reflection.
 */
public enum AuthType {
    GOOGLE("Google", "com.obtarel.lcx.auth.google.GoogleAuthProvider"),
    APPLE("Apple", "com.obtarel.lcx.auth.apple.AppleAuthProvider");

    private final String typeName;
    private final String className;

    AuthType(String typeName, String className) {
        this.typeName = typeName;
        this.className = className;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Matches ignoring case. A null or unknown input gives null.
     */
    public static AuthType find(String typeString) {
        AuthType[] types = AuthType.values();
        for (AuthType type : types) {
            if (type.typeName.equalsIgnoreCase(typeString)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Uses the same case-insensitive rule as find, so "google" counts as contained.
     */
    public static boolean contains(String typeString) {
        AuthType type = find(typeString);
        return type != null;
    }
}
