/*
 * Adapts the AppsFlyer attribution SDK to AdInterface. init reads "appKey", configures and starts
 * the SDK, and only then sets sdkInitialized. trackEvent maps login, register and purchase to
 * AppsFlyer's fixed event names and passes other names through with stringified parameters. Each
 * track method does nothing until init has succeeded, and the lifecycle callbacks are empty.
 */
package com.obtarel.lcx.ad.appsflyer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.interfaces.AdInterface;
import com.obtarel.lcx.sdk.common.libs.http.LCXTaskExecutor;
import com.obtarel.lcx.sdk.common.utils.AdvertisingIdClient;
import com.obtarel.lcx.sdk.common.utils.AppUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerAdProvider implements AdInterface {

  /**
   * Set only after initAppsFlyer returns and never reset. Events tracked before a successful init
   * are dropped after trackEvent's log line.
   */
  private boolean sdkInitialized;

  @Override
  public void init(final Activity activity, JSONObject arguments) {
    LCXLog.i("Init AppsFlyer: " + (arguments == null ? "" : arguments));

    // optString returns "" for a missing key, so a missing "appKey" and null arguments both reach
    // the error branch.
    String devKey = arguments == null ? null : arguments.optString("appKey");
    if (!TextUtils.isEmpty(devKey)) {
      initAppsFlyer(activity, devKey);
      sdkInitialized = true;
      LCXLog.i("AppsFlyer init done.");
      LCXLog.i_a("AppsFlyer 初始化成功");
    } else {
      LCXLog.e("AppsFlyer dev key is empty.");
    }
  }

  @Override
  public void trackEvent(Activity activity, String eventName, JSONObject eventParams) {
    LCXLog.i("Tracking event: " + eventName + "  params: " + eventParams);
    // Null or empty names are ignored, which also keeps null away from the string switch.
    if (!TextUtils.isEmpty(eventName)) {
      switch (eventName) {
        case "login":
          trackLogin(activity, eventParams);
          break;
        case "register":
          trackRegister(activity, eventParams);
          break;
        case "purchase":
          trackPurchase(activity, eventParams);
          break;
        default:
          trackCustomizeEvent(activity, eventName, eventParams);
          break;
      }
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
  public void onConfigurationChanged(Activity activity, Configuration newConfig) {
  }

  @Override
  public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
      int[] grantResults) {
  }

  /**
   * Sent as af_login with the user id under af_customer_user_id.
   */
  private void trackLogin(Activity activity, JSONObject params) {
    if (sdkInitialized) {
      // A null params or a missing userId is sent as an empty string.
      String userId = params == null ? "" : params.optString("userId");
      Map<String, Object> eventValue = new HashMap<>();
      eventValue.put("af_customer_user_id", userId);
      AppsFlyerLib.getInstance().logEvent(activity, "af_login", eventValue);
      LCXLog.i("AppsFlyer login event tracked. CUSTOMER_USER_ID: " + userId);
      LCXLog.i_a("AppsFlyer 登录打点成功");
    }
  }

  /**
   * Same shape as trackLogin but logged as af_complete_registration; a null params or missing
   * userId sends "".
   */
  private void trackRegister(Activity activity, JSONObject params) {
    if (sdkInitialized) {
      String userId = params == null ? "" : params.optString("userId");
      Map<String, Object> eventValue = new HashMap<>();
      eventValue.put("af_customer_user_id", userId);
      AppsFlyerLib.getInstance()
          .logEvent(activity, "af_complete_registration", eventValue);
      LCXLog.i("AppsFlyer complete_registration event tracked. CUSTOMER_USER_ID: " + userId);
      LCXLog.i_a("AppsFlyer 注册打点成功");
    }
  }

  /**
   * Every value is sent through optString, so numbers and nested objects arrive as strings. For
   * example, {"level":5} sends level="5". Null params send the event with an empty map.
   */
  private void trackCustomizeEvent(Activity activity, String eventName, JSONObject eventParams) {
    if (sdkInitialized) {
      Map<String, Object> map = new HashMap<>();
      if (eventParams != null) {
        Iterator<String> iterator = eventParams.keys();
        while (iterator.hasNext()) {
          String key = iterator.next();
          String value = eventParams.optString(key);
          map.put(key, value);
        }
      }
      AppsFlyerLib.getInstance().logEvent(activity, eventName, map);
      LCXLog.i("AppsFlyer customized event tracked. eventName: " + eventName + "  params: "
          + eventParams);
      LCXLog.i_a("AppsFlyer 游戏自定义打点: " + eventName + " 成功");
    }
  }

  /**
   * A null paymentInfo sends nothing. revenue stays a string, while quantity goes through optInt:
   * {"revenue":"4.99","quantity":"2"} sends af_revenue "4.99" and af_quantity 2. A missing or
   * non-numeric quantity gives 0.
   */
  private void trackPurchase(Activity activity, JSONObject paymentInfo) {
    if (sdkInitialized) {
      if (paymentInfo != null) {
        String revenue = paymentInfo.optString("revenue");
        String sku = paymentInfo.optString("sku");
        String orderId = paymentInfo.optString("orderId");
        int quantity = paymentInfo.optInt("quantity");
        String currency = paymentInfo.optString("currency");
        String storeType = paymentInfo.optString("storeType");
        String productId = paymentInfo.optString("productId");
        String affCode = paymentInfo.optString("affCode");
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", revenue);
        eventValue.put("af_content_type", sku);
        eventValue.put("af_content_id", orderId);
        eventValue.put("af_quantity", quantity);
        eventValue.put("af_currency", currency);
        eventValue.put("af_param_1", storeType);
        eventValue.put("af_param_2", productId);
        eventValue.put("af_param_3", affCode);
        AppsFlyerLib.getInstance()
            .logEvent(activity, "af_purchase", eventValue);
        LCXLog.i("AppsFlyer purchase event tracked.\n"
            + "REVENUE: " + revenue
            + "\nCONTENT_TYPE: " + sku
            + "\nCONTENT_ID: " + orderId
            + "\nQUANTITY: " + quantity
            + "\nCURRENCY: " + currency
            + "\nPARAM_1(storeType): " + storeType
            + "\nPARAM_2(productId): " + productId
            + "\nPARAM_3(affCode): " + affCode);
        LCXLog.i_a("AppsFlyer 支付打点成功，sku: " + sku);
      }
    }
  }

  /**
   * Debug logging and the Android ID are set before AppsFlyer init and start, so they apply from
   * the first session.
   */
  private void initAppsFlyer(final Activity activity, final String devKey) {
    boolean debugLog = CommonCapabilities.getInstance().isLogEnabled();
    LCXLog.d("debugLog: " + debugLog);
    AppsFlyerLib.getInstance().setDebugLog(debugLog);
    AppsFlyerLib.getInstance().setCollectAndroidID(true);

    //获取AndroidId
    String androidId = AppUtil.getAndroidId(activity);
    LCXLog.d("AndroidId: " + androidId);
    if (!TextUtils.isEmpty(androidId)) {
      AppsFlyerLib.getInstance().setAndroidIdData(androidId);
    }
    // Advertising id, fetched asynchronously when not yet known
    String advertisingId = CommonCapabilities.getInstance().getAdvertisingId();
    if (TextUtils.isEmpty(advertisingId)) {
      if (AdvertisingIdClient.isAvailable(activity)) {
        LCXTaskExecutor.execute(new AdvertisingIdClient.GetAdInfoAsyncTask(activity) {
          @Override
          protected void onPostExecute(AdvertisingIdClient.AdInfo adInfo) {
            if (adInfo != null && !TextUtils.isEmpty(adInfo.getId())) {
              LCXLog.d("IDFA: " + adInfo.getId());
              AppsFlyerLib.getInstance().setOaidData(adInfo.getId());
            }
          }
        });
      }
    } else {
      AppsFlyerLib.getInstance().setOaidData(advertisingId);
    }

    // Only logs attribution and conversion results; nothing is stored or forwarded.
    AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
      @Override
      public void onConversionDataSuccess(Map<String, Object> conversionData) {
        for (String attrName : conversionData.keySet()) {
          LCXLog.d("attribute: " + attrName + " = " + conversionData.get(attrName));
        }
      }

      @Override
      public void onConversionDataFail(String errorMessage) {
        LCXLog.d("error getting conversion data: " + errorMessage);
      }

      @Override
      public void onAppOpenAttribution(Map<String, String> conversionData) {
        for (String attrName : conversionData.keySet()) {
          LCXLog.d("attribute: " + attrName + " = " + conversionData.get(attrName));
        }
      }

      @Override
      public void onAttributionFailure(String errorMessage) {
        LCXLog.d("error onAttributionFailure : " + errorMessage);
      }
    };

    // init must come before start, which startTracking calls next.
    AppsFlyerLib.getInstance().init(devKey, conversionDataListener, activity);

    startTracking(activity);

  }

  /**
   * Starts the session, then sets USD as the currency code AppsFlyer uses for revenue events.
   */
  private void startTracking(Activity activity) {
    AppsFlyerLib.getInstance().start(activity);
    AppsFlyerLib.getInstance().setCurrencyCode("USD");
  }
}
