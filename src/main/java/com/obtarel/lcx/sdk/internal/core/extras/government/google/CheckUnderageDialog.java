/*
 * Asks whether the user is underage and reports the answer through a Listener, or reports
 * cancellation when the back key is used. Unlike dialogs that build their views in onCreate, this
 * one sets up the layout, texts, click handlers and skin in the constructor, in that order. As a
 * result the views exist before the dialog is shown.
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

public class CheckUnderageDialog extends Dialog {
    private RelativeLayout mContentLayout;
    private Button mAgreeBtn;
    private Button mDisagreeBtn;
    private TextView mContentTv;

    /**
     * May be null; every callback checks it, so a null listener leaves the dialog silent but still
     * closable.
     */
    private final Listener mListener;

    public interface Listener {
        void onChecked(boolean underage);
        void onCancel();
    }

    public CheckUnderageDialog(Context context, Listener listener) {
        super(context, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));
        mListener = listener;
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        final LCXResources mResources = LCXResources.getInstance(getContext());

        this.setContentView(mResources.getLayoutId("lcx_check_underage_dialog"));

        mContentLayout = findViewById(mResources.getId("lcx_check_underage_layout_content"));
        mContentTv = findViewById(mResources.getId("lcx_check_underage_content_text"));
        mAgreeBtn = findViewById(mResources.getId("lcx_check_underage_btn_agree"));
        mDisagreeBtn = findViewById(mResources.getId("lcx_check_underage_btn_disagree"));

        mContentTv.setText(mResources.getString("lcx_check_underage_message"));
        mAgreeBtn.setText(mResources.getString("lcx_check_underage_agree_text"));
        mDisagreeBtn.setText(mResources.getString("lcx_check_underage_disagree_text"));
        // Lets a message longer than the text view scroll inside it instead of being cut off.
        mContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        // The default handling cancels and so dismisses the dialog first, then reports onCancel
        // rather than an answer.
        super.onBackPressed();
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    private void initListener() {
        // The agree button reports underage as false, so agreeing means the user is not underage;
        // the disagree button reports true.
        mAgreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing before the callback means the dialog is already closed when the
                // listener runs.
                CheckUnderageDialog.this.dismiss();
                if (mListener != null) {
                    mListener.onChecked(false);
                }
            }
        });

        mDisagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckUnderageDialog.this.dismiss();
                if (mListener != null) {
                    mListener.onChecked(true);
                }
            }
        });
    }

    private void applySkin() {
        Skin.apply(getContext(),
                new Skin.Styleable(mContentLayout, Skin.Style.DIALOG_C),
                new Skin.Styleable(mContentTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mDisagreeBtn, Skin.Style.BUTTON_SECONDARY),
                new Skin.Styleable(mAgreeBtn, Skin.Style.BUTTON_SHORT));
    }
}
