package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

/**
 * Close button on the real-name web dialog: dismisses it, clears the manager's dialog reference and
 * restarts the gov timer. Unlike the back button, it does not sign the user out.
 */
public final class CloseClickListener implements View.OnClickListener {
    public final RealNameAuthDialog2 dialog;

    public CloseClickListener(RealNameAuthDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        ActivityPair pair = dialog.authCallback;
        if (pair != null) {
            pair.info.currentDialog = null;
            pair.info.startGovTimer(pair.activity, false);
        }
    }
}
