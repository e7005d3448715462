package com.bellefen.fcsdk.sdk.internal;

import android.content.DialogInterface;

/**
 * Invoked when the dialog closes so DialogHelper can record the dismissal.
 */
public final class DialogDismissListener2 implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialog) {
        DialogHelper.onDialogDismissed();
    }
}
