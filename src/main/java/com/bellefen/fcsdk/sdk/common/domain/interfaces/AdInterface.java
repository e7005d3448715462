package com.bellefen.fcsdk.sdk.common.domain.interfaces;

import android.app.Activity;

import org.json.JSONObject;

/**
 * An ad-attribution provider: set up with its channel config, then told each tracked event.
 */
public interface AdInterface extends BaseInterface {
    void init(Activity activity, JSONObject channel);

    void trackEvent(Activity activity, String eventName, JSONObject eventParam);
}
