/*
 * Connects the SDK's generic ad and analytics interface to the AppsFlyer library. init reads the
 * dev key from the channel JSON, configures and starts AppsFlyer, and publishes its UID through
 * CommonCapabilities; only then does the sdkInitialized flag let trackEvent forward anything.
 * "login" and "register" become AppsFlyer's predefined login and registration events carrying the
 * user id, and any other name is sent unchanged with its parameters flattened to strings. The
 * activity lifecycle callbacks are all empty.
 */
package com.bellefen.fcsdk.ad.appsflyer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.AdInterface;
import com.bellefen.fcsdk.sdk.common.libs.http.FCTaskExecutor;
import com.bellefen.fcsdk.sdk.common.utils.AdvertisingIdClient;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * AppsFlyer Ad provider.
 */
public class AppsFlyerAdProvider implements AdInterface {

    /**
     * Set only by init when the key is non-empty and never reset; every track method checks it, so
     * events sent before init, or after an init with no key, are dropped without a log line.
     */
    private boolean sdkInitialized;

    @Override
    public void init(Activity activity, JSONObject channel) {
        FCLog.i("Init AppsFlyer: " + (channel == null ? "" : channel));
        // A null channel gives null and a missing key gives "" from optString; TextUtils.isEmpty
        // treats both as empty, so both take the error branch.
        String appsFlyerAppKey = channel == null ? null : channel.optString("appKey");

        if (!TextUtils.isEmpty(appsFlyerAppKey)) {
            initAppsFlyer(activity, appsFlyerAppKey);
            // Read after initAppsFlyer has configured and started the library, then shared through
            // CommonCapabilities for other code to use.
            String appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
            CommonCapabilities.getInstance().setAppsFlyerUID(appsFlyerUID);
            sdkInitialized = true;
            FCLog.i("AppsFlyer init done.");
            FCLog.i_a("AppsFlyer 初始化成功");
        } else {
            FCLog.e("AppsFlyer dev key is empty.");
        }
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void trackEvent(Activity activity, String eventName, JSONObject eventParam) {
        FCLog.i("Tracking event: " + eventName + "  params: " + eventParam);
        // Names match exactly and case-sensitively, so "Login" goes to the custom-event path
        // rather than trackLogin.
        if (!TextUtils.isEmpty(eventName)) {
            switch (eventName) {
                case "login":
                    trackLogin(activity, eventParam);
                    break;
                case "register":
                    trackRegister(activity, eventParam);
                    break;
                default:
                    trackCustomizeEvent(activity, eventName, eventParam);
            }
        }
    }

    private void trackLogin(Activity activity, JSONObject eventParam) {
        if (sdkInitialized) {
            // A null parameter object or a missing userId yields "", which is still sent as
            // af_customer_user_id.
            String userId = eventParam == null ? "" : eventParam.optString("userId");
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_customer_user_id", userId);
            AppsFlyerLib.getInstance().logEvent(activity, "af_login", eventValue);
            FCLog.i("AppsFlyer login event tracked. CUSTOMER_USER_ID: " + userId);
            FCLog.i_a("AppsFlyer 登录打点成功");
        }
    }

    private void trackRegister(Activity activity, JSONObject eventParam) {
        if (sdkInitialized) {
            // Same user id handling as trackLogin, but logged under the registration event name.
            String userId = eventParam == null ? "" : eventParam.optString("userId");
            Map<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put("af_customer_user_id", userId);
            AppsFlyerLib.getInstance().logEvent(activity, "af_complete_registration", eventValues);
            FCLog.i("AppsFlyer complete_registration event tracked. CUSTOMER_USER_ID: " + userId);
            FCLog.i_a("AppsFlyer 注册打点成功");
        }
    }

    private void trackCustomizeEvent(Activity activity, String eventName, JSONObject eventParam) {
        if (sdkInitialized) {
            Map<String, Object> eventValue = new HashMap<String, Object>();

            // Every value goes through optString, so {"level":5} is sent as "level" = "5" and
            // nested objects as their JSON text; null parameters send an empty map.
            if (eventParam != null) {
                for (Iterator<String> it = eventParam.keys(); it.hasNext(); ) {
                    String key = it.next();
                    String value = eventParam.optString(key);
                    eventValue.put(key, value);
                }
            }
            AppsFlyerLib.getInstance().logEvent(activity, eventName, eventValue);
            FCLog.i("AppsFlyer customized event tracked. eventName: " + eventName + "  params: " + eventParam);
            FCLog.i_a("AppsFlyer 游戏自定义打点: " + eventName + " 成功");
        }
    }

    private void initAppsFlyer(final Activity activity, String appsFlyerAppKey) {
        // AppsFlyer's debug logging follows the SDK-wide log switch.
        boolean isDebugLog = CommonCapabilities.getInstance().isLogEnabled();
        FCLog.d("debugLog: " + isDebugLog);
        AppsFlyerLib.getInstance().setDebugLog(isDebugLog);
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        String androidId = AppUtil.getAndroidId(activity);
        FCLog.d("AndroidId: " + androidId);
        // The Android ID is passed on only when AppUtil returns a non-empty value.
        if (!TextUtils.isEmpty(androidId)) {
            AppsFlyerLib.getInstance().setAndroidIdData(androidId);
        }
        String advertisingId = CommonCapabilities.getInstance().getAdvertisingId();
        // A cached advertising id is applied at once. Otherwise it is fetched on a background
        // task, so its value may reach AppsFlyer only after init and start further down have
        // already run; if AdvertisingIdClient reports it unavailable, none is set.
        if (TextUtils.isEmpty(advertisingId)) {
            if (AdvertisingIdClient.isAvailable(activity)) {
                FCTaskExecutor.execute(new AdvertisingIdClient.GetAdInfoAsyncTask(activity) {
                    @Override
                    protected void onPostExecute(final AdvertisingIdClient.AdInfo adInfo) {
                        // A null result or empty id from the lookup is ignored.
                        if (adInfo != null && !TextUtils.isEmpty(adInfo.getId())) {
                            FCLog.d("IDFA: " + adInfo.getId());
                            AppsFlyerLib.getInstance().setOaidData(adInfo.getId());
                        }
                    }
                });
            }
        } else {
            AppsFlyerLib.getInstance().setOaidData(advertisingId);
        }


        // The listener only logs conversion and attribution data; nothing is stored or passed on
        // to the caller.
        final AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    FCLog.d("attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                FCLog.d("error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    FCLog.d("attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                FCLog.d("error onAttributionFailure : " + errorMessage);
            }
        };
        // init must come before start; consent is set between them so it is in place when start
        // runs.
        AppsFlyerLib.getInstance().init(appsFlyerAppKey, conversionListener, activity);
        // Grants consent for both data usage and ads personalization on every init.
        AppsFlyerLib.getInstance().setConsentData(AppsFlyerConsent.forGDPRUser(true, true));
        startTracking(activity, appsFlyerAppKey);

    }

    private void startTracking(Activity activity, String appsFlyerAppKey) {
        // Start failures are only logged; init still marks the provider initialized, so events are
        // forwarded even if start fails.
        AppsFlyerRequestListener appsFlyerRequestListener = new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                FCLog.d("Start appsflyer lib success.");
            }

            @Override
            public void onError(int i, String s) {
                FCLog.e("Failed to start appsflyer, code: " + i + ", msg: " + s);
            }
        };
        AppsFlyerLib.getInstance().start(activity, appsFlyerAppKey, appsFlyerRequestListener);
        // Applied after start on each init, so any revenue logged later is reported in US dollars.
        AppsFlyerLib.getInstance().setCurrencyCode("USD");
    }

}
