package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

/**
 * Disagree button on the underage dialog: the user is under age. Closes the dialog and reports
 * it to the listener, if one is set.
 */
public final class DisagreeClickListener implements View.OnClickListener {
    public final UnderageDialog dialog;

    public DisagreeClickListener(UnderageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        ConsentDialogHolder callback = dialog.listener;
        if (callback != null) {
            callback.handleConsent(true);
        }
    }
}
