/*
 * Builds a non-cancelable age-rating reminder dialog from named layout and style resources, keeps
 * the age level it was given, and wires its two buttons to listener objects that receive the
 * dialog itself. The constructor sets the required order: views are looked up first, then
 * listeners and skin styles are attached to them. Each show picks the window type from the shared
 * rating-showing flag, so the type matches that flag when the dialog is shown, not when it was
 * built.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;


/**
 * 实名认证-提示弹窗
 */
public class RatingDialog extends Dialog {
    /**
     * Title, content and icon views are public so code holding the dialog can set their text and
     * image after construction.
     */
    public TextView tvTitle;
    public TextView tvContent;
    public ImageView ivIcon;
    private RelativeLayout mContentView;
    private Button mLearnMoreBtn;
    private Button mBackBtn;
    /**
     * Age level passed at construction; nothing in this class reads it.
     */
    public final int level;

    public RatingDialog(Context context, int level) {
        // The theme is looked up by name, so a style named "FCThemeDialog" must exist in the
        // resources.
        super(context, FCResources.getInstance(context).getStyleId("FCThemeDialog"));
        this.level = level;
        // Keep this order: listeners and skin are attached to views that initView finds.
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        FCResources mResources = FCResources
                .getInstance(getContext());
        setContentView(mResources.getLayoutId("fcsdk_rating_reminder_dialog"));
        mContentView = findViewById(mResources.getId("fcsdk_rating_layout_content"));
        tvTitle = findViewById(mResources.getId("fcsdk_rating_reminder_title"));
        tvContent = findViewById(mResources.getId("fcsdk_rating_reminder_tv_content"));
        ivIcon = findViewById(mResources.getId("fcsdk_rating_reminder_ic_age"));
        mLearnMoreBtn = findViewById(mResources.getId("fcsdk_rating_reminder_btn_learn_more"));
        mBackBtn = findViewById(mResources.getId("fcsdk_rating_reminder_btn_back"));

        // Lets long reminder text scroll inside its view instead of being cut off.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        setCanceledOnTouchOutside(false);
        // With the line above, the dialog closes only through code such as its button listeners.
        setCancelable(false);
    }

    @Override
    public void show() {
        // Done on every show because the rating-showing flag can change between shows.
        setWindowType();
        super.show();
    }

    /**
     * If a rating dialog is showing, use window type 1999;
     * otherwise apply TYPE_APPLICATION
     */
    private void setWindowType() {
        Window window = getWindow();
        if (window != null) {
            if (CommonCapabilities.getInstance().isRatingShowing()) {
                window.setType(1999);
            } else {
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
            }
        }
    }

    /**
     * initialize the listener.
     */
    private void initListener() {

        // Both listeners are given this dialog instance.
        mLearnMoreBtn.setOnClickListener(new RatingClickListener(this));
        mBackBtn.setOnClickListener(new CloseClickListener3(this));
    }

    private void applySkin() {
        // Back gets the short button style and learn more the secondary style.
        Skin.apply(getContext(), new Skin.Styleable[]{
                new Skin.Styleable(mContentView, Skin.Style.DIALOG_B),
                new Skin.Styleable(tvTitle, Skin.Style.TITLE_A),
                new Skin.Styleable(tvContent, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mBackBtn, Skin.Style.BUTTON_SHORT),
                new Skin.Styleable(mLearnMoreBtn, Skin.Style.BUTTON_SECONDARY)});
    }
}
