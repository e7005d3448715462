package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

/**
 * Dismisses the option dialog first, then reports TRUE to its result callback if one is set.
 */
public final class ConfirmClickListener implements View.OnClickListener {
    public final OptionDialog dialog;

    public ConfirmClickListener(OptionDialog dialog) {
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
