/*
 * Shows the MessageDialog shared through DialogManager on the given activity with the given title
 * and message. Its click listener wraps this runnable, which carries the activity and the
 * ActivationHolder.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

public final class ShowMessageRunnable implements Runnable {

    public final Activity activity;
    public final ActivationHolder callback;
    public final String title;
    public final String message;

    public ShowMessageRunnable(
            Activity activity,
            ActivationHolder callback,
            String title,
            String message) {
        this.activity = activity;
        this.callback = callback;
        this.title = title;
        this.message = message;
    }

    @Override
    public final void run() {
        final DialogManager dialogManager = DialogManager.instance;
        // One MessageDialog is reused. It is created again when the activity passed here is not its owner.
        if (dialogManager.dialog == null || dialogManager.dialog.getOwnerActivity() != activity) {
            dialogManager.dialog = new MessageDialog(activity);
            dialogManager.dialog.setOwnerActivity(activity);
        }
        // Listeners are replaced on every run and the hint text is cleared, so nothing from an
        // earlier message is left behind.
        dialogManager.dialog.listener = new MessageDialogListener(this);
        dialogManager.dialog.titleView.setText(title);
        dialogManager.dialog.messageView.setText(message);
        dialogManager.dialog.hintView.setText("");
        dialogManager.dialog.setOnDismissListener(new DismissListener());
        // Other dialogs are closed through DialogHelper before this one is shown.
        DialogHelper.dismissAll();
        dialogManager.dialog.show();
    }



}
