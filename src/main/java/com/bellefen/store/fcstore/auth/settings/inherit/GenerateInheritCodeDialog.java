/*
 * Shows an inherit code and its password with a live countdown of the remaining lifetime, lets the
 * user copy both, and can request a regenerated pair. The constructor stores the values. onCreate
 * builds the views, fills in the text and starts the countdown, then applies skin styles. One
 * CountDownTimer in mTimer is shared by the first display, regeneration and dismiss:
 * setInheritPeriod cancels any earlier timer before starting a new one, and dismiss cancels it and
 * clears it. Regeneration calls getInheritCode with reset true and, on success, updates the
 * fields, the text and the countdown in place.
 */
package com.bellefen.store.fcstore.auth.settings.inherit;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.fcsdk.sdk.common.widgets.FCStyle;

public class GenerateInheritCodeDialog extends Dialog implements View.OnClickListener {
    private FCResources R;

    private String inheritCode;
    private String inheritPass;
    /**
     * Remaining lifetime in seconds as received; replaced after each successful regeneration.
     */
    private long inheritPeriod;
    /**
     * At most one timer is live: setInheritPeriod replaces it and dismiss clears it.
     */
    private CountDownTimer mTimer;

    private ViewGroup rootLayout;
    private TextView titleView;
    private TextView contentView;
    private ImageView closeView;
    private TextView buttonView;
    private TextView inheritCodeView;
    private ImageView copyCodeView;
    private TextView inheritPeriodView;

    /**
     * inheritPeriod is in seconds, as delivered by GetInheritCodeCallback.onSuccess.
     */
    public GenerateInheritCodeDialog(Context context, String inheritCode, String inheritPass, long inheritPeriod) {
        this(context, FCResources.getInstance(context).getStyleId("FCBaseTransparentDialog"));

        R = FCResources.getInstance(context);
        this.inheritCode = inheritCode;
        this.inheritPass = inheritPass;
        this.inheritPeriod = inheritPeriod;
    }

    public GenerateInheritCodeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    // 样式
    private void applySkin() {
        Skin.apply(getContext(), new Skin.Styleable[]{
                new Skin.Styleable(rootLayout, Skin.Style.DIALOG_B),
                new Skin.Styleable(titleView, Skin.Style.TITLE_A),
                new Skin.Styleable(contentView, Skin.Style.CONTENT_C1),
                new Skin.Styleable(buttonView, Skin.Style.BUTTON_SECONDARY),
                new Skin.Styleable(inheritCodeView, Skin.Style.CONTENT_C1),
                new Skin.Styleable(inheritPeriodView, Skin.Style.CONTENT_C1),
                new Skin.Styleable(closeView, Skin.Style.ICON_CLOSE),
                new Skin.Styleable(copyCodeView, Skin.Style.ICON_COPY)
        });
    }

    private void copyInheritCode() {
        // copy to clipboard
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip joins code and password with two spaces, so "ABC" and "123" give "ABC  123";
        // the clip label is null.
        ClipData clip = ClipData.newPlainText(null, inheritCode + "  " + inheritPass);
        clipboard.setPrimaryClip(clip);

        // toast
        ToastUtils.showShortToast(getContext(),
                R.getString("bellefen_store_account_inherit_copy_code_tips"));
    }

    private void initView() {
        setContentView(R.getLayout("bellefen_store_settings_generate_inherit_code_dialog"), FCStyle.DialogStyle.B.getLayoutParams(getContext()));

        rootLayout = (ViewGroup) findViewById(R.getId("content_layout"));
        titleView = (TextView) findViewById(R.getId("title"));
        contentView = (TextView) findViewById(R.getId("content"));
        // Lets the content text scroll inside its own view when it is longer than the space it
        // has.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        closeView = (ImageView) findViewById(R.getId("close_button"));
        closeView.setOnClickListener(this);
        buttonView = (TextView) findViewById(R.getId("button"));
        buttonView.setOnClickListener(this);
        copyCodeView = (ImageView) findViewById(R.getId("inherit_code_copy_icon"));
        copyCodeView.setOnClickListener(this);
        inheritCodeView = (TextView) findViewById(R.getId("inherit_code_text"));
        // Code and password are formatted into one string resource that takes two arguments.
        inheritCodeView.setText(R.getString("bellefen_store_account_inherit_code_text", inheritCode, inheritPass));
        inheritPeriodView = (TextView) findViewById(R.getId("inherit_period_text"));
        // Must come after inheritPeriodView is found, because setInheritPeriodText writes to it
        // straight away.
        setInheritPeriod(inheritPeriod);
    }

