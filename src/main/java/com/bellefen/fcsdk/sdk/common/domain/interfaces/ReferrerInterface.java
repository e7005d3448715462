package com.bellefen.fcsdk.sdk.common.domain.interfaces;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;

import org.json.JSONObject;

/**
 * An install-referrer provider. The callback receives the referrer data, or null when there is
 * none.
 */
public interface ReferrerInterface {
    void getData(Activity activity, FunctionalCallback<JSONObject> callback);
}
