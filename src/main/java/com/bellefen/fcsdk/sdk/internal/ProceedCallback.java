package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKUpdater;

/**
 * Lets the update dialog go on with start-up once a skippable update is dismissed.
 */
public final class ProceedCallback {
    public final FCSDKUpdater listener;

    public ProceedCallback(FCSDKUpdater listener) {
        this.listener = listener;
    }
}
