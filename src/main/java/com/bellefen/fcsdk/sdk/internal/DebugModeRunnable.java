package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

/**
 * For the alliance store outside debug mode: the debug tool opens when the device has developer
 * options on and all of DebugTool.supportedLanguages among its languages.
 */
public final class DebugModeRunnable implements Runnable {
    public final Activity activity;

    public DebugModeRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (DebugTool.isDevelopmentSettingsEnabled(activity) && DebugTool.isSupportedLocale()) {
            DebugTool.showDebugTool(activity);
        }
    }
}
