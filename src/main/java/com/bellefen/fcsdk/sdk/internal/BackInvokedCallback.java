/*
 * Forwards the platform's back-invoked event to FCSDK.onBackPressed for the activity this callback
 * was created with.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.window.OnBackInvokedCallback;

import com.bellefen.fcsdk.sdk.FCSDK;

public final class BackInvokedCallback implements OnBackInvokedCallback {
    public final Activity activity;

    public BackInvokedCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackInvoked() {
        FCSDK.onBackPressed(this.activity);
    }
}
