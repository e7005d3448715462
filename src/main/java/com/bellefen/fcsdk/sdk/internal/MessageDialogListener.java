package com.bellefen.fcsdk.sdk.internal;

/**
 * Ties the activation dialog to the request that showed it: the buttons reach that request's
 * activation through it. Each show replaces it, so only the latest request hears the result.
 */
public final class MessageDialogListener {
    public final ShowMessageRunnable holder;

    public MessageDialogListener(ShowMessageRunnable holder) {
        this.holder = holder;
    }
}
