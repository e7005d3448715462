/*
 * Maps each supported push type name to the fully qualified class that implements it, so
 * PushManager can load a provider by reflection from a configuration string.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.push;

public enum PushType {
    FCM("FCM", "com.obtarel.lcx.push.firebase.FirebasePushProvider"),
    BAIDU("BAIDU", "com.obtarel.lcx.push.baidu.BaiduPushProvider"),
    ;

    private final String typeName;
    private final String className;

    PushType(final String typeName, final String className) {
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
     * Case-insensitive linear search over the constants, so "fcm" matches FCM; a null or unmatched
     * string yields null.
     */
    public static PushType find(final String typeString) {
        PushType[] adTypes = PushType.values();
        for (PushType adType : adTypes) {
            if (adType.typeName.equalsIgnoreCase(typeString)) {
                return adType;
            }
        }
        return null;
    }
}
