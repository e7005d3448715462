/*
 * Asks the user whether to continue after a reminder, showing a title and content parsed from a
 * JSON message string, and reports the choice through a Callback. The constructor finds the views,
 * attaches listeners, and applies skin, in that order, since the later steps use the views found
 * first. Both back controls report false and the confirm button reports true, and each one
 * dismisses the dialog before calling back. The window type is chosen on each show from the shared
 * rating-showing flag.
 */
package com.obtarel.lcx.sdk.internal.core.extras.government.cn;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthReminderDialog extends Dialog {
    /**
     * May be null; every click checks it before calling.
     */
    private final Callback callback;
    private ImageView mBackIv;
    private TextView mTitleTv;
    private TextView mMessageTv;
    private Button mConfirmBtn;
    private Button mBackBtn;
    private RelativeLayout mContentView;

    public RealNameAuthReminderDialog(Context context, String message, Callback callback) {
        super(context, LCXResources
                .getInstance(context).getStyleId("LCXThemeDialog"));
        this.callback = callback;
        initViews(message);
        initListeners();
        applySkin();
    }

    private void initViews(String message) {
        LCXResources mResources = LCXResources
                .getInstance(getContext());
        setContentView(mResources.getLayoutId("lcx_real_name_auth_reminder"));
        mContentView = findViewById(mResources.getId("lcx_real_name_reminder_content"));
        mBackIv = findViewById(mResources.getId("lcx_real_name_reminder_iv_back"));
        mBackBtn = findViewById(mResources.getId("lcx_real_name_reminder_btn_back"));
        mConfirmBtn = findViewById(mResources.getId("lcx_real_name_reminder_btn_ok"));
        mTitleTv = findViewById(mResources.getId("lcx_real_name_reminder_tv_title"));
        mMessageTv = findViewById(mResources.getId("lcx_real_name_reminder_tv_message"));
        setCanceledOnTouchOutside(false);
        // Closing happens only through the three controls, each of which reports a choice.
        setCancelable(false);

        try {
            // Missing keys become empty text through optString; a message that is not a JSON
            // object leaves the layout's text and only prints a stack trace.
            JSONObject jsonObject = new JSONObject(message);
            String title = jsonObject.optString("title");
            String content = jsonObject.optString("content");
            mTitleTv.setText(title);
            mMessageTv.setText(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        // The type is chosen on each show because the rating-showing flag can change.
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

    private void initListeners() {
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling back, so a step the callback starts runs with this
                // dialog already closed.
                dismiss();
                if (callback != null) {
                    callback.onComplete(false);
                }
            }
        });

        // Behaves the same as the back icon: reports false.
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onComplete(false);
                }
            }
        });

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onComplete(true);
                }
            }
        });
    }

    private void applySkin() {
        Skin.apply(getContext(), new Skin.Styleable[]{
                new Skin.Styleable(mContentView, Skin.Style.DIALOG_B),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_A),
                new Skin.Styleable(mMessageTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mBackBtn, Skin.Style.BUTTON_SHORT),
                new Skin.Styleable(mConfirmBtn, Skin.Style.BUTTON_SHORT),
                new Skin.Styleable(mBackIv, Skin.Style.ICON_BACK)});
    }

    /**
     * Package-private; isContinue is true only from the confirm button.
     */
    interface Callback {
        void onComplete(boolean isContinue);
    }
}
