package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.common.domain.interfaces.AdInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends each event to every registered ad provider.
 */
public final class AdEventDispatcher {
  public final HashMap<String, AdInterface> providers = new HashMap<String, AdInterface>();

  public final void dispatchEvent(Activity activity, String eventName, JSONObject jsonObject) {
    // One try wraps the whole loop, so an exception skips the providers after it. The failure is
    // only logged.
    try {
      for (Map.Entry<String, AdInterface> e : this.providers.entrySet()) {
        (e.getValue()).trackEvent(activity, eventName, jsonObject);
      }
    } catch (Exception e) {
      StringBuilder msg = new StringBuilder("Failed to track event '").append(eventName).append("': ");
      ErrorLogger2.logError(e, msg);
    }
  }
}
