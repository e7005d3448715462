/*
 * When run, exits the app through AppUtil.exitApp, using the activity found in the owning
 * ConsentResultHandler's context at that moment.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.common.utils.AppUtil;

/** Exits the application. */
public final class ExitAppRunnable implements Runnable {

    public final ConsentResultHandler owner;

    public ExitAppRunnable(ConsentResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        AppUtil.exitApp(owner.context.activity);
    }

}
