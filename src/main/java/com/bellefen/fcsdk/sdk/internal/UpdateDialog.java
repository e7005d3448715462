/*
 * Builds the version update dialog from the fcsdk_update_dialog layout, with a scrollable
 * description, positive, negative and install buttons, and a seek bar with percent and size
 * labels. Clicks on the positive and negative buttons go to DialogButtonClickListener and
 * NegativeClickListener, which receive this dialog; setButtonListener stores DialogInterface
 * listeners in public fields and shows the matching button. setTitle writes to the layout's own
 * title view. Skin styles are applied after all views are found.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.common.widgets.FCStyle;

/**
 * Version updating dialog.
 */
public final class UpdateDialog extends Dialog {

    public static UpdateDialog instance;

    public final RelativeLayout contentLayout;
    public final TextView titleView;
    public final TextView contentView;
    public final LinearLayout buttonParent;
    public final RelativeLayout installParent;
    public final RelativeLayout progressBarParent;
    public final SeekBar progressBar;
    public final TextView percentView;
    public final TextView sizeView;
    public final Button positiveButton;
    public final Button negativeButton;
    public final Button installButton;

    /**
     * Set by setButtonListener; each stays null until a non-null listener is given for its button.
     */
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;

    public UpdateDialog(Activity activity) {
        super(activity, FCResources.getInstance(activity).getStyleId("FCThemeDialog"));

        final FCResources fcResources = FCResources.getInstance(activity);
        setContentView(
                fcResources.getLayout("fcsdk_update_dialog"),
                FCStyle.DialogStyle.C.getLayoutParams(getContext())
        );

        // Views are found by resource name through FCResources at runtime.
        contentLayout = findViewById(fcResources.getId("fcsdk_update_layout_content"));
        titleView = findViewById(fcResources.getId("update_dialog_title"));
        contentView = findViewById(fcResources.getId("update_dialog_content"));
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

        final Resources resources = activity.getResources();
        // In portrait the description is capped at 13 lines and longer text scrolls; no cap is set
        // here in landscape.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentView.setMaxLines(13);
        }

        buttonParent = findViewById(fcResources.getId("update_button_parent"));
        installParent = findViewById(fcResources.getId("update_install_parent"));
        progressBarParent = findViewById(fcResources.getId("update_progress_bar_parent"));
        progressBar = findViewById(fcResources.getId("update_progress_bar"));
        percentView = findViewById(fcResources.getId("update_percent"));
        sizeView = findViewById(fcResources.getId("update_size"));
        positiveButton = findViewById(fcResources.getId("update_positive_button"));

        // A disabled seek bar cannot be dragged by the user, so it only reflects progress set in
        // code.
        progressBar.setEnabled(false);
        positiveButton.setOnClickListener(new DialogButtonClickListener(this));

        negativeButton = findViewById(fcResources.getId("update_negative_button"));

        negativeButton.setOnClickListener(new NegativeClickListener(this));

        // The install button gets no click listener here.
        installButton = findViewById(fcResources.getId("update_install_button"));

        Skin.apply(
                getContext(),
                new Skin.Styleable[]{
                        new Skin.Styleable(contentLayout, Skin.Style.DIALOG_C),
                        new Skin.Styleable(titleView, Skin.Style.TITLE_A),
                        new Skin.Styleable(contentView, Skin.Style.CONTENT_C1),
                        new Skin.Styleable(negativeButton, Skin.Style.BUTTON_SECONDARY),
                        new Skin.Styleable(positiveButton, Skin.Style.BUTTON_LONG),
                        new Skin.Styleable(installButton, Skin.Style.BUTTON_LONG),
                        new Skin.Styleable(progressBar, Skin.Style.PROGRESS_BAR)
                }
        );
    }

    /**
     * Handles only BUTTON_POSITIVE and BUTTON_NEGATIVE; any other which value or a null listener
     * changes nothing. For example, setButtonListener(BUTTON_NEGATIVE, l) makes the negative
     * button visible and stores l in negativeListener; buttons are never hidden here.
     */
    public final void setButtonListener(int which, DialogInterface.OnClickListener listener) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                if (listener != null) {
                    positiveButton.setVisibility(View.VISIBLE);
                    positiveListener = listener;
                }
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE: {
                if (listener != null) {
                    negativeButton.setVisibility(View.VISIBLE);
                    negativeListener = listener;
                }
                break;
            }
        }
    }

    @Override
    public final void setTitle(CharSequence title) {
        // A null or empty title is ignored and the previous text stays; super.setTitle is not
        // called, so only titleView changes.
        if (title != null && title.length() > 0) {
            titleView.setText(title);
        }
    }

}
