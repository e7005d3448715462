/*
 * Builds the dialog body from a layout found by name through FCResources. It fixes the width from
 * a DialogStyle and skins the body, the message and the close icon. The buttons and the close
 * button start hidden and appear only when their setters run. Calls can come in any order before
 * show().
 */
package com.bellefen.fcsdk.sdk.common.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;

/**
 * The SDK's message box: a title, a message, up to two buttons and a close button. A button shows
 * only once it is set. Each setter returns the dialog, so calls chain.
 */
public class FCAlertDialog extends Dialog {

    private final Activity activity;
    private final TextView titleView;
    private final TextView messageView;
    private final Button negativeButton;
    private final Button positiveButton;
    private final View closeButton;

    public FCAlertDialog(Activity activity) {
        // Defaults to style B, a 320 dp wide body.
        this(activity, FCStyle.DialogStyle.B);
    }

    public FCAlertDialog(Activity activity, FCStyle.DialogStyle style) {
        super(activity, FCResources.getInstance(activity).getStyleId("FCThemeDialog"));
        this.activity = activity;
        FCResources r = FCResources.getInstance(activity);
        View content = r.getLayout("fcsdk_alert_dialog");
        // The style fixes the width in pixels from dp and lets the height follow the content.
        setContentView(content, style.getLayoutParams(activity));
        titleView = findViewById(r.getId("fcsdk_alert_title"));
        messageView = findViewById(r.getId("fcsdk_alert_message"));
        negativeButton = findViewById(r.getId("fcsdk_alert_btn_negative"));
        positiveButton = findViewById(r.getId("fcsdk_alert_btn_positive"));
        closeButton = findViewById(r.getId("fcsdk_alert_close"));
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        // The title is not skinned here; it gets a skin only through setTitleText with a
        // TitleStyle.
        Skin.apply(activity, new Skin.Styleable(content, style.skin),
                new Skin.Styleable(messageView, Skin.Style.CONTENT_C1),
                new Skin.Styleable(closeButton, Skin.Style.ICON_CLOSE));
    }

    public FCAlertDialog setTitleText(String title) {
        titleView.setText(title);
        return this;
    }

    public FCAlertDialog setTitleText(FCStyle.TitleStyle style, String title) {
        Skin.apply(activity, new Skin.Styleable(titleView, style.skin));
        return setTitleText(title);
    }

    public FCAlertDialog setMessageText(String message) {
        messageView.setText(message);
        return this;
    }

    public FCAlertDialog setMessageLineSpacing(int spacingDp) {
        // Converts dp to pixels of extra line spacing. For example, 4 dp at density 2.0 adds 8 px,
        // and the multiplier of 1 leaves the normal spacing as it is.
        messageView.setLineSpacing(spacingDp * activity.getResources().getDisplayMetrics().density, 1f);
        return this;
    }

    public FCAlertDialog setMessageTextAlignment(int alignment) {
        messageView.setTextAlignment(alignment);
        return this;
    }

    public FCAlertDialog setMessageTextGravity(int gravity) {
        messageView.setGravity(gravity);
        return this;
    }

    public FCAlertDialog setNegativeButton(FCStyle.ButtonStyle style, String text, View.OnClickListener listener) {
        return setButton(negativeButton, style, text, listener);
    }

    public FCAlertDialog setPositiveButton(FCStyle.ButtonStyle style, String text, View.OnClickListener listener) {
        return setButton(positiveButton, style, text, listener);
    }

    public FCAlertDialog setCloseButton(View.OnClickListener listener) {
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(listener);
        return this;
    }

    /**
     * Whether a tap outside or the back key closes the dialog.
     */
    public FCAlertDialog setClickedCancelable(boolean cancelable) {
        // Both are set so the back key and a tap outside the dialog behave the same way.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /**
     * Shows the button and skins it for the given style. Calling it again on the same button
     * replaces the text and listener and applies the new skin.
     */
    private FCAlertDialog setButton(Button button, FCStyle.ButtonStyle style, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        Skin.apply(activity, new Skin.Styleable(button, style.skin));
        return this;
    }
}
