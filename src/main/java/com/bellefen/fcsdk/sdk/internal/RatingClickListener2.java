package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

/**
 * Rating icon on the native real-name dialog: shows the age-rating details.
 */
public final class RatingClickListener2 implements View.OnClickListener {
    public final RealNameAuthDialog3 dialog;

    public RatingClickListener2(RealNameAuthDialog3 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        RealNameAuthDialog3.showRatingDialog(dialog, null);
    }
}
