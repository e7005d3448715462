/*
 * Declares the activity lifecycle callbacks that the SDK passes on to each loaded provider, each
 * with the activity the callback fired on.
 */
package com.bellefen.fcsdk.sdk.common.domain.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * The activity lifecycle that the SDK forwards to each provider it has loaded.
 */
public interface BaseInterface {
    /**
     * Interface methods here have no default bodies, so every provider must implement all eleven,
     * even if only as empty methods.
     */
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
