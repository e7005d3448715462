package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

/**
 * Dismisses the quit dialog first, then reports TRUE to its result callback if one is set.
 */
public final class ConfirmClickListener implements View.OnClickListener {
    public final QuitReminderDialog dialog;

    public ConfirmClickListener(QuitReminderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        if (this.dialog.resultCallback != null) {
            this.dialog.resultCallback.onComplete(Boolean.TRUE);
        }
    }
}
