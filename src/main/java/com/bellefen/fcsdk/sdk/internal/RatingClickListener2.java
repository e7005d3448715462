package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

import com.bellefen.fcsdk.sdk.common.utils.RatingUtils;

/**
 * Rating icon on the native real-name dialog: opens the age-rating detail.
 */
public final class RatingClickListener2 implements View.OnClickListener {
    public final RealNameAuthDialog3 dialog;

    public RatingClickListener2(RealNameAuthDialog3 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The badge helper is created once, with the level known now; a level of 0 or below
        // gives level 0.
        if (DialogHelper.instance == null) {
            int level = AgeLimitState.ageLimitEntity == null || AgeLimitState.ageLimitEntity.getLevel() <= 0
                    ? 0 : AgeLimitState.ageLimitEntity.getLevel();
            DialogHelper.instance = new DialogHelper(dialog.activity, level);
            RatingUtils.init(new PopupRatingController());
        }
        DialogHelper.instance.show(dialog.activity);
    }
}
