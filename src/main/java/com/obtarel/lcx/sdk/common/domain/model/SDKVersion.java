/*
 * Exposes the fixed SDK version string through one static getter.
 */
package com.obtarel.lcx.sdk.common.domain.model;

/**
 * SDK version number
 */
public class SDKVersion {
    private static final String SDK_VERSION = "2.9.0";

    public static String getSDKVersion() {
        return SDK_VERSION;
    }
}
