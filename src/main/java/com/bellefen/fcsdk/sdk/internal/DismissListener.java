/*
 * Forwards every dialog dismissal to DialogHelper.onDialogDismissed, without looking at which
 * dialog was dismissed.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.content.DialogInterface;

/** Fired dismissing dialog. */
public final class DismissListener implements DialogInterface.OnDismissListener {

    @Override
    public final void onDismiss(DialogInterface dialog) {
        DialogHelper.onDialogDismissed();
    }

}
