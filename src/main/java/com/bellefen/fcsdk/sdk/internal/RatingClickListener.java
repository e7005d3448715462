package com.bellefen.fcsdk.sdk.internal;

import android.content.Context;
import android.view.View;

import com.bellefen.fcsdk.sdk.common.utils.RatingUtils;

/**
 * Hands the chosen rating to a shared DialogStateManager, then closes the rating dialog.
 */
public final class RatingClickListener implements View.OnClickListener {
  public final RatingDialog dialog;

  public RatingClickListener(RatingDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    Context context = dialog.getContext();
    int selectedRating = dialog.rating;
    // Only the first click creates the manager and initialises RatingUtils. Later clicks reuse it
    // with the rating captured at that time.
    if (DialogStateManager.instance == null) {
      DialogStateManager.instance = new DialogStateManager(context, selectedRating);
      RatingUtils.init(new PopupRatingController());
    }

    DialogStateManager.instance.show(dialog.getContext());
    dialog.dismiss();
  }
}
