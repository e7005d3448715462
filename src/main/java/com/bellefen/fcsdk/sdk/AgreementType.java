package com.bellefen.fcsdk.sdk;

/**
 * The agreements the SDK can show, by the type number the server's agreement list uses.
 */
public enum AgreementType {
    PRIVACY(0),
    USER(1),
    THIRD_PARTY_INFO_SHARING(2),
    PERSONAL_INFO_COLLECTION(3);

    private final int type;

    AgreementType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
