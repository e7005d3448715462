/*
 * Shows a modal prompt built from the "fcsdk_check_underage_dialog" layout, with a scrolling
 * message and agree and disagree buttons. Each button is wired to a DialogCancelListener, and the
 * two differ only by their boolean flag. Views are looked up after setContentView and styled
 * through Skin once they exist. Pressing back closes the dialog and, when a ConsentDialogHolder
 * was given, logs a decline, records a GUARDIAN_DISAGREE event and posts an ExitAppTask for that
 * holder to the main thread 400 ms later.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.common.widgets.FCStyle;

public final class UnderageDialog extends Dialog {
    
    public final ConsentDialogHolder listener;
    
    public final RelativeLayout contentLayout;
    
    public final TextView contentText;
    
    public final Button agreeButton;
    
    public final Button disagreeButton;
    
    public UnderageDialog(Context context, ConsentDialogHolder listener) {
        // The theme id is resolved by name at runtime through FCResources before the base Dialog
        // is built.
        super(context, FCResources.getInstance(context).getStyleId("FCThemeDialog"));
        this.listener = listener;
        
        FCResources resources = FCResources.getInstance(this.getContext());
        // Must come before the findViewById calls below, which return null until the layout is
        // set.
        this.setContentView(resources.getLayout("fcsdk_check_underage_dialog"),
                FCStyle.DialogStyle.C.getLayoutParams(this.getContext()));
        this.contentLayout = this.findViewById(resources.getId("fcsdk_check_underage_layout_content"));
        this.contentText = this.findViewById(resources.getId("fcsdk_check_underage_content_text"));
        this.agreeButton = this.findViewById(resources.getId("fcsdk_check_underage_btn_agree"));
        this.disagreeButton = this.findViewById(resources.getId("fcsdk_check_underage_btn_disagree"));
        
        this.contentText.setText(resources.getString("fcsdk_check_underage_message"));
        this.agreeButton.setText(resources.getString("fcsdk_check_underage_agree_text"));
        this.disagreeButton.setText(resources.getString("fcsdk_check_underage_disagree_text"));
        // Lets a long message scroll inside its TextView.
        this.contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        
        // Outside touches are ignored, so only the buttons or the back key close it.
        this.setCanceledOnTouchOutside(false);
        this.agreeButton.setOnClickListener(new DialogCancelListener(this, false));
        this.disagreeButton.setOnClickListener(new DialogCancelListener(this, true));
        
        Skin.apply(this.getContext(), new Skin.Styleable[]{
                new Skin.Styleable(this.contentLayout, Skin.Style.DIALOG_C),
                new Skin.Styleable(this.contentText, Skin.Style.CONTENT_C1),
                new Skin.Styleable(this.disagreeButton, Skin.Style.BUTTON_SECONDARY),
                new Skin.Styleable(this.agreeButton, Skin.Style.BUTTON_SHORT)
        });
    }
    
    @Override
    public final void onBackPressed() {
        // The base back handling runs first and closes the dialog, since it stays cancelable.
        super.onBackPressed();
        if (this.listener != null) {
            FCLog.i("User has declined data collection.");
            EventTracker.getInstance().logRestricted(LogEvent.GUARDIAN_DISAGREE);
            new Handler(Looper.getMainLooper()).postDelayed(new ExitAppTask(this.listener), 400 /* ms */);
        }
    }
}
