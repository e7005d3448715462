/*
 * When a dialog is dismissed, shows the rating popup at the helper's anchor view, but only while
 * DialogHelper.ratingShowing is true.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.content.DialogInterface;

public final class PopupDismissListener implements DialogInterface.OnDismissListener {
  public final DialogHelper listener;

  public PopupDismissListener(DialogHelper listener) {
    this.listener = listener;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    if (DialogHelper.ratingShowing) DialogHelper.showRating(listener.anchor);
  }
}
