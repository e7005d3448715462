/*
 * On click, opens the DialogHelper on the current top activity. It falls back to the activity
 * given at construction when the top activity is missing, finishing or destroyed, so the dialog is
 * not attached to an activity that is going away.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.view.View;

import com.bellefen.fcsdk.sdk.common.utils.ActivityStackManager;

public final class TopActivityClickListener implements View.OnClickListener {
    public final Activity activity;
    public final DialogHelper handler;

    public TopActivityClickListener(Activity activity, DialogHelper dialogHelper) {
        this.activity = activity;
        this.handler = dialogHelper;
    }

    @Override
    public final void onClick(View view) {
        // Prefer the current top activity, falling back to the one this listener was created with
        Activity top = ActivityStackManager.getInstance().getTopActivity();
        if (top == null || top.isFinishing() || top.isDestroyed()) {
            top = activity;
        }
        handler.open(top);
    }
}
