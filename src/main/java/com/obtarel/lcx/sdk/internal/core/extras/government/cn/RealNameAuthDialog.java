/*
 * Collects a name and ID number in a non-cancelable dialog and submits them through a chain of
 * asynchronous WebDataStore calls, reporting the outcome to the listener from
 * setOnRealNameListener. showDialog first fetches the title and content text, and the dialog
 * appears only when that fetch succeeds. Submit checks both fields and disables itself. It runs
 * rating verification when an age limit is on, then secondary verification, then sendRealNameInfo,
 * each step starting only from the previous step's success callback. Failures either re-enable the
 * button through showErrorMessage or pass to a reminder dialog whose answer decides whether to go
 * on. The listener must be set before showDialog, because the back icon and a successful submit
 * call it directly.
 */
package com.obtarel.lcx.sdk.internal.core.extras.government.cn;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.InternalError;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.internal.core.SDKInternal;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.RealNameInfoEntity;
import com.obtarel.lcx.sdk.internal.repository.web.WebDataStore;

import org.json.JSONObject;

public class RealNameAuthDialog extends Dialog implements RealNameAuthInterface {
    private final Context mContext;
    private EditText mNameEt;
    private EditText mIdCardNoEt;
    private TextView mTitleTv;
    private TextView mContentTv;
    private ImageView mIvBack;
    private RelativeLayout mContentView;
    private ImageView mRatingIv;
    private Button mSubmitBtn;
    /**
     * Created on first use and reused afterwards, so its age level is the one in effect the first
     * time it was needed; later calls only change its message.
     */
    private RatingReminderDialog mRatingReminderDialog;
    /**
     * Gets onLogout from the back icon and onSuccess after the info is sent.
     */
    private RealNameAuthWebDialog.OnRealNameListener listener;
    /**
     * Assigned in initViews; getDefaultErrorMessage depends on it.
     */
    private LCXResources mResources;

    public RealNameAuthDialog(Context context) {
        super(context, LCXResources
                .getInstance(context).getStyleId("LCXThemeDialog"));
        mContext = context;
        // Must run first: it finds the views that initListener and applySkin use, and it assigns
        // mResources.
        initViews();
        initListener();
        applySkin();
    }

    private void initViews() {
        mResources = LCXResources.getInstance(mContext);
        setContentView(mResources.getLayoutId("lcx_real_name_auth"));
        mContentView = findViewById(mResources.getId("lcx_real_name_layout_content"));
        mIvBack = findViewById(mResources.getId("lcx_real_name_btn_back"));
        mTitleTv = findViewById(mResources.getId("lcx_real_name_tv_title"));
        mContentTv = findViewById(mResources.getId("lcx_real_name_tv_content"));
        mNameEt = findViewById(mResources.getId("lcx_real_name_et_name"));
        mIdCardNoEt = findViewById(mResources.getId("lcx_real_name_et_id"));
        mRatingIv = findViewById(mResources.getId("lcx_real_name_ic_rating"));
        mSubmitBtn = findViewById(mResources.getId("lcx_real_name_btn_submit"));
        mContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Initial icon visibility follows isAgeLimitedOn; initData sets it again after each
        // content fetch.
        mRatingIv.setVisibility(isAgeLimitedOn() ? View.VISIBLE : View.GONE);
        setCanceledOnTouchOutside(false);
        // Neither outside touches nor the back key close the dialog, so the user leaves through
        // the back icon.
        setCancelable(false);
    }

