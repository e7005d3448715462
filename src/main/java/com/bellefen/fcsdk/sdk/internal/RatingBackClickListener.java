package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

/**
 * Back button of the rating detail dialog: closes it.
 */
public final class RatingBackClickListener implements View.OnClickListener {
    public final RatingReminderDialog dialog;

    public RatingBackClickListener(RatingReminderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
