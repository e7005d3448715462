/*
 * Maps anti-fraud type strings to the fully qualified provider class that AntiFraudManager loads
 * by reflection.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.antifraud;

public enum AntiFraudType {
    TONGDUN("tongdun", "com.obtarel.lcx.antifraud.tongdun.TDAntiFraudProvider"),
    FRAUD_METRIX("fraudmetrix", "com.obtarel.lcx.antifraud.fraudmetrix.FMAntiFraudProvider"),
    ;

    private final String typeName;
    private final String className;

    AntiFraudType(final String typeName, String className) {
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
     * Matches ignoring case, so "TongDun" finds TONGDUN. Unknown or null strings return null,
     * which AntiFraudManager treats as having no provider.
     */
    public static AntiFraudType find(String typeString) {
        AntiFraudType[] types = AntiFraudType.values();
        for (AntiFraudType type : types) {
            if (type.typeName.equalsIgnoreCase(typeString)) {
                return type;
            }
        }
        return null;
    }
}
