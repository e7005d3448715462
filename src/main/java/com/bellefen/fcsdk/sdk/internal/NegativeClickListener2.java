package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

/**
 * Dismisses the quit dialog first, then reports FALSE to its result callback if one is set.
 */
public final class NegativeClickListener2 implements View.OnClickListener {
    public final QuitReminderDialog dialog;

    public NegativeClickListener2(QuitReminderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        if (this.dialog.resultCallback != null) {
            this.dialog.resultCallback.onComplete(Boolean.FALSE);
        }
    }
}