    @Override
    public void show() {
        // The window type is chosen on each show from the shared rating-showing flag.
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

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses, then reports logout; this and a successful submit are the only ways
                // the dialog closes itself.
                RealNameAuthDialog.this.dismiss();
                listener.onLogout();
            }
        });

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty fields are rejected locally with a toast, and showErrorMessage keeps the
                // button enabled.
                if (TextUtils.isEmpty(mNameEt.getText())) {
                    showErrorMessage(LCXResources.getInstance(mContext).getString("lcx_real_name_error_name_required"));
                    return;
                }
                if (TextUtils.isEmpty(mIdCardNoEt.getText())) {
                    showErrorMessage(LCXResources.getInstance(mContext).getString("lcx_real_name_error_id_no_required"));
                    return;
                }
                // Stays disabled until a failure path or the reminder's back choice re-enables it,
                // so no second submit starts while requests are running.
                setButtonEnable(false);
                // With an age limit, the rating check runs first and moves to secondary
                // verification on success; without one, secondary verification starts at once.
                if (isAgeLimitedOn()) {
                    requestRatingVerification();
                } else {
                    requestSecondaryVerification();
                }
            }
        });

        mRatingIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingReminderDetailDialog();
            }
        });
    }

    /**
     * show rating reminder dialog
     */
    private void showRatingReminderDialog(String message) {
        // Lazy creation, so at most one rating reminder instance exists per dialog.
        if (mRatingReminderDialog == null) {
            mRatingReminderDialog = new RatingReminderDialog(mContext, getAgeLevel());
        }
        mRatingReminderDialog.setMessage(message);
        mRatingReminderDialog.show();
    }

    /**
     * show rating reminder detail dialog
     */
    private void showRatingReminderDetailDialog() {
        // Delegates to the RatingReminder obtained for this context and the current age level.
        RatingReminder.getInstance(mContext, getAgeLevel())
                .showRatingReminderDetailDialog(mContext);
    }

    /**
     * judge if age limit is on
     *
     * @return whether age limit is on
     */
    private boolean isAgeLimitedOn() {
        // On only when an entity exists and its level is above 0; level 0 or below counts as off.
        return SDKInternal.getAgeLimitEntity() != null && SDKInternal.getAgeLimitEntity().getLevel() > 0;
    }

    private int getAgeLevel() {
        // Gives 0 whenever the limit is off, for example a missing entity or level -1.
        if (isAgeLimitedOn()) {
            return SDKInternal.getAgeLimitEntity().getLevel();
        }
        return 0;
    }

    private int getRatingIcon() {
        LCXResources mResources = LCXResources
                .getInstance(mContext);
        // Builds the drawable name from the level, e.g. level 12 gives "lcx_rating_icon_12", so a
        // drawable with that name must exist.
        String iconKey = "lcx_rating_icon_" + getAgeLevel();
        return mResources.getDrawableId(iconKey);
    }

    private void requestRealNameContent() {
        // On error only a toast appears and the dialog stays hidden; on success the text is filled
        // in, then the dialog is shown.
        WebDataStore.getInstance().requestRealNameContent(new FunctionalCallback2<LCXError, RealNameInfoEntity>() {
            @Override
            public void onComplete(LCXError lcxError, RealNameInfoEntity entity) {
                if (lcxError != null) {
                    showErrorMessage(getErrorMessage(lcxError.getInternalError()));
                    return;
                }
                initData(entity);
                RealNameAuthDialog.this.show();
            }
        });
    }

    private void requestRatingVerification() {
        // Inputs are read again at call time, so each step sends what the fields hold at that
        // moment.
        String name = mNameEt.getText().toString();
        String idNo = mIdCardNoEt.getText().toString();
        WebDataStore.getInstance().requestRatingVerification(name, idNo, new FunctionalCallback2<LCXError, String>() {
            @Override
            public void onComplete(LCXError lcxError, String url) {
                if (lcxError != null) {
                    try {
                        InternalError internalError = lcxError.getInternalError();
                        int errorCode = Integer.parseInt(internalError.getErrorCode());
                        String errorResponse = internalError.getErrorMessage();
                        // Code 9994000 shows the rating reminder with the server message and
                        // re-enables the button. Any other code, or a parse or null failure caught
                        // below, falls through to the default toast.
                        if (errorCode == 9994000) {
                            showRatingReminderDialog(errorResponse);
                            setButtonEnable(true);
                            return;
                        }
                    } catch (Exception e) {
                        LCXLog.e("Failed to verify rating: " + e.getMessage());
                    }
                    showErrorMessage(getDefaultErrorMessage());
                    return;
                }
                // Only success moves the chain on to secondary verification.
                requestSecondaryVerification();
            }
        });
    }

    private void requestSecondaryVerification() {
        String name = mNameEt.getText().toString();
        String idNo = mIdCardNoEt.getText().toString();
        WebDataStore.getInstance().requestSecondaryVerification(name, idNo, new FunctionalCallback2<LCXError, String>() {
            @Override
            public void onComplete(LCXError lcxError, String s) {
                if (lcxError != null) {
                    try {
                        InternalError internalError = lcxError.getInternalError();
                        // A null error or null code skips straight to the default message.
                        if (internalError != null && internalError.getErrorCode() != null) {
                            int errorCode = Integer.parseInt(internalError.getErrorCode());
                            // Code 1008000 passes the message to the reminder dialog, which reads
                            // it as JSON; the button stays disabled until the user answers there.
                            if (errorCode == 1008000) {
                                showSecondReminderDialog(internalError.getErrorMessage());
                                return;
                            }
                        }
                    } catch (Exception e) {
                        LCXLog.e("Failed to request secondary verification" + e.getMessage());
                    }
                    showErrorMessage(getDefaultErrorMessage());
                    return;
                }
                // Without an error the info is sent, finishing the chain.
                sendRealNameInfo();
            }
        });
    }

    private void sendRealNameInfo() {
        String name = mNameEt.getText().toString();
        String idNo = mIdCardNoEt.getText().toString();
        WebDataStore.getInstance().sendRealNameInfo(name, idNo, new FunctionalCallback2<LCXError, String>() {
            @Override
            public void onComplete(LCXError lcxError, String s) {
                if (lcxError != null) {
                    showErrorMessage(getErrorMessage(lcxError.getInternalError()));
                    return;
                }
                // On success the dialog closes before the listener is told; errors toast a message
                // from getErrorMessage and re-enable the button.
                dismiss();
                listener.onSuccess();
            }
        });
    }

    /**
     * Swaps the label between the normal and pressed strings along with the enabled state.
     */
    private void setButtonEnable(boolean enable) {
        if (enable) {
            mSubmitBtn.setEnabled(true);
            mSubmitBtn.setText(LCXResources.getInstance(mContext).getString("lcx_real_name_submit_btn_normal"));
        } else {
            mSubmitBtn.setEnabled(false);
            mSubmitBtn.setText(LCXResources.getInstance(mContext).getString("lcx_real_name_submit_btn_pressed"));
        }
    }

    /**
     * Parses the error code and a JSON error body with content, count and seconds. A null error,
     * any parse failure, or an unknown code with empty content gives the default message.
     */
    private String getErrorMessage(InternalError internalError) {
        if (internalError != null) {
            try {
                int errorCode = Integer.parseInt(internalError.getErrorCode());
                RealNameErrorType errorType = RealNameErrorType.find(errorCode);
                JSONObject responseJson = new JSONObject(internalError.getErrorMessage());
                String content = responseJson.optString("content");
                // Remaining attempts: a body count of 2 gives 5 - 2 = 3, and a missing count reads
                // as 0 and gives 5.
                int count = 5 - responseJson.optInt("count");
                long seconds = responseJson.optInt("seconds");
                if (errorType != null) {
                    // For a known code, remaining attempts take priority, so the wait branches
                    // apply only when count is outside 1 to 5, for example a body count of 5 or
                    // more.
                    if (count <= 5 && count > 0) {
                        return String.format(errorType.getStringResName() + "（还剩%s次提交验证机会）", count);
                    } else if (seconds > 0 && seconds < 60) {
                        // Under a minute the seconds are shown as is, e.g. 45 gives 45 seconds.
                        return String.format(errorType.getStringResName() + "（请%s秒后再尝试）", seconds);
                    } else if (seconds >= 60 && seconds < 3540) {
                        // Rounded up to minutes, e.g. 90 seconds gives ceil(1.5) = 2 minutes.
                        int minute = (int) Math.ceil(seconds / 60f);
                        return String.format(errorType.getStringResName() + "（请%s分钟后再尝试）", minute);
                    } else if (seconds >= 3540) {
                        // From 3540 seconds on, rounded up to hours: 3540 gives ceil(0.98) = 1
                        // hour, and 5400 gives 2 hours.
                        int hour = (int) Math.ceil(seconds / 60f / 60f);
                        return String.format(errorType.getStringResName() + "（请%s小时后再尝试）", hour);
                    } else {
                        // Known code with no count or wait to add: the error type's text alone.
                        return errorType.getStringResName();
                    }
                } else {
                    // Unknown code: the server's content is used when present.
                    if (!TextUtils.isEmpty(content)) {
                        return content;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return getDefaultErrorMessage();
    }

    private String getDefaultErrorMessage() {
        return mResources.getString("lcx_real_name_default_error");
    }

    private void showErrorMessage(String errorMessage) {
        // Always re-enables the button, even when the message is empty and no toast appears.
        setButtonEnable(true);
        if (!TextUtils.isEmpty(errorMessage)) {
            Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * initialize data
     *
     * @param modelEntity real name info
     */
    private void initData(RealNameInfoEntity modelEntity) {
        // A null entity leaves the title and content as the layout set them.
        if (modelEntity != null) {
            mTitleTv.setText(modelEntity.getTitle());
            mContentTv.setText(modelEntity.getContent());
        }
        // Visibility here follows only whether an entity exists; with level 0 the drawable looked
        // up is "lcx_rating_icon_0".
        if (SDKInternal.getAgeLimitEntity() != null) {
            mRatingIv.setVisibility(View.VISIBLE);
            mRatingIv.setImageResource(getRatingIcon());
        } else {
            mRatingIv.setVisibility(View.GONE);
        }
    }

    private void showSecondReminderDialog(String message) {
        // Continue sends the info without repeating verification; back re-enables the button for
        // another attempt.
        RealNameAuthReminderDialog dialog = new RealNameAuthReminderDialog(mContext, message,
                new RealNameAuthReminderDialog.Callback() {
                    @Override
                    public void onComplete(boolean isContinue) {
                        if (isContinue) {
                            sendRealNameInfo();
                        } else {
                            setButtonEnable(true);
                        }
                    }
                });
        dialog.show();
    }

    private void applySkin() {
        // Both input fields share the INPUT style; submit gets the long button style.
        Skin.apply(mContext, new Skin.Styleable[]{
                new Skin.Styleable(mContentView, Skin.Style.DIALOG_B),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_A),
                new Skin.Styleable(mContentTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mNameEt, Skin.Style.INPUT),
                new Skin.Styleable(mIdCardNoEt, Skin.Style.INPUT),
                new Skin.Styleable(mSubmitBtn, Skin.Style.BUTTON_LONG),
                new Skin.Styleable(mIvBack, Skin.Style.ICON_BACK)});
    }

    @Override
    public void setRealNameUrl(String realNameUrl) {
    }

    @Override
    public void setOnRealNameListener(RealNameAuthWebDialog.OnRealNameListener listener) {
        // Must be called before showDialog.
        this.listener = listener;
    }

    @Override
    public void showDialog() {
        // Only starts the content request; the dialog appears from that request's success
        // callback.
        requestRealNameContent();
    }

    @Override
    public boolean isShowing() {
        // Forwards to Dialog's own showing state to satisfy the interface.
        return super.isShowing();
    }

    /**
     * Empty body, so the back key does nothing while this dialog has focus.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The lifecycle hooks from the interface take no action in this dialog.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

}
