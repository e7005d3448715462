/*
 * Click listener that only dismisses the given RatingDialog; no rating is read or passed on.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

public final class CloseClickListener3 implements View.OnClickListener {
  public final RatingDialog dialog;

  public CloseClickListener3(RatingDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    dialog.dismiss();
  }
}
