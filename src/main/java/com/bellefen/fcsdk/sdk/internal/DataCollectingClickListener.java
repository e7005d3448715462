package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

/**
 * Confirm or disagree button on the data-collecting dialog: dismisses it and reports consent as
 * granted or refused to the listener, if one is set.
 */
public final class DataCollectingClickListener implements View.OnClickListener {
    public final DataCollectingConfirmDialog dialog;
    public final boolean agreed;

    public DataCollectingClickListener(DataCollectingConfirmDialog dialog, boolean agreed) {
        this.dialog = dialog;
        this.agreed = agreed;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        ConsentResultHandler listener = dialog.listener;
        if (listener != null) {
            listener.onConsentChanged(agreed);
        }
    }
}
