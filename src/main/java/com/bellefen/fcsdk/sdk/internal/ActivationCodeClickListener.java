/*
 * Handles the confirm click of an activation-code dialog: non-empty input closes the dialog and
 * hands the text to the pending activation, while empty input keeps the dialog open and shows a
 * hint toast.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bellefen.fcsdk.sdk.common.FCResources;

public final class ActivationCodeClickListener implements View.OnClickListener {

  public final MessageDialog dialog;

  public ActivationCodeClickListener(MessageDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    if (!TextUtils.isEmpty(dialog.inputView.getText())) {
      // The dialog is cancelled before the code is passed on, so whatever proceed triggers runs
      // with the dialog already gone.
      dialog.cancel();
      if (dialog.listener != null) {
        String result = null;
        if (!TextUtils.isEmpty(dialog.inputView.getText())) {
          result = dialog.inputView.getText().toString();
        }
        // With no dialog listener or no ActivationHolder the code is dropped, even though the
        // dialog has already closed.
        ActivationHolder activationHolder = dialog.listener.holder.callback;
        if (activationHolder != null) {
          activationHolder.activation.proceed(result);
        }
      }
    } else {
      Toast.makeText(
              dialog.getContext(),
              FCResources.getInstance(dialog.getContext()).getString("fcsdk_activation_code_tip"),
              Toast.LENGTH_SHORT)
          .show();
    }
  }
}
