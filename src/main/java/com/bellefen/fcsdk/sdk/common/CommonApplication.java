package com.bellefen.fcsdk.sdk.common;

import android.app.Application;

import com.bellefen.fcsdk.sdk.common.utils.ActivityStackManager;

/**
 * The SDK's base Application: it keeps the activity stack that the SDK's screens look up.
 */
public class CommonApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(ActivityStackManager.getInstance());
    }
}
