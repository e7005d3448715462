/*
 * Exposes device, app and server settings through a process-wide singleton that forwards each
 * getter to the shared CommonCapabilities. init must run first. It sets up CommonCapabilities from
 * the Context and copies in the session's zone id and the debug-tool flags held in local storage.
 * Only then does it store the reference that every getter reads.
 */
package com.bellefen.fcsdk.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.internal.LocalStorage;
import com.bellefen.fcsdk.sdk.internal.SessionManager;

public class Capabilities {

    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static Capabilities instance;
    /**
     * Null until init completes; any getter, initDeviceInfo or isSandbox called before then throws
     * NullPointerException.
     */
    private CommonCapabilities commonCapabilities;

    private Capabilities() {
    }

    public static Capabilities getInstance() {
        if (instance == null) instance = new Capabilities();
        return instance;
    }

    public String getAdvertisingId() {
        return commonCapabilities.getAdvertisingId();
    }

    public String getAffCode() {
        return commonCapabilities.getAffCode();
    }

    public String getAndroidId() {
        return commonCapabilities.getAndroidId();
    }

    public String getAppVersion() {
        return commonCapabilities.getAppVersion();
    }

    public String getBundleSeedId() {
        return commonCapabilities.getBundleSeedId();
    }

    public String getCarrier() {
        return commonCapabilities.getCarrier();
    }

    public String getCountryCode() {
        return commonCapabilities.getCountryCode();
    }

    public String getDeviceName() {
        return commonCapabilities.getDeviceName();
    }

    public String getLocale() {
        return commonCapabilities.getLocale();
    }

    public int getLogLevel() {
        return commonCapabilities.getLogLevel();
    }

    public String getManufacturer() {
        return commonCapabilities.getManufacturer();
    }

    public String getNetworkType() {
        return commonCapabilities.getNetworkType();
    }

    public String getOsVersion() {
        return commonCapabilities.getOsVersion();
    }

    public String getPackageName() {
        return commonCapabilities.getPackageName();
    }

    public String getProductId() {
        return commonCapabilities.getProductId();
    }

    public String getSdkVersion() {
        return commonCapabilities.getSdkVersion();
    }

    public String getServerAppId() {
        return commonCapabilities.getServerAppId();
    }

    /**
     * The name differs from the underlying call: this returns the common capabilities' FC server
     * domain.
     */
    public String getServerDomain() {
        return commonCapabilities.getFCServerDomain();
    }

    public String getStoreType() {
        return commonCapabilities.getStoreType();
    }

    public String getTimezone() {
        return commonCapabilities.getTimezone();
    }

    public void init(Context context) throws Exception{
        // The common capabilities are initialized from the context before any session or debug
        // values are applied to them.
        CommonCapabilities.getInstance().init(context);
        // Copies the zone id that the session manager holds at the time init runs.
        CommonCapabilities.getInstance().setZoneId(SessionManager.getInstance().getZoneId());

        // Debug settings stored by the debug tool
        CommonCapabilities.getInstance().setDebugMode(LocalStorage.getInstance().readBoolean("fc_debug_tool", "DebugModeEnabled"));
        CommonCapabilities.getInstance().setDebugLog(LocalStorage.getInstance().readBoolean("fc_debug_tool", "DebugLogEnabled"));
        CommonCapabilities.getInstance().setDebugEnv(LocalStorage.getInstance().readString("fc_debug_tool", "DebugFCEnv"));

        // The store environment override is applied only when the stored string is non-empty; null
        // or "" leaves the common capabilities' own value untouched.
        String storeDebugEnv = LocalStorage.getInstance().readString("fc_debug_tool", "DebugStoreEnv");
        if (!TextUtils.isEmpty(storeDebugEnv)) {
            CommonCapabilities.getInstance().setDebugStoreEnv(storeDebugEnv);

            // The sandbox flag is read only for the exact value "sandbox"; for any other non-empty
            // environment setStoreSandBox is not called.
            if ("sandbox".equals(storeDebugEnv)) {
                boolean storeSandBox = LocalStorage.getInstance().readBoolean("fc_debug_tool", "DebugStoreSandBox");
                CommonCapabilities.getInstance().setStoreSandBox(storeSandBox);
            }
        }

        // Assigned last, so if any earlier step throws, the field stays null and the exception
        // reaches the caller; FCSDKApplication catches and logs it.
        commonCapabilities = CommonCapabilities.getInstance();
    }

    public void initDeviceInfo() {
        // Needs init to have run, since it uses the stored common capabilities reference.
        commonCapabilities.setupDeviceInfo();
    }

    public boolean isSandbox() {
        return commonCapabilities.isSandbox();
    }
}
