/*
 * Takes queued debug results one at a time from a JSON object and saves the shorter queue after
 * each take. nextDebugResult pops the first element of the named array. It turns that element's
 * code and msg into an InternalSDKError only while the debug feature is enabled.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKErrorCode;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DebugFeatureUtil {

  public static InternalSDKError nextDebugResult(JSONObject container, String arrayKey) {
    JSONObject obj = popFirstElement(container, arrayKey);
    if (obj == null) {
      return null;
    }
    // The element has already been removed and saved even when the feature is disabled, so in that
    // case it is lost.
    if (DebugFeature.isDebugFeatureEnabled()) {
      int code = obj.optInt("code");
      String msg = obj.optString("msg");
      FCSDKErrorCode errorCode = FCSDKErrorCode.find(code);
      return new InternalSDKError(errorCode, msg);
    } else {
      return null;
    }
  }

  public static JSONObject popFirstElement(JSONObject data, String key) {
    if (data == null) {
      return null;
    }

    JSONArray array = data.optJSONArray(key);
    if (array == null || array.length() <= 0) {
      return null;
    }

    JSONObject first = array.optJSONObject(0);

    // Changes the array held by data in place; the put below then stores the same array object
    // again.
    array.remove(0);

    saveFeatureArray(data, key, array);
    return first;
  }

  public static void saveFeatureArray(JSONObject data, String key, JSONArray array) {
    try {
      data.put(key, array);
      // Writes the whole container under fc_debug_tool / DebugFeatureData, not just this array;
      // failures are only printed.
      LocalStorage.getInstance().writeString("fc_debug_tool", "DebugFeatureData", data.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
