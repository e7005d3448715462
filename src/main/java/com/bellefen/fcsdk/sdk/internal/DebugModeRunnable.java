package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

/**
 * For the alliance store: shows the debug tool when the device has the developer options on and
 * all of the debug languages set.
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
