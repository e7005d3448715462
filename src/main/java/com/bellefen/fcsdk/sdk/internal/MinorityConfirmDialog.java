/*
 * Shows the minority check and reports the user's choice through one of three public listener
 * fields. The views are built from resources looked up by name in onCreate. They therefore exist
 * only once the dialog is first shown, and onClick relies on that. The body text is taken from
 * MinorityTextHolder when it has been cached, while the title always keeps the layout's text.
 * Every button dismisses the dialog before its listener runs, and a null listener just means the
 * choice goes unreported.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.MinorityTextEntity;

/**
 * The minority check before a purchase. The right button is the positive answer, the left button
 * the negative one, and the close button and back key both report close.
 */
public class MinorityConfirmDialog extends Dialog implements View.OnClickListener {
    public interface OnCloseClickListener {
        void onClose(DialogInterface dialog);
    }
    public interface OnPositiveClickListener {
        void onClick(DialogInterface dialog);
    }

    public interface OnNegativeClickListener {
        void onClick(DialogInterface dialog);
    }

    /**
     * Set once in the constructor from the resource instance for this context; every layout, id
     * and style name in this dialog is resolved through it.
     */
    private final FCResources R;

    private View contentView;
    private TextView title;
    private TextView content;
    private ImageView btnClose;
    private TextView btnLeft;
    private TextView btnRight;

    /**
     * These are public fields read at click time, so they can be assigned or replaced at any point
     * before the user taps; each may be null.
     */
    public OnPositiveClickListener confirmListener;
    public OnNegativeClickListener cancelListener;
    public OnCloseClickListener closeListener;


    /**
     * Resolves the transparent dialog style by name, so callers need not know its resource id.
     */
    public MinorityConfirmDialog(Context context) {
        this(context, FCResources.getInstance(context).getStyleId("FCSDKTransparentDialog"));
    }

    public MinorityConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
        R = FCResources.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches are ignored, leaving the three buttons and the back key as the only ways
        // out.
        setCanceledOnTouchOutside(false);
        initView();
        applySkin();
    }

    private void initView() {
        setContentView(R.getLayoutId("fcsdk_jp_minority_confirm_dialog"));
        contentView = findViewById(R.getId("dialog_layout"));
        title = findViewById(R.getId("title"));
        content = findViewById(R.getId("content"));
        btnClose = findViewById(R.getId("close_button"));
        btnClose.setOnClickListener(this);
        btnLeft = findViewById(R.getId("button_left"));
        btnLeft.setOnClickListener(this);
        btnRight = findViewById(R.getId("button_right"));
        btnRight.setOnClickListener(this);

        // The content comes from the cached text in MinorityTextHolder. When none was cached, the
        // layout's own text stays.
        MinorityTextEntity confirmEntity = MinorityTextHolder.minorityTextEntity;
        if (confirmEntity != null) {
            content.setText(confirmEntity.getContent());
        }
    }

    private void applySkin() {
        Skin.apply(getContext(),
                new Skin.Styleable(contentView, Skin.Style.DIALOG_B),
                new Skin.Styleable(title, Skin.Style.TITLE_A),
                new Skin.Styleable(content, Skin.Style.CONTENT_C1),
                new Skin.Styleable(btnClose, Skin.Style.ICON_CLOSE),

                new Skin.Styleable(btnLeft, Skin.Style.BUTTON_SHORT),
                new Skin.Styleable(btnRight, Skin.Style.BUTTON_SHORT));
    }

    @Override
    public void onBackPressed() {
        // The default handling cancels the dialog, which is still cancelable, before close is
        // reported.
        super.onBackPressed();
        if (closeListener != null) {
            closeListener.onClose(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch dismisses first and then reports. A click from a view whose id matches none
        // of the three does nothing.
        if(id == btnClose.getId()) {
            dismiss();
            if (closeListener != null) {
                closeListener.onClose(this);
            }
        } else if(id == btnRight.getId()) {
            dismiss();
            if (confirmListener != null) {
                confirmListener.onClick(this);
            }
        } else if(id == btnLeft.getId()) {
            dismiss();
            if (cancelListener != null) {
                cancelListener.onClick(this);
            }
        }
    }
}
