/*
 * Resolves a type string, matched ignoring case, to one of seven constants. Each constant pairs a
 * display type name with the fully qualified name of a provider class.
 */
package com.bellefen.fcsdk.sdk.internal;

/**
 * Maps a config type name to the provider class that AdEventDispatcher loads by reflection.
 */
public enum AdType {
    APPSFLYER("AppsFlyer", "com.bellefen.fcsdk.ad.appsflyer.AppsFlyerAdProvider"),
    TALKING_DATA("TalkingData", "com.bellefen.fcsdk.ad.talkingdata.TalkingDataAdProvider"),
    TOUTIAO("Toutiao", "com.bellefen.fcsdk.ad.toutiao.ToutiaoAdProvider"),
    GDT("Gdt", "com.bellefen.fcsdk.ad.gdt.GdtAdProvider"),
    KWAI("Kwai", "com.bellefen.fcsdk.ad.kwai.KwaiAdProvider"),
    FACEBOOK("Facebook", "com.bellefen.fcsdk.ad.facebook.FacebookAdProvider"),
    FIREBASE("Firebase", "com.bellefen.fcsdk.ad.firebase.FirebaseAdProvider"),
    ;

    private final String typeName;
    private final String className;

    AdType(final String typeName, String className) {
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
     * Scans values() in declaration order and returns the first constant whose typeName equals
     * typeString ignoring case, so "appsflyer" gives APPSFLYER. An unmatched or null string
     * returns null, since equalsIgnoreCase(null) is false.
     */
    public static AdType find(String typeString) {
        AdType[] types = AdType.values();
        for (AdType type : types) {
            if (type.typeName.equalsIgnoreCase(typeString)) {
                return type;
            }
        }
        return null;
    }
}
