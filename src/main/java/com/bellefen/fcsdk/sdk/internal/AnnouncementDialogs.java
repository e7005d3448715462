/*
 * Builds and shows a modal announcement dialog with a title, a message, one button and a close
 * icon, styled through Skin and sized by screen orientation. showAnnouncement creates a new dialog
 * and stores it in the static instance. It then sets the pre-sign-in and skip flags before the
 * button label is picked, because setButtonText reads both. Only then does it fill in the text and
 * the context and show the dialog. updateLayout is public, so the box can be resized again for a
 * new Configuration.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.DeviceUtil;
import com.bellefen.fcsdk.sdk.common.utils.Skin;

public class AnnouncementDialogs extends Dialog {
    /**
     * Holds only the most recently shown dialog. Each showAnnouncement call overwrites it, so
     * FCSDK's configuration and destroy handling reach only the latest instance.
     */
    public static AnnouncementDialogs instance;
    public RelativeLayout contentView;
    private TextView mTitleTv;
    private TextView mContentTv;
    private ImageView mCloseIv;
    private Button mButton;

    private boolean preSignIn;
    /**
     * True when the announcement can be skipped: the button then goes on, otherwise it exits or
     * signs out.
     */
    public boolean confirmed;
    public AnnouncementContext context;

    public AnnouncementDialogs(Context context) {
        super(context, FCResources.getInstance(context).getStyleId("FCThemeDialog"));
        // initView must run first: initListener and applySkin use the view fields, which stay null
        // until initView looks them up.
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        FCResources mResources = FCResources.getInstance(getContext());
        // The layout must be set before any findViewById call; each id is resolved by its resource
        // name at runtime.
        setContentView(mResources.getLayoutId("fcsdk_announcement_dialog"));
        contentView = findViewById(mResources.getId("fcsdk_announcement_layout_content"));
        mTitleTv = findViewById(mResources.getId("fcsdk_announcement_tv_title"));
        mContentTv = findViewById(mResources.getId("fcsdk_announcement_tv_content"));
        mCloseIv = findViewById(mResources.getId("fcsdk_announcement_btn_close"));
        mButton = findViewById(mResources.getId("fcsdk_announcement_btn"));
        updateLayout(getContext().getResources().getConfiguration());

        // With both disabled, neither an outside touch nor the back key closes the dialog. It ends
        // only through the button or close-icon listeners.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initListener() {
        // The dialog is dismissed before the announcement goes on; both controls act alike.
        mButton.setOnClickListener(new AnnouncementDismissListener(this));
        // The close icon is only reachable when the announcement is skippable, because setCanSkip
        // hides it otherwise.
        mCloseIv.setOnClickListener(new AnnouncementExitListener(this));
    }

    /**
     * confirmed takes priority over preSignIn. For example, confirmed false and preSignIn true
     * gives the exit label, and both false gives the back label. The label is not refreshed when
     * the flags change later.
     */
    public void setButtonText() {
        if (confirmed) {
            mButton.setText(FCResources.getInstance(getContext()).getString("fcsdk_common_text_ok"));
        } else if (preSignIn) {
            mButton.setText(FCResources.getInstance(getContext()).getString("fcsdk_common_text_exit"));
        } else {
            mButton.setText(FCResources.getInstance(getContext()).getString("fcsdk_common_text_back"));
        }
    }

    /**
     * Writes into the layout's own title view instead of the window title that Dialog would
     * normally use.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitleTv.setText(title);
    }

    public void setMessage(CharSequence message) {
        mContentTv.setText(message);
    }

    public void setPreSignIn(boolean preSignIn) {
        this.preSignIn = preSignIn;
    }

    /**
     * 判断是否能跳过，可以为true，不能为false
     * @param canSkip canSkip
     */
    public void setCanSkip(boolean canSkip) {
        this.confirmed = canSkip;
        // GONE also removes the icon from layout, not just from view.
        mCloseIv.setVisibility(canSkip ? View.VISIBLE : View.GONE);
    }

    public static void showAnnouncement(Activity activity, boolean preSignIn, boolean canSkip, String title, String content, AnnouncementContext context) {
        instance = new AnnouncementDialogs(activity);
        instance.setPreSignIn(preSignIn);
        instance.setCanSkip(canSkip);
        // Must follow the two setters above, since the label depends on both flags.
        instance.setButtonText();
        instance.setTitle(title);
        instance.setMessage(content);
        instance.context = context;
        instance.show();
    }

    private void applySkin() {
        Skin.apply(
                getContext(),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_A),
                new Skin.Styleable(mContentTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mButton, Skin.Style.BUTTON_SHORT),
                new Skin.Styleable(mCloseIv, Skin.Style.ICON_CLOSE)
        );
        // The dialog background is chosen once here, from the orientation at construction.
        applyDialogSkin(getContext().getResources().getConfiguration());
    }

    public void updateLayout(Configuration configuration) {
        // In portrait the box is 280 dp wide and 360 dp tall; in landscape it is 440 by 280.
        // dip2px converts these to pixels for this device.
        boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE == configuration.orientation;
        int width = DeviceUtil.dip2px(getContext(), isLandscape ? 440 : 280);
        int height = DeviceUtil.dip2px(getContext(), isLandscape ? 280 : 360);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        contentView.setLayoutParams(lp);

        // The message fills the width and wraps its height, with 10 dp side margins only in
        // landscape.
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.setMarginStart(isLandscape ? DeviceUtil.dip2px(getContext(), 10) : 0);
        contentLayoutParams.setMarginEnd(isLandscape ? DeviceUtil.dip2px(getContext(), 10) : 0);
        mContentTv.setLayoutParams(contentLayoutParams);
    }

    private void applyDialogSkin(Configuration configuration) {
        boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE == configuration.orientation;
        Skin.setDialogStyle(
                getContext(),
                contentView,
                isLandscape ? Skin.Style.DIALOG_A.name : Skin.Style.DIALOG_D.name
        );
    }
}
