/*
 * Fans out event tracking and activity lifecycle callbacks to every ad provider held in
 * mProviders, keyed by name. trackEvent gives each provider its own try, so one failure is logged
 * and the rest still run. Each lifecycle method wraps the whole loop instead, so the first
 * exception ends forwarding for that callback. Providers enter the map only through the object
 * that getProviders returns, and HashMap iteration leaves the order of calls among providers
 * undefined.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.interfaces.AdInterface;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdManager {

    /**
     * The map is private, but getProviders exposes it directly. An empty map makes every method
     * here a no-op.
     */
    private final Map<String, AdInterface> mProviders = new HashMap<>();

    /**
     * Returns the live map, not a copy. Adding to it is how a provider comes to receive events
     * here.
     */
    public Map<String, AdInterface> getProviders() {
        return mProviders;
    }

    /**
     * Each provider gets its own try, so an exception in one does not skip the others.
     */
    public void trackEvent(Activity activity, final String eventName, JSONObject properties) {
        // The same eventName and properties object go to every provider. properties is passed
        // through as it is, even when null.
        for(Map.Entry<String, AdInterface> entry : mProviders.entrySet()) {
            try {
                AdInterface adProvider = entry.getValue();
                adProvider.trackEvent(activity, eventName, properties);
            } catch (Exception e) {
                // e.getMessage() may be null, in which case the log shows the text "null".
                LCXLog.e("Failed to track event '" + eventName + "': " + e.getMessage());
            }
        }
    }

    /**
     * Activity lifecycle methods, just forward to all ad providers
     */

    public void onCreate(Activity activity) {
        // Only providers already created by init or getProvider receive lifecycle calls. Unlike
        // trackEvent, the first exception stops forwarding to the rest.
        try {
            for(Map.Entry<String, AdInterface> entry : mProviders.entrySet()) {
                entry.getValue().onCreate(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * As in every lifecycle method below, a provider that throws leaves the later ones in
     * iteration order without this callback. The exception is logged, not rethrown.
     */
    public void onStart(Activity activity) {
        try {
            for(Map.Entry<String, AdInterface> entry : mProviders.entrySet()) {
                entry.getValue().onStart(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onRestart(Activity activity) {
        try {
            for(Map.Entry<String, AdInterface> entry : mProviders.entrySet()) {
                entry.getValue().onRestart(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onResume(Activity activity) {
        try {
            for(Map.Entry<String, AdInterface> entry : mProviders.entrySet()) {
                entry.getValue().onResume(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onPause(Activity activity) {
        try {
            for(Map.Entry<String, AdInterface> entry : mProviders.entrySet()) {
                entry.getValue().onPause(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onStop(Activity activity) {
        try {
            for(Map.Entry<String, AdInterface> entry : mProviders.entrySet()) {
                entry.getValue().onStop(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * Nothing here removes providers from the map after onDestroy, so a later onCreate reaches the
     * same instances.
     */
    public void onDestroy(Activity activity) {
        try {
            for(Map.Entry<String, AdInterface> entry : mProviders.entrySet()) {
                entry.getValue().onDestroy(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        try {
            for(Map.Entry<String, AdInterface> entry : mProviders.entrySet()) {
                entry.getValue().onNewIntent(activity, intent);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * Every provider receives each activity result, whatever its requestCode, until one of them
     * throws.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        try {
            for(Map.Entry<String, AdInterface> entry : mProviders.entrySet()) {
                entry.getValue().onActivityResult(activity, requestCode, resultCode, intent);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        try {
            for(Map.Entry<String, AdInterface> entry : mProviders.entrySet()) {
                entry.getValue().onConfigurationChanged(activity, newConfig);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * The permissions and grantResults arrays are handed to each provider as the same objects, so
     * a change one provider makes is seen by the next.
     */
    public void onRequestPermissionsResult(
            Activity activity,
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        try {
            for(Map.Entry<String, AdInterface> entry : mProviders.entrySet()) {
                entry.getValue().onRequestPermissionsResult(
                        activity, requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }
}
