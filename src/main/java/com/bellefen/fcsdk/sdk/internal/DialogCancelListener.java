package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

/**
 * Cancel button that closes the underage dialog and reports refusal to the listener, if one is
 * set.
 */
public final class DialogCancelListener implements View.OnClickListener {
  public final UnderageDialog dialog;

  public DialogCancelListener(UnderageDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    dialog.dismiss();
    ConsentDialogHolder callback = dialog.listener;
    if (callback != null) {
      callback.handleConsent(false);
    }
  }
}
