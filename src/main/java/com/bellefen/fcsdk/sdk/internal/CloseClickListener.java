package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

import com.bellefen.fcsdk.sdk.FCSDK;

/**
 * Close icon on the real-name web dialog: leaves it as the back button does (dismiss, clear the
 * manager's dialog reference, restart the gov timer, sign out).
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
            GovernmentPolicyManager manager = pair.manager;
            manager.currentDialog = null;
            manager.startGovTimer(pair.activity, false);
            FCSDK.signOut(pair.activity);
        }
    }
}
