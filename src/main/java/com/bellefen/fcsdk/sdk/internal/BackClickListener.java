/*
 * Back button on the real-name auth dialog: closes it, clears the manager's reference to it,
 * restarts the government timer for the same activity with false, and then signs the user out.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

import com.bellefen.fcsdk.sdk.FCSDK;

public final class BackClickListener implements View.OnClickListener {

    public final RealNameAuthDialog2 dialog;

    public BackClickListener(RealNameAuthDialog2 dialog) {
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
