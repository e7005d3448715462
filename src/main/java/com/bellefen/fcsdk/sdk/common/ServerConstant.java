/*
 * Derives the SDK's server URLs from settings read through CommonCapabilities: the configured
 * server domain, a region flag and an environment name. The language and common-service URLs are
 * built from the server domain. The web CDN host is one of two fixed hosts chosen by region.
 * Environment names become URL suffixes by prefix match. Everything is static and keeps no state,
 * and each call reads the config again, so results follow whatever is set at call time.
 */
package com.bellefen.fcsdk.sdk.common;

import android.text.TextUtils;

/**
 * Server constants class, used to store server parameters.
 */
public class ServerConstant {
    public static final String ENV_PRODUCTION = "prod";
    public static final String ENV_STAGING = "staging";
    public static final String ENV_SANDBOX = "sandbox";
    public static final String ENV_TEST = "test";
    public static final String ENV_DEV = "dev";
    public static final String ENV_QA = "qa";
    public static final String ENV_SAND_GOV = "sandgov";
    public static final String[] ENVIRONMENTS = {
            ENV_PRODUCTION,
            ENV_SANDBOX,
            ENV_STAGING,
            ENV_SAND_GOV
    };

    /**
     * The language resources (language.json and its zip files) lie under the SDK's server
     * domain, so they follow its setting in the config.
     */
    public static String getLanguageCDNServerDomain() {
        return CommonCapabilities.getInstance().getFCServerDomain() + "/language/";
    }

    private static final String WEB_CDN_SERVER_CN = "https://web-cdn.platform-cn.example/";
    private static final String WEB_CDN_SERVER_AP = "https://web-cdn.platform.example/";

    public static String getWebCDNServerDomain() {
        return CommonCapabilities.getInstance().isRegionCN() ?
                WEB_CDN_SERVER_CN : WEB_CDN_SERVER_AP;
    }

    public static String getWebCDNServerEnv() {
        String appEnv = CommonCapabilities.getInstance().getFcEnv();
        if (!TextUtils.isEmpty(appEnv)) {
            // Matching is by prefix, so "prod2" counts as production. sandgov needs its own check
            // because it does not start with "sandbox". A null, empty or unmatched name gets the
            // empty suffix.
            if (appEnv.startsWith(ENV_PRODUCTION)) {
                return "";
            } else if (appEnv.startsWith(ENV_STAGING)) {
                return "-staging";
            } else if (appEnv.startsWith(ENV_SANDBOX) ||
                    appEnv.startsWith(ENV_SAND_GOV)) {
                return "-sand";
            } else if (appEnv.startsWith(ENV_TEST) ||
                    appEnv.startsWith(ENV_DEV) ||
                    appEnv.startsWith(ENV_QA)) {
                return "-test";
            }
        }
        return "";
    }

    public static String getCommonServiceDomain() {
        String env = "";
        String appEnv = CommonCapabilities.getInstance().getFcEnv();
        if (!TextUtils.isEmpty(appEnv)) {
            if (appEnv.startsWith(ENV_PRODUCTION)) {
                env = "";
            } else if (appEnv.startsWith(ENV_SANDBOX)) {
                env = "-sand";
            } else {
                env = "-test";
            }
        }
        String url;
        String serverDomain = CommonCapabilities.getInstance().getFCServerDomain();
        int start = serverDomain.indexOf(".platform");
        if (start > -1) {
            url = serverDomain.substring(start);
        } else {
            start = serverDomain.indexOf(".devplatform");
            if (start > -1) {
                url = serverDomain.substring(start);
            } else {
                url = ".platform-cn.example";
            }
        }
        return "https://common-svc" + env + url;
    }
}
