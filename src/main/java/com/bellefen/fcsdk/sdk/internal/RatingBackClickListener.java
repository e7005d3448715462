package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

/**
 * Back button of the rating reminder: closes it.
 */
public final class RatingBackClickListener implements View.OnClickListener {
    public final RatingReminderDialog dialog;

    public RatingBackClickListener(RatingReminderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
