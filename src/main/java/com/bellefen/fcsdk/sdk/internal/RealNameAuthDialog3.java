/*
 * Shows a non-cancellable real-name verification dialog with name and ID inputs, a submit button,
 * a back icon and an optional age-rating icon, each wired to a listener object that receives the
 * dialog. display() does not show the window itself; it asks RequestDispatcher to verify and hands
 * this dialog to a RealNameInfoCallback. formatErrorMessage turns a server error into user text,
 * and showRatingDialog builds, caches and shows a RatingDialog for the current age-limit level.
 * Most of the DialogView lifecycle methods do nothing.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.domain.model.InternalError;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.common.widgets.FCStyle;

import org.json.JSONObject;

public final class RealNameAuthDialog3 extends Dialog implements DialogView {
    public final Activity activity;
    public final Button btnSubmit;
    public final ImageView ivBack;
    public final ImageView ivRatingIcon;
    public final RelativeLayout layoutContent;
    public ActivityPair mListener;
    public final TextView tvContent;
    public final TextView tvTitle;
    /**
     * Built on the first showRatingDialog call and reused afterwards.
     */
    public RatingDialog ratingView;
    public final FCResources resources;
    public final EditText tvRealId;
    public final EditText tvRealName;

    public RealNameAuthDialog3(Activity activity) {
        super(activity, FCResources.getInstance(activity).getStyleId("FCThemeDialog"));
        this.activity = activity;
        resources = FCResources.getInstance(activity);
        // Views are found by resource name through FCResources. If the layout lacks any of these
        // ids, findViewById returns null and the setup calls below throw.
        setContentView(resources.getLayout("fcsdk_real_name_auth"), FCStyle.DialogStyle.B.getLayoutParams(getContext()));
        layoutContent = findViewById(resources.getId("fcsdk_real_name_layout_content"));
        ivBack = findViewById(resources.getId("fcsdk_real_name_btn_back"));
        tvTitle = findViewById(resources.getId("fcsdk_real_name_tv_title"));
        tvContent = findViewById(resources.getId("fcsdk_real_name_tv_content"));
        tvRealName = findViewById(resources.getId("fcsdk_real_name_et_name"));
        tvRealId = findViewById(resources.getId("fcsdk_real_name_et_id"));
        ivRatingIcon = findViewById(resources.getId("fcsdk_real_name_ic_rating"));
        btnSubmit = findViewById(resources.getId("fcsdk_real_name_btn_submit"));

        // Lets long content scroll inside the TextView.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The rating icon shows only when an age-limit entity exists with a level above 0.
        ivRatingIcon.setVisibility(AgeLimitState.ageLimitEntity != null && AgeLimitState.ageLimitEntity.getLevel() > 0 ? View.VISIBLE : View.GONE);
        // Together with the empty onBackPressed, neither outside taps nor the back key close the
        // dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        ivBack.setOnClickListener(new BackClickListener2(this));
        btnSubmit.setOnClickListener(new RealNameSubmitClickListener(this));
        ivRatingIcon.setOnClickListener(new RatingClickListener2(this));
        Skin.apply(activity, new Skin.Styleable[]{
                new Skin.Styleable(layoutContent, Skin.Style.DIALOG_B),
                new Skin.Styleable(tvTitle, Skin.Style.TITLE_A),
                new Skin.Styleable(tvContent, Skin.Style.CONTENT_C1),
                new Skin.Styleable(tvRealName, Skin.Style.INPUT),
                new Skin.Styleable(tvRealId, Skin.Style.INPUT),
                new Skin.Styleable(btnSubmit, Skin.Style.BUTTON_LONG),
                new Skin.Styleable(ivBack, Skin.Style.ICON_BACK)});
    }

    /**
     * Returns the default error string for a null error, for any parse failure, and when nothing
     * below matches. errorCode must parse as an int and errorMessage as JSON.
     */
    public static String formatErrorMessage(RealNameAuthDialog3 dialog, InternalError error) {
        if (error == null) return dialog.resources.getString("fcsdk_real_name_default_error");
        try {
            int code = Integer.parseInt(error.getErrorCode());
            // find the real-name error type whose server code matches
            int matchCode = 0;
            // Each value from EnumUtil.values(8) maps to a fixed server code. matchCode keeps the
            // first value whose code equals the error code and stays 0 when none do. A value
            // outside 1 to 8 throws, and the outer catch turns that into the default message.
            int[] values = EnumUtil.values(8);
            for (int v : values) {
                int examineCode;
                switch (v) {
                    case 1: examineCode = 9991000; break;
                    case 2: examineCode = 9991001; break;
                    case 3: examineCode = 9991002; break;
                    case 4: examineCode = 9991003; break;
                    case 5: examineCode = 9991004; break;
                    case 6: examineCode = 9991005; break;
                    case 7: examineCode = 9991006; break;
                    case 8: examineCode = 9991007; break;
                    default: throw new IllegalStateException("Unexpected error type: " + v);
                }
                if (examineCode == code) { matchCode = v; break; }
            }
            JSONObject obj = new JSONObject(error.getErrorMessage());
            String content = obj.optString("content");
            // The attempt count is checked before the wait time.
            if (matchCode != 0) {
                int left = obj.optInt("count");
                // A count of 1 to 4 appends 5 minus count as the remaining tries, so count 2 shows
                // 3. A count of 0, or 5 and above, falls through to the seconds check.
                if (left > 0 && left < 5) {
                    return String.format(AuthErrorMessages.getMessage(matchCode) + "（还剩%s次提交验证机会）", 5 - left);
                }
                // Read as an int and widened to long; a missing key gives 0 and selects the plain
                // message.
                long seconds = obj.optInt("seconds");
                if (seconds > 0) {
                    // Under 60 the seconds are shown as is. Under 3540 they are rounded up to
                    // minutes, so 61 gives 2. From 3540 up they are rounded up to hours, so 3540
                    // gives 1 and 3601 gives 2.
                    if (seconds < 60) {
                        return String.format(AuthErrorMessages.getMessage(matchCode) + "（请%s秒后再尝试）", seconds);
                    } else if (seconds < 60 * 59) {
                        return String.format(AuthErrorMessages.getMessage(matchCode) + "（请%s分钟后再尝试）", (int) Math.ceil(seconds / 60.0F));
                    } else {
                        return String.format(AuthErrorMessages.getMessage(matchCode) + "（请%s小时后再尝试）", (int) Math.ceil(seconds / 60.0F / 60.0F));
                    }
                } else {
                    return AuthErrorMessages.getMessage(matchCode);
                }
            } else if (!TextUtils.isEmpty(content)) {
                return content;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog.resources.getString("fcsdk_real_name_default_error");
    }

    public final void showLoading() {
    }

    public final void hideLoading() {
    }

    /**
     * Showing is left to the verify callback, which receives this dialog.
     */
    @Override
    public final void display() {
        RequestDispatcher.getInstance().verify(new RealNameInfoCallback(this));
    }

    @Override
    public final void onBackPressed() {
    }

    /**
     * The level is taken once, when the RatingDialog is first built, and is 0 without a positive
     * age-limit level; later calls reuse that level even if it changes. A non-empty value sets the
     * level's icon, then the title and content from its JSON. If parsing fails, the icon is
     * already set, the texts keep their earlier values and the dialog still shows.
     */
    public static void showRatingDialog(RealNameAuthDialog3 context, String value) {
        if (context.ratingView == null) {
            context.ratingView = new RatingDialog(context.activity, AgeLimitState.ageLimitEntity == null || AgeLimitState.ageLimitEntity.getLevel() <= 0 ? 0 : AgeLimitState.ageLimitEntity.getLevel());
        }
        RatingDialog ratingDialog = context.ratingView;
        try {
            if (!TextUtils.isEmpty(value)) {
                ratingDialog.ivIcon.setImageResource(FCResources.getInstance(ratingDialog.getContext()).getDrawableId("fcsdk_rating_icon_" + ratingDialog.level));
                JSONObject json = new JSONObject(value);
                String title = json.optString("title");
                String content = json.optString("content");
                ratingDialog.tvTitle.setText(title);
                ratingDialog.tvContent.setText(content);
            }
        } catch (Exception e) {
            FCLog.e("Fail to parse the message: " + e);
        }
        context.ratingView.show();
    }

    /**
     * Sets the enabled state and switches between the normal and pressed label strings to match.
     */
    public final void setSubmitEnabled(boolean flag) {
        if (flag) {
            btnSubmit.setEnabled(true);
            btnSubmit.setText(FCResources.getInstance(activity).getString("fcsdk_real_name_submit_btn_normal"));
        } else {
            btnSubmit.setEnabled(false);
            btnSubmit.setText(FCResources.getInstance(activity).getString("fcsdk_real_name_submit_btn_pressed"));
        }
    }

    @Override
    public final void setMessage(String message) {
    }

    @Override
    public final void setListener(ActivityPair listener) {
        mListener = listener;
    }

    public final void refresh() {
    }

    @Override
    public final void resume() {
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void release() {
    }
}
