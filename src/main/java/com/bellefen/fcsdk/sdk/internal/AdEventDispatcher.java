/*
 * Keeps one provider instance per ad type name and sends events to every cached provider. init
 * looks up each key of the ad info map with AdType.find. On a cache miss it builds the provider
 * class by reflection, caches it, then calls init on it with that entry's JSON. dispatchEvent
 * walks only this cache, so events reach only providers that init created, and init must run
 * first.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.AdInterface;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Loads the configured ad providers by reflection and sends each event to every one of them.
 */
public final class AdEventDispatcher {
  /**
   * Keyed by AdType.getTypeName(), not by the raw key of the ad info map.
   */
  public final HashMap<String, AdInterface> providers = new HashMap<String, AdInterface>();

  public final void dispatchEvent(Activity activity, String eventName, JSONObject jsonObject) {
    // Each provider gets its own try, so an exception in one does not skip the others. The failure
    // is only logged.
    for (Map.Entry<String, AdInterface> e : this.providers.entrySet()) {
      try {
        (e.getValue()).trackEvent(activity, eventName, jsonObject);
      } catch (Exception ex) {
        StringBuilder msg = new StringBuilder("Failed to track event '").append(eventName).append("': ");
        ErrorLogger2.logError(ex, msg);
      }
    }
  }

  public void init(Activity activity, Map<String, JSONObject> adInfo) {
    for(Map.Entry<String, JSONObject> entry : adInfo.entrySet()) {
      AdInterface adProvider = getProvider(activity, entry.getKey());
      // Unknown types are skipped with no log; load failures were already logged in getProvider.
      if(adProvider != null) {
        adProvider.init(activity, entry.getValue());
      }
    }
  }

  /**
   * Returns null for an unknown type or a failed load. The class needs a public no-argument
   * constructor and must implement AdInterface. On failure nothing is cached, so a later call
   * tries again.
   */
  private AdInterface getProvider(Activity activity, String type) {
    AdType adType = AdType.find(type);
    if(adType == null) {
      return null;
    }

    AdInterface provider = this.providers.get(adType.getTypeName());
    if(provider != null) {
      return provider;
    }

    try {
      String className = adType.getClassName();
      // Loads through the activity's class loader, so a provider class missing from the app makes
      // this throw and is logged below.
      Class<?> c = activity.getClassLoader().loadClass(className);
      Constructor<?> con = c.getConstructor();
      provider = (AdInterface) con.newInstance();
      this.providers.put(adType.getTypeName(), provider);
    } catch (Exception e) {
      FCLog.e("Failed to get ad provider: " + e.getMessage());
      provider = null;
    }

    return provider;
  }
}
