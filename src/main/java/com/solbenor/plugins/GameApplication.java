package com.solbenor.plugins;

import com.bellefen.fcsdk.sdk.FCSDKApplication;

/**
 * The manifest's Application: the SDK's, kept reachable for code that has no Context at hand
 * (PlatformTool reads the assets through it).
 */
public class GameApplication extends FCSDKApplication {

    private static GameApplication instance;

    public static GameApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }
}
