package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

/**
 * Confirm button on the data-collecting dialog: dismisses it and reports consent as granted to the
 * listener, if one is set.
 */
public final class DataCollectingClickListener implements View.OnClickListener {
    public final DataCollectingConfirmDialog dialog;

    public DataCollectingClickListener(DataCollectingConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        ConsentResultHandler listener = dialog.listener;
        if (listener != null) {
            listener.onConsentChanged(true);
        }
    }
}
