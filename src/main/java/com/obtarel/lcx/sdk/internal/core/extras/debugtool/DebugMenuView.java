/*
 * Holds the floating button's layout and, on click, opens one DebugToolDialog that is created on
 * first use and reused afterwards, showing it again only when it is not already on screen.
 * Configuration changes are passed to that dialog once it exists.
 */
package com.obtarel.lcx.sdk.internal.core.extras.debugtool;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.internal.DebugToolDialog;

public class DebugMenuView extends RelativeLayout {
    private final Context mContext;
    private DebugToolDialog settingWindow;

    public DebugMenuView(Context context) {
        super(context);
        mContext = context;
        initViews(context);
    }

    private void initViews(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated straight into this layout as its child.
        inflater.inflate(FCResources.getInstance(context).getLayoutId("lcx_debug_tool_view"),this);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (settingWindow != null) {
            settingWindow.onConfigurationChanged(activity, newConfig);
        }
    }

    @Override
    public boolean performClick() {
        // Opens the dialog before the base class runs any attached click listener.
        showDebugSettingDialog();
        return super.performClick();
    }

    private void showDebugSettingDialog() {
        if (settingWindow == null) {
            settingWindow = new DebugToolDialog(mContext);
        }
        if (!settingWindow.isShowing()) {
            settingWindow.show();
        }
    }
}
