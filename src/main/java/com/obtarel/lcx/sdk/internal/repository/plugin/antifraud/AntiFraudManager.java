/*
 * Holds a single anti-fraud provider. init resolves the type through AntiFraudType, builds a new
 * instance by reflection, starts it with the params and listener, and records an ANTI_FRAUD_INIT
 * log event. getData then reads from whichever provider is current.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.antifraud;

import android.app.Activity;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.interfaces.AntiFraudInterface;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;

import java.lang.reflect.Constructor;

import org.json.JSONObject;

public class AntiFraudManager {

    private String mType;
    private AntiFraudInterface mProvider;

    public void init(
            Activity activity,
            String type,
            JSONObject params,
            final AntiFraudInterface.EventListener listener
    ) {
        AntiFraudInterface provider = getProvider(activity, type);
        if(provider == null) {
            // With no provider, the listener is told at once with a null event, so listener must
            // be non-null here.
            listener.onEvent(null);
        } else {
            mType = type;
            provider.init(activity, params, listener);
            PluginDataStore.getInstance().logEvent(LogEvent.ANTI_FRAUD_INIT);
        }
    }

    public AntiFraudInterface getProvider() {
        return mProvider;
    }

    public String getPushType() {
        return mType;
    }

    /**
     * Each call builds a fresh instance and replaces mProvider. A load failure sets mProvider to
     * null, while an unmapped type returns early and leaves the previous provider in place.
     */
    private AntiFraudInterface getProvider(Activity activity, String type) {
        AntiFraudType antiFraudType = AntiFraudType.find(type);
        if(antiFraudType == null) {
            return null;
        }

        try {
            String className = antiFraudType.getClassName();
            Class<?> c = activity.getClassLoader().loadClass(className);
            Constructor<?> con = c.getConstructor();
            mProvider = (AntiFraudInterface) con.newInstance();
        } catch (Exception e) {
            LCXLog.e("Get anti-fraud provider failed: " + e.getMessage());
            mProvider = null;
        }

        return mProvider;
    }

    public String getData(Activity activity) {
        try {
            // Returns null when no provider is set or when the provider throws.
            AntiFraudInterface provider = mProvider;
            if(provider != null) {
                return provider.getData(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
        return null;
    }
}
