package com.bellefen.store.common.utils;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;

/**
 * The store server's domain, from the SDK config.
 */
public class StoreBaseApi {
    private static final StoreBaseApi INSTANCE = new StoreBaseApi();

    public static StoreBaseApi getInstance() {
        return INSTANCE;
    }

    /**
     * Without a trailing "/", as AuthApi's paths start with one.
     */
    public String getFCStoreDomain() {
        String domain = CommonCapabilities.getInstance().getStoreDomain();
        while (domain != null && domain.endsWith("/")) {
            domain = domain.substring(0, domain.length() - 1);
        }
        return domain;
    }
}
