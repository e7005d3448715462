/*
 * Asks for consent to data collection and reports agree as true and refusal as false through a
 * Listener. Views, texts, click handlers and skin are all set up in the constructor. Agreeing
 * dismisses the dialog, but refusing leaves it open with both buttons disabled, so the caller
 * decides what follows. The disabled disagree button then stops the back key from reporting the
 * refusal a second time.
 */
package com.obtarel.lcx.sdk.internal.core.extras.government.google;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;

public class DataCollectingConfirmDialog extends Dialog {
    private TextView mContentTv;

    private RelativeLayout mContentLayout;
    private Button mDisagreeBtn;
    private Button mAgreeBtn;

    /**
     * May be null. With a null listener, agree still dismisses the dialog, while disagree does
     * nothing at all, not even disabling the buttons.
     */
    private final Listener mListener;

    public interface Listener {
        void onChecked(boolean isAgree);
    }

    public DataCollectingConfirmDialog(Context context, Listener listener) {
        super(context, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));
        mListener = listener;
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        // Layout, ids and strings are all resolved by name through the resource instance for this
        // context.
        final LCXResources mResources = LCXResources.getInstance(getContext());

        this.setContentView(mResources.getLayoutId("lcx_data_collecting_confirm_dialog"));

        mContentLayout = findViewById(mResources.getId("lcx_data_collecting_confirm_layout_content"));
        mContentTv = findViewById(mResources.getId("lcx_data_collecting_confirm_content_text"));
        mAgreeBtn = findViewById(mResources.getId("lcx_data_collecting_confirm_btn_agree"));
        mDisagreeBtn = findViewById(mResources.getId("lcx_data_collecting_confirm_btn_disagree"));

        mContentTv.setText(mResources.getString("lcx_data_collecting_confirm_message"));
        mAgreeBtn.setText(mResources.getString("lcx_data_collecting_confirm_agree_text"));
        mDisagreeBtn.setText(mResources.getString("lcx_data_collecting_confirm_disagree_text"));
        mContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Outside touches are ignored, so the buttons and the back key are the only ways to
        // respond.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        // The back key is reported as a refusal, the same value the disagree button sends,
        // unless the disagree button has already sent it.
        super.onBackPressed();
        if (mListener != null && mDisagreeBtn.isEnabled()) {
            mListener.onChecked(false);
        }
    }

    private void initListener() {
        mAgreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agree dismisses before reporting true, whereas disagree keeps the dialog shown.
                DataCollectingConfirmDialog.this.dismiss();
                if (mListener != null) {
                    mListener.onChecked(true);
                }
            }
        });
        // Disabling both buttons before reporting means a second tap cannot send another answer.
        // The dialog stays shown until the caller dismisses it or the back key is used.
        mDisagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    if (mAgreeBtn != null) {
                        mAgreeBtn.setEnabled(false);
                    }

                    if (mDisagreeBtn != null) {
                        mDisagreeBtn.setEnabled(false);
                    }
                    mListener.onChecked(false);
                }
            }
        });
    }

    private void applySkin() {
        Skin.apply(getContext(),
                new Skin.Styleable(mContentLayout, Skin.Style.DIALOG_C),
                new Skin.Styleable(mContentTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mAgreeBtn, Skin.Style.BUTTON_SHORT),
                new Skin.Styleable(mDisagreeBtn, Skin.Style.BUTTON_SECONDARY));
    }
}
