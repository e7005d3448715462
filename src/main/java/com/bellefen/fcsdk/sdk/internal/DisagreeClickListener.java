package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

/**
 * Disagree button of the underage dialog: closes it and reports the user as underage.
 */
public final class DisagreeClickListener implements View.OnClickListener {
    public final UnderageDialog dialog;

    public DisagreeClickListener(UnderageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        ConsentDialogHolder callback = dialog.listener;
        if (callback != null) {
            callback.handleConsent(true);
        }
    }
}
