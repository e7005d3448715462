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
import com.obtarel.lcx.sdk.internal.repository.entities.init.MinorityTextEntity;

/**
 * First step of the minority check. The right button is the positive answer, and the close button
 * and back key both report close. The left button opens MinorityInputDialog.
 */
public class MinorityConfirmDialog extends Dialog implements View.OnClickListener {
    public interface OnCloseClickListener {
        void onClose(DialogInterface dialog);
    }
    public interface OnPositiveClickListener {
        void onClick(DialogInterface dialog);
    }

    public interface OnNegativeClickListener {
        void onClick(DialogInterface dialog, String submitText);
    }

    private final FCResources R;

    private View contentView;
    private TextView title;
    private TextView content;
    private ImageView btnClose;
    private TextView btnLeft;
    private TextView btnRight;

    private OnPositiveClickListener onPositiveClickListener;
    private OnNegativeClickListener onNegativeClickListener;
    private OnCloseClickListener onCloseClickListener;


    /**
     * Views are only built in onCreate, so the view fields stay null until the dialog is first
     * shown.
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

        // Title and content come from the cached texts in MinorityHelper. When no confirm entry
        // was cached, the layout's own text stays.
        MinorityTextEntity confirmEntity = MinorityHelper.getMinorityConfirmEntity();
        if (confirmEntity != null) {
            title.setText(confirmEntity.getTitle());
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

    public void setOnPositiveClickListener(OnPositiveClickListener listener) {
        this.onPositiveClickListener = listener;
    }

    public void setOnNegativeClickListener(OnNegativeClickListener listener) {
        this.onNegativeClickListener = listener;
    }

    public void setOnCloseClickListener(OnCloseClickListener listener) {
        this.onCloseClickListener = listener;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (onCloseClickListener != null) {
            onCloseClickListener.onClose(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close button and the back key both end in onClose, so the listener sees the same
        // event either way.
        if(id == btnClose.getId()) {
            dismiss();
            if (onCloseClickListener != null) {
                onCloseClickListener.onClose(this);
            }
        } else if(id == btnRight.getId()) {
            dismiss();
            if (onPositiveClickListener != null) {
                onPositiveClickListener.onClick(this);
            }
        } else if(id == btnLeft.getId()) {
            // This dialog is dismissed before the input dialog is shown, so the two never appear
            // together.
            dismiss();
            // Without a negative listener the left button only closes this dialog.
            if (onNegativeClickListener != null) {
                MinorityInputDialog inputDialog = new MinorityInputDialog(getContext());
                inputDialog.setOnBackClickListener(new MinorityInputDialog.OnBackClickListener() {
                    @Override
                    public void onBack(DialogInterface dialog) {
                        // Leaving the input dialog is reported as a negative answer with null
                        // text, so the listener has to treat null as "no date entered". Both
                        // callbacks pass this dialog, which is already dismissed, not the input
                        // dialog.
                        onNegativeClickListener.onClick(MinorityConfirmDialog.this, null);
                    }
                });
                inputDialog.setOnSubmitClickListener(new MinorityInputDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmit(DialogInterface dialog, String submitText) {
                        onNegativeClickListener.onClick(MinorityConfirmDialog.this, submitText);
                    }
                });
                inputDialog.show();
            }
        }
    }
}
