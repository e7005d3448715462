package com.bellefen.fcsdk.server;

import android.content.Context;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.domain.model.FCConfiguration;

import java.lang.reflect.Field;

/**
 * Points the SDK at a stand-in server. The SDK's server address is the setting of the assets
 * config (lcx.json: "LCXServerDomain", and "DStore" "domain" for the store module) that
 * CommonCapabilities reads once; after that read, its region and environment stay as the shipped
 * config gives them, and the two domains are set to the stand-in's. Tests and the start command
 * call this before the SDK sends its first request.
 */
public final class StandInSetting {

    private StandInSetting() {
    }

    public static void pointSdkAt(StandInServer server, Context context) throws Exception {
        pointSdkAt(server.sdkDomain(), server.storeDomain(), context);
    }

    public static void pointSdkAt(String sdkDomain, String storeDomain, Context context) throws Exception {
        FCConfiguration config = configuration(context);
        config.setLCXServerDomain(sdkDomain);
        config.getCnConfiguration().setDomain(storeDomain);
    }

    /** The config CommonCapabilities read from the assets (it has no getter for it). */
    public static FCConfiguration configuration(Context context) throws Exception {
        CommonCapabilities capabilities = CommonCapabilities.getInstance();
        capabilities.init(context);
        Field field = CommonCapabilities.class.getDeclaredField("lcxConfiguration");
        field.setAccessible(true);
        return (FCConfiguration) field.get(capabilities);
    }
}
