package com.obtarel.lcx.sdk;

import com.obtarel.lcx.sdk.internal.repository.plugin.store.StoreType;

/**
 * LCX User's SignIn providers
 */
public enum SignInStoreType {
    /**
     * Google Users
     */
    GOOGLE,
    /**
     * Apple Users
     */
    APPLE,
    /**
     * China Mainland users.
     */
    CN,
    /**
     * Guest users, without any third-party provider.
     */
    GUEST;

    /**
     * GOOGLE, APPLE and GUEST return their constant name. CN returns the raw store type when it is
     * ALLIANCE, otherwise "DSTORE". This needs Capabilities initialised first.
     */
    public String getDetail() {
        if (SignInStoreType.this.equals(CN)) {
            String storeType = Capabilities.getInstance().getStoreType();
            return StoreType.find(storeType) == StoreType.ALLIANCE ?
                    storeType : "DSTORE";
        } else {
            return this.name();
        }
    }
}
