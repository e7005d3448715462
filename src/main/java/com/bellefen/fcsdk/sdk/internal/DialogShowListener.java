/*
 * When a dialog with this listener appears while a rating popup is showing, it dismisses the
 * current popup and shows the rating again, anchored to the new dialog's decor view.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    @Override
    public void onShow(DialogInterface dialog) {
        if (!DialogHelper.ratingShowing) {
            return;
        }
        Window window = ((Dialog) dialog).getWindow();
        // Without a window there is no view to anchor to, so the existing popup stays as it is.
        if (window == null) {
            return;
        }
        if (DialogHelper.popupWindow != null) {
            DialogHelper.popupWindow.dismiss();
        }
        DialogHelper.showRating(window.getDecorView());
    }
}
