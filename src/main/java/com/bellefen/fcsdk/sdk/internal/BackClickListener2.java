package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

import com.bellefen.fcsdk.sdk.FCSDK;

/**
 * Back icon on the native real-name dialog: dismisses it, clears the manager's dialog reference,
 * restarts the gov timer and signs the user out.
 */
public final class BackClickListener2 implements View.OnClickListener {
    public final RealNameAuthDialog3 dialog;

    public BackClickListener2(RealNameAuthDialog3 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        ActivityPair pair = dialog.mListener;
        // Without a listener only the dismissal happens.
        if (pair != null) {
            GovernmentPolicyManager manager = pair.manager;
            manager.currentDialog = null;
            manager.startGovTimer(pair.activity, false);
            FCSDK.signOut(pair.activity);
        }
    }
}
