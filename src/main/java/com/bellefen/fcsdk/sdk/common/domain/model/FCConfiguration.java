package com.bellefen.fcsdk.sdk.common.domain.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class FCConfiguration {
    @SerializedName("ProductId")
    private String productId;
    @SerializedName("LCXServerDomain")
    private String lcxServerDomain;
    @SerializedName("AffCode")
    private String affCode;
    @SerializedName("StoreType")
    private String storeType;
    @SerializedName("PushType")
    private String pushType;
    /**
     * logLevel, autoRecovery and md5 have no setters here, so they come only from the parsed JSON.
     */
    @SerializedName("LogLevel")
    private int logLevel;
    @SerializedName("AutoRecovery")
    private boolean autoRecovery;
    @SerializedName("MD5")
    private String md5;
    /**
     * The "DStore" object is read into CNConfiguration; it stays null when the key is missing.
     */
    @SerializedName("DStore")
    private CNConfiguration cnConfiguration;

    public String getLCXServerDomain() {
        return lcxServerDomain;
    }

    public void setLCXServerDomain(String serverDomain) {
        lcxServerDomain = serverDomain;
    }

    public String getStoreType() {
        return storeType;
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public boolean isAutoRecovery() {
        return autoRecovery;
    }

    /**
     * The configured affCode, which may be null. The "affcode" extra of the APK's channel block
     * is not read: that needs a channel-reader library this build does not carry.
     */
    public String getAffCode(Context context) {
        return affCode;
    }

    public void setAffCode(String affCode) {
        this.affCode = affCode;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getMd5() {
        return md5;
    }

    public CNConfiguration getCnConfiguration() {
        return cnConfiguration;
    }

    public static class CNConfiguration {

        public static final String REGION_CN = "cn";

        private String domain;
        private String env;
        private String region;
        private boolean sandbox;

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getEnv() {
            return env;
        }

        public void setEnv(String env) {
            this.env = env;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public boolean isSandbox() {
            return sandbox;
        }

        public void setSandbox(boolean sandbox) {
            this.sandbox = sandbox;
        }
    }

}
