package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

/**
 * Button that closes the underage dialog and reports its answer (underage or not) to the
 * listener, if one is set.
 */
public final class DialogCancelListener implements View.OnClickListener {
  public final UnderageDialog dialog;
  public final boolean underage;

  public DialogCancelListener(UnderageDialog dialog, boolean underage) {
    this.dialog = dialog;
    this.underage = underage;
  }

  @Override
  public final void onClick(View v) {
    dialog.dismiss();
    ConsentDialogHolder callback = dialog.listener;
    if (callback != null) {
      callback.handleConsent(underage);
    }
  }
}
