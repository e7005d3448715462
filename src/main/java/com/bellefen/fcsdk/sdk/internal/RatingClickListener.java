/*
 * Click handler on the rating dialog that forwards the current rating level.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.content.Context;
import android.view.View;

import com.bellefen.fcsdk.sdk.common.utils.RatingUtils;

/**
 * Hands the chosen rating to a shared DialogHelper, then closes the rating dialog.
 */
public final class RatingClickListener implements View.OnClickListener {
  public final RatingDialog dialog;

  public RatingClickListener(RatingDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    Context context = dialog.getContext();
    int selectedRating = dialog.level;
    // The helper is built only once, with the first click's context and rating, and later clicks
    // reuse it with that first rating. RatingUtils is set up only at that first creation.
    if (DialogHelper.instance == null) {
      DialogHelper.instance = new DialogHelper(context, selectedRating);
      RatingUtils.init(new PopupRatingController());
    }

    // Shown with the dialog's context before the dialog is dismissed.
    DialogHelper.instance.show(dialog.getContext());
    dialog.dismiss();
  }
}
