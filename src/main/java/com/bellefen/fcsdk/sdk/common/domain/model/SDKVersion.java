/*
 * Exposes the SDK's hard-coded version string through one static getter.
 */
package com.bellefen.fcsdk.sdk.common.domain.model;

public class SDKVersion {

    private static final String SDK_VERSION = "3.0.6";

    public static String getSDKVersion() {
        return SDK_VERSION;
    }
}
