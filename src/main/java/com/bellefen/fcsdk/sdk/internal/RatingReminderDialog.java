/*
 * Builds the rating reminder dialog from an SDK layout, with a title, scrollable content, an icon
 * and a back button. Back-key presses and touches outside do not close it, and clicks on the back
 * button go to RatingBackClickListener. Skin styles are applied last, once every view has been
 * found.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.common.widgets.FCStyle;

public final class RatingReminderDialog extends Dialog {

    /**
     * Field initializers run after the super constructor, so getContext() is already set here and
     * the constructor body can use resources.
     */
    public final FCResources resources = FCResources.getInstance(getContext());

    public final RelativeLayout contentLayout;
    public final TextView titleView;
    public final TextView contentView;
    public final ImageView iconView;
    public final Button backButton;

    public RatingReminderDialog(Context context) {
        // The style id needs its own FCResources lookup because the resources field is not yet
        // initialized while super() runs.
        super(context, FCResources.getInstance(context).getStyleId("FCThemeDialog"));

        setContentView(
                resources.getLayout("fcsdk_rating_reminder_detail_dialog"),
                FCStyle.DialogStyle.B.getLayoutParams(getContext())
        );

        contentLayout = findViewById(resources.getId("fcsdk_rating_layout_content"));
        titleView = findViewById(resources.getId("fcsdk_rating_title"));
        contentView = findViewById(resources.getId("fcsdk_rating_tv_content"));
        iconView = findViewById(resources.getId("fcsdk_rating_ic_rating"));
        backButton = findViewById(resources.getId("fcsdk_rating_btn_back"));

        // Lets content longer than the view scroll inside it.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        backButton.setOnClickListener(new RatingBackClickListener(this));

        Skin.apply(
                getContext(),
                new Skin.Styleable[]{
                        new Skin.Styleable(contentLayout, Skin.Style.DIALOG_B),
                        new Skin.Styleable(titleView, Skin.Style.TITLE_A),
                        new Skin.Styleable(contentView, Skin.Style.CONTENT_C1),
                        new Skin.Styleable(backButton, Skin.Style.BUTTON_LONG)
                }
        );
    }

}
