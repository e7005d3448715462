/*
 * Builds a full-screen "Real Name Authentication" dialog from a layout resource. The title and
 * message come from a JSON string passed in as `title`. The back icon, back button and OK button
 * each get their own click handler, and only OK reports true to the listener, after dismissing.
 * Skin styles are applied per view, and the window is set to immersive full screen before showing.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Real Name Authentication" pop-up layout.
 */
public final class RealNameAuthDialog extends Dialog {
    /**
     * May be null; the OK handler checks before calling it.
     */
    public final BooleanResultCallback listener;

    public final RelativeLayout contentLayout;
    public final ImageView backIcon;
    public final Button backButton;
    public final Button okButton;
    public final TextView titleView;
    public final TextView messageView;

    public RealNameAuthDialog(Activity activity, String title, BooleanResultCallback listener) {
        // The theme is looked up by resource name rather than by a compiled id.
        super(activity, FCResources.getInstance(activity).getStyleId("FCThemeDialog"));
        this.listener = listener;

        // Resources are read from the dialog's own context, which the super constructor built from
        // the activity and theme.
        FCResources resources = FCResources.getInstance(getContext());
        setContentView(resources.getLayout("fcsdk_real_name_auth_reminder"),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // All views are found by id names inside the layout just set, so the layout must be set
        // before these lookups.
        contentLayout = findViewById(resources.getId("fcsdk_real_name_reminder_content"));
        backIcon = findViewById(resources.getId("fcsdk_real_name_reminder_iv_back"));
        backButton = findViewById(resources.getId("fcsdk_real_name_reminder_btn_back"));
        okButton = findViewById(resources.getId("fcsdk_real_name_reminder_btn_ok"));
        titleView = findViewById(resources.getId("fcsdk_real_name_reminder_tv_title"));
        messageView = findViewById(resources.getId("fcsdk_real_name_reminder_tv_message"));

        // Neither an outside touch nor the back key closes it, so only its three controls can end
        // it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        try {
            // Expects JSON such as {"title":"…","content":"…"}. A missing key gives an empty
            // string, and invalid JSON leaves both views as the layout defines them, with the
            // dialog still built.
            JSONObject object = new JSONObject(title);
            String title0 = object.optString("title");
            String content = object.optString("content");
            titleView.setText(title0);
            messageView.setText(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The back icon and back button use separate listeners that receive this dialog.
        backIcon.setOnClickListener(new CancelClickListener(this));
        backButton.setOnClickListener(new DeclineClickListener(this));
        okButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onResult(true);
            }
        });

        // Each view gets its own style, and both buttons share the short button style.
        Skin.apply(getContext(),
                new Skin.Styleable(contentLayout, Skin.Style.DIALOG_B),
                new Skin.Styleable(titleView, Skin.Style.TITLE_A),
                new Skin.Styleable(messageView, Skin.Style.CONTENT_C1),
                new Skin.Styleable(backButton, Skin.Style.BUTTON_SHORT),
                new Skin.Styleable(okButton, Skin.Style.BUTTON_SHORT),
                new Skin.Styleable(backIcon, Skin.Style.ICON_BACK));

        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            // Sticky immersive mode hides the status and navigation bars, and they come back only
            // briefly on a swipe.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            WindowManager.LayoutParams lp = window.getAttributes() ;
            // Together with the height, this stretches the window over the whole screen instead of
            // the theme's default size.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;                  //设置宽度
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        setOnShowListener(new RatingDialogShowListener());
    }
}
