package com.bellefen.fcsdk.sdk.internal;

import android.content.DialogInterface;
import android.view.View;

public final class NegativeClickListener implements View.OnClickListener {

  public final UpdateDialog dialog;

  public NegativeClickListener(UpdateDialog dialog) {
    this.dialog = dialog;
  }

  /**
   * Forwards the click as BUTTON_NEGATIVE, passing the dialog itself. It does nothing when there
   * is no listener and does not dismiss the dialog.
   */
  @Override
  public void onClick(View v) {
    DialogInterface.OnClickListener negativeListener = dialog.negativeListener;
    if (negativeListener != null) {
      negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }
  }
}
