/*
 * Click handler that dismisses the given RealNameAuthDialog, then reports false to its listener;
 * if no listener is set, the click only dismisses the dialog.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    public final RealNameAuthDialog dialog;

    public CancelClickListener(RealNameAuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        if (this.dialog.listener != null) {
            this.dialog.listener.onResult(false);
        }

    }
}
