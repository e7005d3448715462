/*
 * When a dialog appears and RatingUtils allows it, closes the current rating view and reopens it
 * on the dialog's decor view; dialogs without a window are skipped.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;

import com.bellefen.fcsdk.sdk.common.utils.RatingUtils;

public final class RatingDialogShowListener implements DialogInterface.OnShowListener {
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        if (RatingUtils.canShow()) {
            Window window = ((Dialog) dialogInterface).getWindow();
            if (window != null) {
                RatingUtils.close();
                RatingUtils.show(window.getDecorView());
            }
        }
    }
}
