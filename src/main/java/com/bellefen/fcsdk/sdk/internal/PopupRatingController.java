/*
 * Exposes DialogHelper's static rating popup through RatingInterface. canShow reads the
 * ratingShowing flag, isShown checks the shared PopupWindow, show delegates to showRating, and
 * close dismisses the window if one exists.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.view.View;
import android.widget.PopupWindow;

import com.bellefen.fcsdk.sdk.common.domain.interfaces.RatingInterface;

public final class PopupRatingController implements RatingInterface {
  @Override
  public boolean canShow() {
    return DialogHelper.ratingShowing;
  }

  @Override
  public boolean isShown() {
    PopupWindow popupWindow = DialogHelper.popupWindow;
    return popupWindow != null && popupWindow.isShowing();
  }

  @Override
  public void show(View view) {
    DialogHelper.showRating(view);
  }

  @Override
  public void close() {
    PopupWindow popupWindow = DialogHelper.popupWindow;
    if (popupWindow != null) popupWindow.dismiss();
  }
}
