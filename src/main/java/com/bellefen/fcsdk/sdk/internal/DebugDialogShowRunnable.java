package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

/**
 * Shows the debug tool once the activity's window is ready, unless the activity is closing.
 */
public final class DebugDialogShowRunnable implements Runnable {
    public final DebugToolDialog dialog;
    public final Activity activity;

    public DebugDialogShowRunnable(DebugToolDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }
}
