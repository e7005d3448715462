/*
 * Lists the sign-in store kinds, maps a store type string onto one of them and gives the detail
 * string reported for each.
 */
package com.bellefen.fcsdk.sdk;

import com.bellefen.fcsdk.sdk.internal.StoreTypeMapper;

public enum SignInStoreType {

    GOOGLE,
    APPLE,
    CN,
    GUEST;

    /**
     * Matching ignores case, so "google" gives GOOGLE; null or any unknown string falls back to
     * CN.
     */
    public static SignInStoreType find(String storeType) {
        SignInStoreType[] values = values();
        for (SignInStoreType e : values) {
            if (e.name().equalsIgnoreCase(storeType)) {
                return e;
            }
        }
        return CN;
    }

    public String getDetail() {
        // For CN, the detail comes from the app's configured store type: the raw store code when
        // StoreTypeMapper maps it to id 14, otherwise "DSTORE". Every other value returns its own
        // name.
        if (this.equals(CN)) {
            String storeCode = Capabilities.getInstance().getStoreType();
            int code = StoreTypeMapper.getStoreId(storeCode);
            if (code == 14) {
                return storeCode;
            } else {
                return "DSTORE";
            }
        } else {
            return name();
        }
    }
}
