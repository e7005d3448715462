package com.bellefen.fcsdk.sdk.internal;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;

import org.json.JSONObject;

/**
 * 实名认证-提示弹窗
 */
public class RatingReminderDialog extends Dialog {
    private TextView mTitleTv;
    private TextView mContentTv;
    private ImageView mImageIv;
    private RelativeLayout mContentView;
    private Button mLearnMoreBtn;
    private Button mBackBtn;
    /**
     * The age level is fixed at construction. It picks the icon and is passed on to the detail
     * dialog, so one instance always shows the same level.
     */
    private final int level;

    public RatingReminderDialog(Context context, int level) {
        super(context, FCResources.getInstance(context).getStyleId("FCThemeDialog"));
        this.level = level;
        // Views must be bound before the listeners and skin are applied to them.
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        FCResources mResources = FCResources
                .getInstance(getContext());
        setContentView(mResources.getLayoutId("fcsdk_rating_reminder_dialog"));
        mContentView = findViewById(mResources.getId("fcsdk_rating_layout_content"));
        mTitleTv = findViewById(mResources.getId("fcsdk_rating_reminder_title"));
        mContentTv = findViewById(mResources.getId("fcsdk_rating_reminder_tv_content"));
        mImageIv = findViewById(mResources.getId("fcsdk_rating_reminder_ic_age"));
        mLearnMoreBtn = findViewById(mResources.getId("fcsdk_rating_reminder_btn_learn_more"));
        mBackBtn = findViewById(mResources.getId("fcsdk_rating_reminder_btn_back"));

        mContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Neither outside taps nor the back key close this dialog; only its two buttons do.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void show() {
        // The type is chosen on every show, not once, so it follows whether a rating dialog is
        // showing at that moment.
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
     * set json message.
     *
     * @param message message
     */
    public void setMessage(String message) {
        try {
            // An empty message leaves the dialog unchanged, including the icon.
            if (!TextUtils.isEmpty(message)) {
                // Set before parsing, so malformed JSON still updates the icon but keeps the
                // previous title and content.
                mImageIv.setImageResource(getRatingIcon());
                JSONObject msgJsonObject = new JSONObject(message);
                String title = msgJsonObject.optString("title");
                String content = msgJsonObject.optString("content");
                mTitleTv.setText(title);
                mContentTv.setText(content);
            }
        } catch (Exception e) {
            FCLog.e("Fail to parse the message: " + e);
        }
    }

    private int getRatingIcon() {
        FCResources mResources = FCResources
                .getInstance(getContext());
        // For example, level 3 looks up the drawable named lcx_rating_icon_3.
        String iconKey = "fcsdk_rating_icon_" + level;
        return mResources.getDrawableId(iconKey);
    }

    /**
     * initialize the listener.
     */
    private void initListener() {

        mLearnMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail dialog is opened first, and then this one is dismissed.
                RatingReminder.getInstance(getContext(), level)
                        .showRatingReminderDetailDialog(getContext());
                dismiss();
            }
        });

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void applySkin() {
        Skin.apply(getContext(), new Skin.Styleable[]{
                new Skin.Styleable(mContentView, Skin.Style.DIALOG_B),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_A),
                new Skin.Styleable(mContentTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mBackBtn, Skin.Style.BUTTON_SHORT),
                new Skin.Styleable(mLearnMoreBtn, Skin.Style.BUTTON_SECONDARY)});
    }
}
