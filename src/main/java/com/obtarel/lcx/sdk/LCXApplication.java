/*
 * Sets up the SDK when the application process starts. Setup runs only in the app's original
 * process, and it runs in a fixed order: skin data, then Capabilities, then plugin logging, and
 * last an app-init log event. Any exception is logged and swallowed, so app startup goes on even
 * when setup has failed.
 */
package com.obtarel.lcx.sdk;

import android.util.Log;

import com.obtarel.lcx.sdk.common.CommonApplication;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;

public class LCXApplication extends CommonApplication {
    public LCXApplication() {
    }

    public void onCreate() {
        super.onCreate();

        try {
            // Other processes of the same app skip setup entirely.
            if (AppUtil.isOriginalProcess(this)) {
                Log.d("LCXApplication", "onCreate");
                Skin.initData(this);
                Capabilities.getInstance().init(this);
                // Logging must be set up before the APP_INIT event below can be recorded.
                PluginDataStore.getInstance().initLog(this);
                PluginDataStore.getInstance().logRestrictedEvent(LogEvent.APP_INIT, true);
            } else {
                Log.d("LCXApplication", "The current app process is not the original one.");
            }
        } catch (Exception e) {
            // Because of this catch, a failed setup leaves later SDK calls on a partly initialized
            // state instead of crashing startup.
            Log.e("LCXApplication", e.getMessage(), e);
        }

    }
}
