// Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerLib (it ships as an AAR). Nothing is
// sent anywhere: the install id is made once and kept in the app's preferences, starting succeeds
// at once, and each event is written to standard output.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getLeastSignificantBits();
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void setDebugLog(boolean enabled) {
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public void setAndroidIdData(String androidId) {
    }

    public void setOaidData(String oaid) {
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        return this;
    }

    public void setConsentData(AppsFlyerConsent consent) {
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onSuccess);
    }

    public void setCurrencyCode(String currencyCode) {
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        System.out.println("[stand-in AppsFlyer] " + eventName + " " + eventValues);
    }
}
