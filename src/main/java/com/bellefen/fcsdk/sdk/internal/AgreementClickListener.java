/*
 * Click handler for the agree action of an AgreementDialog2. The dialog is dismissed in every
 * case; only when it holds a callback is true reported to it and the restricted and game
 * acceptance events logged.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;

public final class AgreementClickListener implements android.view.View.OnClickListener {
    public final AgreementDialog2 dialog;

    public AgreementClickListener(AgreementDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        if (dialog.callback != null) {
            dialog.callback.onResult(true);
            EventTracker.getInstance().logRestricted(LogEvent.AGREEMENT_AGREE);
            EventTracker.getInstance().logGameEvent(LogEvent.GAME_EVENT_AGREEMENT_ACCEPTED.getAction(), null);
        }

    }
}
