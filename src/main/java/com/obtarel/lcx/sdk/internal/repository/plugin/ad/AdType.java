package com.obtarel.lcx.sdk.internal.repository.plugin.ad;

/**
 * Maps a config type name to the provider class that AdManager loads by reflection.
 */
public enum AdType {
    APPSFLYER("AppsFlyer", "com.obtarel.lcx.ad.appsflyer.AppsFlyerAdProvider"),
    TALKING_DATA("TalkingData", "com.obtarel.lcx.ad.talkingdata.TalkingDataAdProvider"),
    TOUTIAO("Toutiao", "com.obtarel.lcx.ad.toutiao.ToutiaoAdProvider"),
    GDT("Gdt", "com.obtarel.lcx.ad.gdt.GdtAdProvider"),
    KWAI("Kwai", "com.obtarel.lcx.ad.kwai.KwaiAdProvider"),
    FACEBOOK("Facebook", "com.obtarel.lcx.ad.facebook.FacebookAdProvider"),
    FIREBASE("Firebase", "com.obtarel.lcx.ad.firebase.FirebaseAdProvider"),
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
     * Matches typeName ignoring case. A null or unknown input gives null, since
     * equalsIgnoreCase(null) is false.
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
