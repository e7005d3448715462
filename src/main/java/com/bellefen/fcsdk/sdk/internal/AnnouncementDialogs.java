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

public class AnnouncementDialog extends Dialog {
    /**
     * Holds only the most recently shown dialog. Each showDialog call overwrites it, so
     * onConfigurationChanged and onDestroy reach only the latest instance.
     */
    private static AnnouncementDialog mDialog;
    private RelativeLayout mContentLayout;
    private TextView mTitleTv;
    private TextView mContentTv;
    private ImageView mCloseIv;
    private Button mButton;

    private boolean preSignIn;
    private boolean canSkip;
    private OnAnnounceListener mOnAnnounceListener;

    /**
     * The order matters: initView finds the views that initListener and applySkin then use.
     */
    public AnnouncementDialog(Context context) {
        super(context, FCResources.getInstance(context).getStyleId("FCThemeDialog"));
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        FCResources mResources = FCResources.getInstance(getContext());
        setContentView(mResources.getLayoutId("fcsdk_announcement_dialog"));
        mContentLayout = findViewById(mResources.getId("fcsdk_announcement_layout_content"));
        mTitleTv = findViewById(mResources.getId("fcsdk_announcement_tv_title"));
        mContentTv = findViewById(mResources.getId("fcsdk_announcement_tv_content"));
        mCloseIv = findViewById(mResources.getId("fcsdk_announcement_btn_close"));
        mButton = findViewById(mResources.getId("fcsdk_announcement_btn"));
        setDialogSize(getContext().getResources().getConfiguration());

        // The back key and outside touches cannot close it. The only ways out are the button and
        // the close icon, and both report onComplete.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initListener() {
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs. The listener receives canSkip,
                // not which control was tapped.
                dismiss();
                if (mOnAnnounceListener != null) {
                    mOnAnnounceListener.onComplete(canSkip);
                }
            }
        });
        mCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mOnAnnounceListener != null) {
                    mOnAnnounceListener.onComplete(canSkip);
                }
            }
        });
    }

    /**
     * Reads both flags when called, so it must follow setPreSignIn and setCanSkip. canSkip takes
     * precedence over preSignIn.
     */
    public void setButtonText() {
        if (canSkip) {
            mButton.setText(FCResources.getInstance(getContext()).getString("fcsdk_announcement_button_text_ok"));
        } else if (preSignIn) {
            mButton.setText(FCResources.getInstance(getContext()).getString("fcsdk_announcement_button_text_exit"));
        } else {
            mButton.setText(FCResources.getInstance(getContext()).getString("fcsdk_announcement_button_text_back"));
        }
    }

    public void setOnAnnounceListener(OnAnnounceListener onAnnounceListener) {
        mOnAnnounceListener = onAnnounceListener;
    }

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
        this.canSkip = canSkip;
        // The close icon only appears when the announcement can be skipped.
        mCloseIv.setVisibility(canSkip ? View.VISIBLE : View.GONE);
    }

    public static void showDialog(Activity activity, String title, String content, boolean preSignIn, boolean canSkip, OnAnnounceListener onAnnounceListener) {
        mDialog = new AnnouncementDialog(activity);
        mDialog.setPreSignIn(preSignIn);
        mDialog.setCanSkip(canSkip);
        mDialog.setButtonText();
        mDialog.setTitle(title);
        mDialog.setMessage(content);
        mDialog.setOnAnnounceListener(onAnnounceListener);
        mDialog.show();
    }

    private void applySkin() {
        Skin.apply(
                getContext(),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_A),
                new Skin.Styleable(mContentTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mButton, Skin.Style.BUTTON_SHORT),
                new Skin.Styleable(mCloseIv, Skin.Style.ICON_CLOSE)
        );
        applyDialogSkin(getContext().getResources().getConfiguration());
    }

    private void setDialogSize(Configuration configuration) {
        boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE == configuration.orientation;
        // Sizes are in dp and converted to px: landscape is 440x280, portrait is 280x360.
        int width = DeviceUtil.dip2px(getContext(), isLandscape ? 440 : 280);
        int height = DeviceUtil.dip2px(getContext(), isLandscape ? 280 : 360);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        mContentLayout.setLayoutParams(lp);

        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The message gets 10dp side margins only in landscape.
        contentLayoutParams.setMarginStart(isLandscape ? DeviceUtil.dip2px(getContext(), 10) : 0);
        contentLayoutParams.setMarginEnd(isLandscape ? DeviceUtil.dip2px(getContext(), 10) : 0);
        mContentTv.setLayoutParams(contentLayoutParams);
    }

    private void applyDialogSkin(Configuration configuration) {
        boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE == configuration.orientation;
        Skin.setDialogStyle(
                getContext(),
                mContentLayout,
                isLandscape ? Skin.Style.DIALOG_A.name : Skin.Style.DIALOG_D.name
        );
    }

    /**
     * Reapplies the skin and size for the new orientation. Does nothing if no dialog has been
     * shown or onDestroy already ran.
     */
    public static void onConfigurationChanged(Configuration configuration) {
        if (null != mDialog) {
            mDialog.applyDialogSkin(configuration);
            mDialog.setDialogSize(configuration);
        }
    }

    public static void onDestroy() {
        if (null != mDialog) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // Clears the static reference so the dialog and its Activity context are not kept
            // after destroy.
            mDialog = null;
        }
    }

    public interface OnAnnounceListener {
        void onComplete(boolean canSkip);
    }
}
