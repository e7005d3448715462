package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

/**
 * Disagree button on the data-collecting dialog: dismisses it and reports consent as refused to
 * the listener, if one is set.
 */
public final class DataCollectingDisagreeListener implements View.OnClickListener {
    public final DataCollectingConfirmDialog dialog;

    public DataCollectingDisagreeListener(DataCollectingConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        ConsentResultHandler listener = dialog.listener;
        if (listener != null) {
            listener.onConsentChanged(false);
        }
    }
}
