package com.bellefen.fcsdk.sdk.internal;

import android.content.DialogInterface;

/**
 * 普遍 Dialog 的关闭监听.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reports every dismissal to DialogHelper, whatever closed the dialog.
        DialogHelper.onDialogDismissed();
    }

}
