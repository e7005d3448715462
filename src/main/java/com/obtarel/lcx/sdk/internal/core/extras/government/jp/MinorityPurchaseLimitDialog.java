/*
 * Tells the user that a purchase exceeds a minority limit and offers close and back buttons that
 * report through optional listeners. The title and body come from the limit entity cached in
 * MinorityHelper. The body's placeholders are filled from the PurchaseLimitEntity passed in. The
 * dialog cannot be cancelled, so only the two buttons close it.
 */
package com.obtarel.lcx.sdk.internal.core.extras.government.jp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.internal.repository.entities.init.MinorityTextEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.PurchaseLimitEntity;

public class MinorityPurchaseLimitDialog extends Dialog implements View.OnClickListener {
    public interface OnCloseClickListener {
        void onClose(DialogInterface dialog);
    }
    public interface OnBackClickListener {
        void onBack(DialogInterface dialog);
    }

    private final LCXResources R;

    private TextView title;
    private TextView content;
    private ImageView btnClose;
    private TextView btnBack;

    private OnBackClickListener onBackClickListener;
    private OnCloseClickListener onCloseClickListener;

    /**
     * Stays null when the theme constructor is used directly, and the body text is then shown
     * without placeholder replacement.
     */
    private PurchaseLimitEntity purchaseLimitEntity;

    /**
     * The field is assigned after the delegated constructor returns. That is still before onCreate
     * reads it, because onCreate runs only when the dialog is first created or shown.
     */
    public MinorityPurchaseLimitDialog(Context context, PurchaseLimitEntity entity) {
        this(context, LCXResources.getInstance(context).getStyleId("LCXTransparentDialog"));
        purchaseLimitEntity = entity;
    }

    public MinorityPurchaseLimitDialog(Context context, int themeResId) {
        super(context, themeResId);
        R = LCXResources.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        // With cancelable set to false, the default back key handling does nothing, and no
        // override reports it. The back key therefore neither closes the dialog nor calls a
        // listener.
        setCancelable(false);
        initView();
        applySkin();
    }

    private void initView() {
        setContentView(R.getLayoutId("lcx_jp_minority_purchase_limit_dialog"));
        title = findViewById(R.getId("title"));
        content = findViewById(R.getId("content"));
        btnClose = findViewById(R.getId("close_button"));
        btnClose.setOnClickListener(this);
        btnBack = findViewById(R.getId("back_button"));
        btnBack.setOnClickListener(this);

        MinorityTextEntity limitEntity = MinorityHelper.getMinorityLimitEntity();
        // Without a cached limit entity, the layout's own title and body stay.
        if (limitEntity != null) {
            title.setText(limitEntity.getTitle());
            String textContent = limitEntity.getContent();
            if (textContent != null && purchaseLimitEntity != null) {
                // For example, a body "#{total} spent, #{amount} more" with total "5000" and
                // amount "1200" becomes "5000 spent, 1200 more". Every occurrence of each
                // placeholder is replaced.
                textContent = textContent.replace("#{amount}", purchaseLimitEntity.getAmount()).replace("#{total}", purchaseLimitEntity.getTotal());
                content.setText(textContent);
            } else {
                content.setText(textContent);
            }
        }
    }

    private void applySkin() {
        Skin.apply(getContext(),
                new Skin.Styleable(title, Skin.Style.TITLE_A),
                new Skin.Styleable(content, Skin.Style.CONTENT_C1),
                new Skin.Styleable(btnClose, Skin.Style.ICON_CLOSE),
                new Skin.Styleable(btnBack, Skin.Style.BUTTON_LONG));
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        this.onBackClickListener = listener;
    }

    public void setOnCloseClickListener(OnCloseClickListener listener) {
        this.onCloseClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == btnBack.getId()) {
            dismiss();
            if (onBackClickListener != null) {
                onBackClickListener.onBack(this);
            }
        } else if(id == btnClose.getId()) {
            // Close falls back to the back listener when no close listener is set, so a caller
            // with only a back listener still hears about both buttons.
            dismiss();
            if (onCloseClickListener != null) {
                onCloseClickListener.onClose(this);
            } else if (onBackClickListener != null) {
                onBackClickListener.onBack(this);
            }
        }
    }


}
