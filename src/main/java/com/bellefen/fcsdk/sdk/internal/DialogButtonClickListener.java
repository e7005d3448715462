/*
 * Forwards a view click on an UpdateDialog button to the dialog's positive DialogInterface
 * listener as a BUTTON_POSITIVE click, and does nothing when no listener is set.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.content.DialogInterface;
import android.view.View;

public final class DialogButtonClickListener implements View.OnClickListener {

  public final UpdateDialog dialog;

  public DialogButtonClickListener(UpdateDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    DialogInterface.OnClickListener positiveListener = dialog.positiveListener;
    if (positiveListener != null) {
      positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }
  }
}
