/*
 * Builds a fixed-size spinner dialog in code on the transparent base style, without a layout file.
 */
package com.bellefen.store.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.DeviceUtil;

/**
 * A spinner over the screen while a request runs.
 */
public class CommonProgressDialog extends Dialog {

    public CommonProgressDialog(Context context) {
        super(context, FCResources.getInstance(context).getStyleId("FCBaseTransparentDialog"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FCResources res = FCResources.getInstance(getContext());
        // A 64dp square with 14dp padding on each side leaves 64 - 28 = 36dp for the spinner.
        int size = DeviceUtil.dip2px(getContext(), 64);
        int padding = DeviceUtil.dip2px(getContext(), 14);
        FrameLayout layout = new FrameLayout(getContext());
        layout.setBackground(res.getDrawable("bellefen_lcm_base_progress_dialog_bg"));
        layout.setPadding(padding, padding, padding, padding);
        // MATCH_PARENT here fills the padded box, so the spinner is sized by the dialog, not by
        // its own default.
        layout.addView(new ProgressBar(getContext()), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(layout, new FrameLayout.LayoutParams(size, size));
        // A touch outside does not close it, but the back key still can, as the dialog stays
        // cancelable.
        setCanceledOnTouchOutside(false);
    }
}
