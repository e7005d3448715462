/*
 * Gives the SDK one place to read app, server and device settings by forwarding each getter to the
 * shared CommonCapabilities object. init must run first: it starts CommonCapabilities, copies the
 * agreement, debug and zone settings into it from LocalDataStore and DataContainer, and only then
 * saves it in a field. Every other method reads that field, so calling any of them before init has
 * finished throws a NullPointerException. Device details are filled in by a separate call to
 * initDeviceInfo, so the device getters depend on that call too.
 */
package com.obtarel.lcx.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;

/**
 * Provide the capability corresponds to the SDK.
 */
public class Capabilities {
    /**
     * Set only at the end of init, so it stays null if any step of init throws.
     */
    private CommonCapabilities commonCapabilities;
    private static Capabilities instance;

    private Capabilities() {
    }

    /**
     * Creates the single instance on first use and returns the same object afterwards, with no
     * locking.
     */
    public static Capabilities getInstance() {
        if (null == instance) {
            instance = new Capabilities();
        }

        return instance;
    }

    public void init(Context context) throws Exception {
        // CommonCapabilities has to be started with the context before any of the setters below
        // are applied to it.
        CommonCapabilities.getInstance().init(context);
        // The agreement counts as accepted when the stored flag is true or any agreement version
        // has been saved, so a saved version alone is enough even if the flag is false.
        CommonCapabilities.getInstance().setAgreementAccepted(
                LocalDataStore.getInstance().isAgreementAccepted()
                        || !TextUtils.isEmpty(LocalDataStore.getInstance().getAgreementVersion()));
        CommonCapabilities.getInstance().setDebugMode(LocalDataStore.getInstance().isDebugMode());
        CommonCapabilities.getInstance().setDebugLog(LocalDataStore.getInstance().isDebugLog());
        CommonCapabilities.getInstance().setDebugEnv(LocalDataStore.getInstance().getDebugEnv());
        CommonCapabilities.getInstance().setZoneId(DataContainer.getInstance().getZoneId());
        // Stored last, so the getters only see an object that already has all of the settings
        // above applied.
        this.commonCapabilities = CommonCapabilities.getInstance();
    }

    /**
     * Kept apart from init, so the device getters below reflect only what this call has gathered.
     */
    public void initDeviceInfo() {
        commonCapabilities.setupDeviceInfo();
    }

    public String getLCXServerDomain() {
        return commonCapabilities.getLCXServerDomain();
    }

    public int getLogLevel() {
        return commonCapabilities.getLogLevel();
    }

    /**
     * @return true if it is in sandbox now
     */
    public boolean isSandbox() {
        return commonCapabilities.isSandbox();
    }

    /**
     * @return server app id
     */
    public String getServerAppId() {
        return commonCapabilities.getServerAppId();
    }

    public String getStoreType() {
        return commonCapabilities.getStoreType();
    }

    public String getSdkVersion() {
        return commonCapabilities.getSdkVersion();
    }

    public String getPackageName() {
        return commonCapabilities.getPackageName();
    }

    public String getBundleSeedId() {
        return commonCapabilities.getBundleSeedId();
    }

    public String getAppVersion() {
        return commonCapabilities.getAppVersion();
    }

    public String getDeviceName() {
        return commonCapabilities.getDeviceName();
    }

    public String getManufacturer() {
        return commonCapabilities.getManufacturer();
    }

    public String getOsVersion() {
        return commonCapabilities.getOsVersion();
    }

    public String getAffCode() {
        return commonCapabilities.getAffCode();
    }

    public String getAdvertisingId() {
        return commonCapabilities.getAdvertisingId();
    }

    public String getCarrier() {
        return commonCapabilities.getCarrier();
    }

    public String getNetworkType() {
        return commonCapabilities.getNetworkType();
    }

    public String getLocale() {
        return commonCapabilities.getLocale();
    }

    public String getCountryCode() {
        return commonCapabilities.getCountryCode();
    }

    public String getTimezone() {
        return commonCapabilities.getTimezone();
    }

    public String getAndroidId() {
        return commonCapabilities.getAndroidId();
    }
}
