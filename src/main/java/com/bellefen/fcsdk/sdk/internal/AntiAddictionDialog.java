/*
 * AntiAddictionDialog builds a themed dialog from named layout resources, keeps references to its
 * title, content and two buttons, and styles them through Skin. The constructor runs initView,
 * initListener, then applySkin. The close icon only dismisses. The confirm button dismisses and,
 * when dismissable is false at the moment of the click, also signs the player out through FCSDK.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;

/**
 * Tips dialog for anti-addiction limits. Its text and cancel behaviour are set per message by
 * GovernmentPolicyManager through the public views and dismissable, so one instance can be reused.
 */
public class AntiAddictionDialog extends Dialog {

    /**
     * Must be an Activity whenever dismissable is false, because the confirm click casts it for
     * FCSDK.signOut.
     */
    private final Context mContext;
    public TextView titleView, contentView;
    public Button confirmButton;
    public ImageView closeButton;
    private RelativeLayout mContentView;
    /**
     * Read only when confirm is clicked: false makes that click sign out as well. A new instance
     * starts false.
     */
    public boolean dismissable;

    public AntiAddictionDialog(Context context) {
        super(context, FCResources.getInstance(context).getStyleId("FCThemeDialog"));
        mContext = context;

        // Order matters: initView assigns the views that initListener and applySkin use, so
        // running either one first would find them null.
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        FCResources mResources = FCResources.getInstance(getContext());
        setContentView(mResources.getLayoutId("fcsdk_anti_addiction_dialog"));
        mContentView = (RelativeLayout) findViewById(mResources.getId("fcsdk_anti_addiction_layout_content"));
        titleView = (TextView) findViewById(mResources.getId("fcsdk_anti_addiction_tv_title"));
        contentView = (TextView) findViewById(mResources.getId("fcsdk_anti_addiction_tv_content"));
        confirmButton = (Button) findViewById(mResources.getId("fcsdk_anti_addiction_btn"));
        closeButton = (ImageView) findViewById(mResources.getId("fcsdk_anti_addiction_btn_back"));

        // Taps outside the window never close it.
        setCanceledOnTouchOutside(false);
        // The dialog starts non-cancelable. Each message then sets back-key cancelability.
        setCancelable(false);
    }

    private void initListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before any sign-out, so it is gone even when the
                // sign-out path runs.
                dismiss();
                if (!dismissable) {
                    FCSDK.signOut((Activity) mContext);
                }
            }
        });
    }

    private void applySkin() {
        // Each of the five views gets a named skin style, so each must already have been found in
        // initView.
        Skin.apply(getContext(), new Skin.Styleable[]{
                new Skin.Styleable(mContentView, Skin.Style.DIALOG_B),
                new Skin.Styleable(titleView, Skin.Style.TITLE_A),
                new Skin.Styleable(contentView, Skin.Style.CONTENT_C1),
                new Skin.Styleable(confirmButton, Skin.Style.BUTTON_LONG),
                new Skin.Styleable(closeButton, Skin.Style.ICON_CLOSE)
        });
    }
}
