/*
 * Cancel button on the message dialog: cancels the dialog, then cancels the pending activation
 * reached through the dialog listener's holder.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

public final class CancelActivationListener implements View.OnClickListener {
    public final MessageDialog dialog;

    public CancelActivationListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
        MessageDialogListener listener = dialog.listener;
        if (listener != null) {
            // Only the holder's callback is null-checked, so listener.holder must be set whenever
            // a listener exists.
            ActivationHolder activationHolder = listener.holder.callback;
            if (activationHolder != null) {
                activationHolder.activation.cancel();
            }
        }
    }
}
