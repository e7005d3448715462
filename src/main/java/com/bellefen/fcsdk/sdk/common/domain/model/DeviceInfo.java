/*
 * Holds the device facts sent with requests. initCommonDeviceInfo caches name, OS version, locale,
 * country and timezone from AppUtil, while getChangeableDeviceInfo reads locale, country and
 * timezone again on each call. The remaining getters either call AppUtil directly or return the
 * cached fields.
 */
package com.bellefen.fcsdk.sdk.common.domain.model;

import android.content.Context;

import com.bellefen.fcsdk.sdk.common.utils.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device facts sent with each request. The fixed ones are read once by initCommonDeviceInfo;
 * the ones that change while the app runs are read on each call.
 */
public class DeviceInfo {
    /**
     * These cached fields stay null until initCommonDeviceInfo runs, and their getters return them
     * unchanged.
     */
    private String deviceName;
    private String osVersion;
    private String locale;
    private String countryCode;
    private String timezone;
    /**
     * Set only through setAdvertisingId; initCommonDeviceInfo leaves it untouched.
     */
    private String advertisingId;

    public void initCommonDeviceInfo(Context context) {
        deviceName = AppUtil.getDeviceName();
        osVersion = AppUtil.getOsVersion();
        locale = AppUtil.getLocale();
        countryCode = AppUtil.getCountryCode();
        timezone = AppUtil.getTimezone();
    }

    /**
     * Uses fresh AppUtil values rather than the cached fields, so a locale change after startup
     * shows up here but not in getLocale. A null advertising id is sent as an empty string.
     */
    public String getChangeableDeviceInfo() throws JSONException {
        JSONObject info = new JSONObject();
        info.put("locale", AppUtil.getLocale());
        info.put("country_code", AppUtil.getCountryCode());
        info.put("timezone", AppUtil.getTimezone());
        info.put("advertising_id", advertisingId == null ? "" : advertisingId);
        return info.toString();
    }

    public String getAppVersion(Context context) {
        return AppUtil.getAppVersion(context);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getManufacturer(Context context) {
        return AppUtil.getManufacturer(context);
    }

    public String getOsType() {
        return AppUtil.getOsName();
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getCarrier(Context context) {
        return AppUtil.getCarrier(context);
    }

    public String getNetworkType(Context context) {
        return AppUtil.getNetworkType(context);
    }

    public String getLocale() {
        return locale;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getAndroidId(Context context) {
        return AppUtil.getAndroidId(context);
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public String getUserAgent() {
        // System.getProperty returns null when http.agent is not set.
        return System.getProperty("http.agent");
    }
}
