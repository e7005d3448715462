/*
 * After the base onCreate, loads skin data, initializes Capabilities and then the event tracker's
 * log provider. Any exception is logged and swallowed: the remaining steps are skipped, but app
 * startup continues.
 */
package com.bellefen.fcsdk.sdk;

import android.util.Log;

import com.bellefen.fcsdk.sdk.common.CommonApplication;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.internal.EventTracker;

@SuppressWarnings("unused")
public class FCSDKApplication extends CommonApplication {

    private static final String TAG = "FCApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Log.d(TAG, "onCreate");
            Skin.initData(this);
            Capabilities.getInstance().init(this);
            EventTracker.getInstance().initLogProvider(this);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
