package com.bellefen.fcsdk.sdk.internal;

import android.content.DialogInterface;

/**
 * Passes the dismissal on to the wrapped listener, if there is one.
 */
public final class NullableDismissListener implements DialogInterface.OnDismissListener {
    public final DialogInterface.OnDismissListener listener;

    public NullableDismissListener(DialogInterface.OnDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }
}
