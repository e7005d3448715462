package com.bellefen.fcsdk.sdk.internal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.PopupWindow;

/**
 * Acts only while DialogHelper reports the popup visible. The popup is moved onto the decor view
 * of each dialog as it appears.
 */
public final class PopupDialogShowListener implements DialogInterface.OnShowListener {
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        if (DialogHelper.showing) {
            Window window = ((Dialog) dialogInterface).getWindow();
            if (window != null) {
                // Re-attach the popup on top of the newly shown dialog
                PopupWindow popupWindow = DialogHelper.popupWindow;
                // The previous window is dismissed before showRating attaches to the new decor
                // view.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                DialogHelper.showRating(window.getDecorView());
            }
        }
    }
}