    private void setInheritPeriod(long period) {
        // Sets the text right away, so the full period is shown before the timer's first tick.
        setInheritPeriodText(period);
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Converts seconds to milliseconds with a one-second interval, so 90 becomes 90000 ms. A
        // period of 0 finishes at once.
        mTimer = new CountDownTimer(period * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the partial second, so the shown value rounds down.
                setInheritPeriodText(millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                // Ensures the display ends at exactly zero, whatever the last tick showed.
                setInheritPeriodText(0);
            }
        };
        mTimer.start();
    }

    private void setInheritPeriodText(long seconds) {
        // Splits the value by successive division and remainder: 90061 seconds becomes 1 day, 1
        // hour, 1 minute and 1 second.
        long day = seconds / (24*60*60);
        seconds = seconds % (24*60*60);
        long hour = seconds / (60*60);
        seconds = seconds % (60*60);
        long min = seconds / 60;
        seconds = seconds % 60;
        inheritPeriodView.setText(R.getString("bellefen_store_account_inherit_period_text", day, hour, min, seconds));
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Cancelling here stops further ticks from writing to the view of a closed dialog; setting
        // the field to null lets a later setInheritPeriod skip the cancel.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    // 按钮点击
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == closeView.getId()) {
            dismiss();
        } else if (vid == copyCodeView.getId()) { // 复制凭证
            copyInheritCode();
        } else if (vid== buttonView.getId()) { // 重新生成帐号凭证
            // Sends reset true to get a new pair; this dialog stays open and is updated in place.
            AccountInheritUtils.getInheritCode(getContext(), true, new AccountInheritUtils.GetInheritCodeCallback() {
                @Override
                public void onSuccess(String inheritCode, String inheritPass, long inheritPeriod) {
                    // The fields are updated before the text and timer, so a later copy uses the
                    // new pair.
                    GenerateInheritCodeDialog.this.inheritCode = inheritCode;
                    GenerateInheritCodeDialog.this.inheritPass = inheritPass;
                    GenerateInheritCodeDialog.this.inheritPeriod = inheritPeriod;
                    inheritCodeView.setText(R.getString("bellefen_store_account_inherit_code_text", GenerateInheritCodeDialog.this.inheritCode, GenerateInheritCodeDialog.this.inheritPass));
                    setInheritPeriod(GenerateInheritCodeDialog.this.inheritPeriod);
                }

                @Override
                public void onFailure(int code, String msg) {
                    // On any failure the current code, password and countdown stay as they were;
                    // only this regenerate path treats 405 separately.
                    if (code ==403 ) {
                        AccountInheritMessageDialog dialog= new AccountInheritMessageDialog(getContext(),R.getString("bellefen_store_account_inherit_login_across_devices"),R.getString("bellefen_store_account_inherit_login_across_devices_tips"),R.getString("fcsdk_common_text_ok"));
                        dialog.show();
                    } else if (code == 405) { // 重新生成受时间限制
                        ToastUtils.showShortToast(getContext(),R.getString("bellefen_store_account_inherit_reset_code_time_limit"));
                    } else {
                        ToastUtils.showShortToast(getContext(),R.getString("bellefen_store_account_inherit_reset_code_failed"));
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the dialog do not close it, so it stays open until the close button is
        // pressed.
        setCanceledOnTouchOutside(false);
        initView();
        applySkin();
    }
}
