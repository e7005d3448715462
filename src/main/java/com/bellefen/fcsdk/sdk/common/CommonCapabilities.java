/*
 * Keeps process-wide SDK state in one lazily created instance. That state is the configuration
 * parsed from "lcx.json" by init, the region and environment derived from the configured server
 * domain, device details, session and user identifiers, and debug switches. init must succeed
 * before the domain, environment, store-type and product lookups, because those read the parsed
 * configuration. In debug mode a non-empty debugEnv or debugStoreEnv overrides the configured
 * environment and store settings. Device getters return null until setupDeviceInfo has run.
 */
package com.bellefen.fcsdk.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.domain.model.DeviceInfo;
import com.bellefen.fcsdk.sdk.common.domain.model.FCConfiguration;
import com.bellefen.fcsdk.sdk.common.domain.model.SDKVersion;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.FileUtil;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class CommonCapabilities {

    private static final String CONFIG_FILE = "lcx.json";
    /**
     * Created on the first getInstance call and kept in this static field for the life of the
     * process.
     */
    private static CommonCapabilities instance;
    /**
     * Set only after parsing and derivation have all succeeded, so a failed init leaves it false
     * and the next call retries.
     */
    private boolean initialized = false;
    private FCConfiguration lcxConfiguration;
    private Context context;
    private DeviceInfo deviceInfo;
    private String lcxUserId;
    private String signInSessionId;
    private String zoneId;
    // 渠道名称
    private String channelName;
    /**
     * Last dot-separated label of the server domain, compared with "cn" by isRegionCN.
     */
    private String region;
    /**
     * Environment parsed from the configured domain at init. getFCServerDomain replaces its first
     * match with debugEnv.
     */
    private String lcxEnv;
    private String serverAppId;
    /**
     * Changed only through setSandbox and separate from isStoreSandbox.
     */
    private boolean sandbox;
    private boolean isDebugMode;
    private boolean isDebugLog;
    private String pushType;
    // 调试模式下的环境
    private String debugEnv;
    // 标识是否已经显示好评页面
    private boolean ratingShowing;
    // Store env and sandbox flag chosen in the debug tool
    private String debugStoreEnv;
    /**
     * Read only when debug mode is on and debugStoreEnv is non-empty.
     */
    private boolean storeSandBox;
    private String appsFlyerUID;

    //用户是否同意协议
    private boolean isAgreementAccepted;
    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private CommonCapabilities() {
    }

    /**
     * 获取 CommonCapabilities 唯一实例
     */
    public static CommonCapabilities getInstance() {
        if (instance == null) {
            instance = new CommonCapabilities();
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) throws Exception {
        // Returns early only when all four values are present; otherwise the file is read and
        // parsed again.
        if (initialized && lcxConfiguration != null && region != null
                && lcxEnv != null) {
            return;
        }
        // The context is stored before reading and stays set even if parsing fails below.
        // getContext and setupDeviceInfo use this stored copy.
        this.context = context;
        String commonSettingJson = FileUtil.readFile(context, CONFIG_FILE);
        lcxConfiguration = JsonUtil.toObject(commonSettingJson, FCConfiguration.class);
        if (lcxConfiguration == null) {
            throw new NullPointerException("The necessary configuration file is missing.");
        }
        region = getRegion(getFCServerDomain());
        lcxEnv = getFcEnv(getFCServerDomain());
        initialized = true;
    }

    /**
     * Replaces the shared DeviceInfo with one built from the stored context. Before this call,
     * every device getter below returns null.
     */
    public void setupDeviceInfo() {
        deviceInfo = new DeviceInfo();
        deviceInfo.initCommonDeviceInfo(context);
    }

    /**
     * Builds a separate DeviceInfo for the given context and advertising id, leaving the shared
     * one untouched, and returns its changeable-info string.
     */
    public String getChangeableDeviceInfo(Context context, String advertisingId) throws JSONException {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.initCommonDeviceInfo(context);
        deviceInfo.setAdvertisingId(advertisingId);
        return deviceInfo.getChangeableDeviceInfo();
    }

    /**
     * 获取 Android 上下文
     */
    public Context getContext() {
        return context;
    }

    /**
     * Checks for an exact match against ServerConstant.ENVIRONMENTS. getFCServerDomain uses the
     * result to choose which host word to swap in.
     */
    private boolean isLiveEnv(String env) {
        for (String e : ServerConstant.ENVIRONMENTS) {
            if (e.equals(env)) {
                return true;
            }
        }
        return false;
    }

    public String getFCServerDomain() {
        if (isDebugMode && !TextUtils.isEmpty(debugEnv)) {
            String domain = lcxConfiguration.getLCXServerDomain().trim();
            // replaceFirst reads lcxEnv as a regular expression and changes only its first match
            // in the whole domain.
            domain = domain.replaceFirst(lcxEnv, debugEnv);
            if (isLiveEnv(debugEnv)) {
                domain = domain.replaceFirst("mbgadev", "mobage");
            } else {
                domain = domain.replaceFirst("mobage", "mbgadev");
            }
            return domain;
        }
        return lcxConfiguration.getLCXServerDomain().trim();
    }

    private String getFcEnv(String domain) {
        Pattern lcxPrefixPattern = Pattern.compile("(?<=lcx-).*?(?=-)");
        Matcher lcxPrefixMatcher = lcxPrefixPattern.matcher(domain);
        Pattern hostPrefixPattern = Pattern.compile("(?<=//).*?(?=-)");
        Matcher hostPrefixMatcher = hostPrefixPattern.matcher(domain);
        if (lcxPrefixMatcher.find()) {
            return lcxPrefixMatcher.group();
        } else if (hostPrefixMatcher.find()) {
            return hostPrefixMatcher.group();
        }
        return "prod";
    }

    public String getFcEnv() {
        // A non-empty debugEnv in debug mode wins. Otherwise this is the value parsed at init,
        // which is null before init.
        if (isDebugMode && !TextUtils.isEmpty(debugEnv)) {
            return debugEnv;
        }
        return lcxEnv;
    }

    private String getRegion(String domain) {
        // With no dot, lastIndexOf gives -1, so the whole string is returned.
        int offset = domain.lastIndexOf('.');
        return domain.substring(offset + 1);
    }

    public String getStoreRegion() {
        // Falls back to "cn" when there is no configuration or no CN section.
        return lcxConfiguration != null && lcxConfiguration.getCnConfiguration() != null ? lcxConfiguration.getCnConfiguration().getRegion() : "cn";
    }

    public String getStoreDomain() {
        return lcxConfiguration != null && lcxConfiguration.getCnConfiguration() != null ? lcxConfiguration.getCnConfiguration().getDomain() : null;
    }

    public String getStoreEnv() {
        // A non-empty debugStoreEnv in debug mode also switches isStoreSandbox to the debug-tool
        // flag, so the store environment and sandbox flag change together. The defaults are "live"
        // and false.
        if (isDebugMode && !TextUtils.isEmpty(debugStoreEnv)) {
            return debugStoreEnv;
        }
        return lcxConfiguration != null && lcxConfiguration.getCnConfiguration() != null ? lcxConfiguration.getCnConfiguration().getEnv() : "live";
    }

    public boolean isStoreSandbox() {
        if (isDebugMode && !TextUtils.isEmpty(debugStoreEnv)) {
            return storeSandBox;
        }
        return lcxConfiguration != null && lcxConfiguration.getCnConfiguration() != null ? lcxConfiguration.getCnConfiguration().isSandbox() : false;
    }

    public boolean isRegionCN() {
        return "cn".equals(region);
    }

    public int getLogLevel() {
        // Reports ERROR's level until a configuration has been parsed.
        return lcxConfiguration != null ? lcxConfiguration.getLogLevel() : FCLogLevel.ERROR.getInt();
    }

    public void setAgreementAccepted(boolean agreementAccepted){
        isAgreementAccepted = agreementAccepted;
    }

    public boolean isAgreementAccepted() {
        return isAgreementAccepted;
    }

    public boolean isDebugMode() {
        return isDebugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.isDebugMode = debugMode;
    }

    public boolean isDebugLog() {
        return isDebugLog;
    }

    public void setDebugLog(boolean debugLog) {
        this.isDebugLog = debugLog;
    }

    public String getDebugEnv() {
        return debugEnv;
    }

    public void setDebugEnv(String debugEnv) {
        this.debugEnv = debugEnv;
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }

    public void setServerAppId(String serverAppId) {
        this.serverAppId = serverAppId;
    }

    public String getServerAppId() {
        return serverAppId;
    }

    public String getStoreType() {
        // This getter and the next three read lcxConfiguration without a null check, so calling
        // them before a successful init throws NullPointerException.
        return lcxConfiguration.getStoreType();
    }

    public boolean isAutoRecovery() {
        return lcxConfiguration.isAutoRecovery();
    }

    public String getProductId() {
        return lcxConfiguration.getProductId();
    }

    public String getAffCode() {
        return lcxConfiguration.getAffCode(context);
    }

    public boolean isLogEnabled() {
        // Logging is on when the configured level is at or above DEBUG's value, or when the
        // debug-log switch is set, whatever the level.
        return getLogLevel() >= FCLogLevel.DEBUG.getInt() || isDebugLog();
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }


    public String getSdkVersion() {
        return SDKVersion.getSDKVersion();
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public String getBundleSeedId() {
        // Uses the configured md5 when it is non-empty; otherwise it asks AppUtil for the client
        // secret.
        if (!TextUtils.isEmpty(lcxConfiguration.getMd5())) {
            return lcxConfiguration.getMd5();
        }
        return AppUtil.getClientSecret(context);
    }

    public String getAppVersion() {
        // Null until setupDeviceInfo has run. Getters that take the context read current values
        // through the stored context each time.
        return deviceInfo != null ? deviceInfo.getAppVersion(context) : null;
    }

    public String getDeviceName() {
        return deviceInfo != null ? deviceInfo.getDeviceName() : null;
    }

    public String getManufacturer() {
        return deviceInfo != null ? deviceInfo.getManufacturer(context) : null;
    }

    public String getOsType() {
        return deviceInfo != null ? deviceInfo.getOsType() : null;
    }

    public String getOsVersion() {
        return deviceInfo != null ? deviceInfo.getOsVersion() : null;
    }

    public String getCarrier() {
        return deviceInfo != null ? deviceInfo.getCarrier(context) : null;
    }

    public String getNetworkType() {
        return deviceInfo != null ? deviceInfo.getNetworkType(context) : null;
    }

    public String getLocale() {
        return deviceInfo != null ? deviceInfo.getLocale() : null;
    }

    public String getCountryCode() {
        return deviceInfo != null ? deviceInfo.getCountryCode() : null;
    }

    public String getTimezone() {
        return deviceInfo != null ? deviceInfo.getTimezone() : null;
    }

    public String getAndroidId() {
        return deviceInfo != null ? deviceInfo.getAndroidId(context) : null;
    }

    public String getAdvertisingId() {
        return deviceInfo != null ? deviceInfo.getAdvertisingId() : null;
    }

    public String getFCUserId() {
        return lcxUserId;
    }

    public void setFcUserId(String lcxUserId) {
        this.lcxUserId = lcxUserId;
    }

    public String getSignInSessionId() {
        return signInSessionId;
    }

    public void setSignInSessionId(String signInSessionId) {
        this.signInSessionId = signInSessionId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getChannelName() {
        return this.channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getUserAgent() {
        return deviceInfo != null ? deviceInfo.getUserAgent() : null;
    }

    public void setDebugStoreEnv(String debugStoreEnv) {
        this.debugStoreEnv = debugStoreEnv;
    }

    public void setStoreSandBox(boolean storeSandBox) {
        this.storeSandBox = storeSandBox;
    }

    public String getAppsFlyerUID() {
        return appsFlyerUID;
    }

    public void setAppsFlyerUID(String appsFlyerUID) {
        this.appsFlyerUID = appsFlyerUID;
    }

    public boolean isRatingShowing() {
        return ratingShowing;
    }

    public void setRatingShowing(boolean ratingShowing) {
        this.ratingShowing = ratingShowing;
    }
}
