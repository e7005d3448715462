package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;

/**
 * Closes the real-name web dialog, at once or after the delay the page asked for, and passes the
 * check.
 */
public final class CloseDelayRunnable implements Runnable {
    public final RealNameWebViewClient client;

    public CloseDelayRunnable(RealNameWebViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        RealNameAuthDialog2 dialog = client.dialog;
        // Checked so a repeated close does not dismiss or report the result twice.
        if (dialog.isShowing()) {
            dialog.dismiss();
            ActivityPair authCallback = dialog.authCallback;
            if (authCallback != null) {
                // The dialog reference is cleared before the result is reported.
                authCallback.manager.currentDialog = null;
                EventTracker.getInstance().logEvent(LogEvent.GOV_SUCCESS);
                authCallback.manager.startGovTimer(authCallback.activity, true);
            }
        }
    }
}
