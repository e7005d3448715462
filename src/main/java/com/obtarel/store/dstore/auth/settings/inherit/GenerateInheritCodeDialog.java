/*
 * Shows the transfer code and its password, a countdown of the time left, a copy icon, and a
 * button that asks for a new code. A CountDownTimer drives the countdown once a second.
 * setInheritPeriod replaces any timer that is already running, so only one timer ever updates the
 * text. The regenerate button calls the shared helper with reset set to true; on success it
 * updates the stored fields, the shown text and the timer in place without reopening the dialog.
 * dismiss stops the timer so it no longer writes to the closed dialog.
 */
package com.obtarel.store.dstore.auth.settings.inherit;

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

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;

public class GenerateInheritCodeDialog extends Dialog implements View.OnClickListener {
    private ViewGroup rootLayout;
    private TextView titleView;
    private TextView contentView;
    private TextView buttonView;
    private ImageView closeView;
    private TextView inheritCodeView;
    private ImageView copyCodeView;
    private TextView inheritPeriodView;
    /**
     * Null until initView starts the first countdown, and null again after dismiss.
     */
    private CountDownTimer mTimer;

    private String inheritCode;
    private String inheritPass;
    /**
     * Seconds left as given by the server; multiplied by 1000 when the timer is built.
     */
    private long inheritPeriod;

    private LCXResources R;

    public GenerateInheritCodeDialog(Context context, String code, String pass, long remain) {
        this(context, LCXResources.getInstance(context).getStyleId("LCMBaseTransparentDialog"));
        R = LCXResources.getInstance(context);
        inheritCode = code;
        inheritPass = pass;
        inheritPeriod = remain;
    }

    public GenerateInheritCodeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        initView();
        applySkin();
    }

    private void initView() {
        setContentView(R.getLayoutId("dena_store_tw_settings_generate_inherit_code_dialog"));
        rootLayout = (ViewGroup) findViewById(R.getId("content_layout"));
        titleView = (TextView) findViewById(R.getId("title"));
        contentView = (TextView) findViewById(R.getId("content"));
        // Lets long body text scroll inside its own view.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        closeView = (ImageView) findViewById(R.getId("close_button"));
        closeView.setOnClickListener(this);
        buttonView = (TextView) findViewById(R.getId("button"));
        buttonView.setOnClickListener(this);
        copyCodeView = (ImageView) findViewById(R.getId("inherit_code_copy_icon"));
        copyCodeView.setOnClickListener(this);
        inheritCodeView = (TextView) findViewById(R.getId("inherit_code_text"));
        // The string resource is formatted with the code and the password as its two arguments.
        inheritCodeView.setText(R.getString("dena_store_tw_account_inherit_code_text", inheritCode, inheritPass));

        inheritPeriodView = (TextView) findViewById(R.getId("inherit_period_text"));
        setInheritPeriod(inheritPeriod);
    }

    private void setInheritPeriod(long period) {
        setInheritPeriodText(period);

        // Cancelling first keeps an old timer from overwriting the text after a regenerate.
        if (mTimer != null) {
            mTimer.cancel();
        }

        // Total time is in milliseconds with a one-second tick; 3600 seconds becomes 3,600,000 ms.
        mTimer = new CountDownTimer(period * 1000L, 1000) {
            @Override
            public void onTick(long remain) {
                // onTick receives the milliseconds left, and integer division rounds down to whole
                // seconds, so 59,999 ms shows as 59.
                setInheritPeriodText((remain /1000L));
            }

            @Override
            public void onFinish() {
                // The last tick can land above zero, so the finish handler writes zero explicitly.
                setInheritPeriodText(0l);
            }
        };
        mTimer.start();
    }

    private void applySkin() {
        Skin.apply(getContext(), new Skin.Styleable[]{
                new Skin.Styleable(rootLayout, Skin.Style.DIALOG_B),
                new Skin.Styleable(titleView, Skin.Style.TITLE_A),
                new Skin.Styleable(contentView, Skin.Style.CONTENT_C1),
                new Skin.Styleable(buttonView, Skin.Style.BUTTON_SECONDARY),
                new Skin.Styleable(inheritCodeView, Skin.Style.CONTENT_C1),
                new Skin.Styleable(inheritPeriodView, Skin.Style.CONTENT_C1),
                new Skin.Styleable(closeView, Skin.Style.ICON_CLOSE),
                new Skin.Styleable(copyCodeView, Skin.Style.ICON_COPY)});
    }

    private void copyInheritCode() {
        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Two spaces separate the code and the password in the copied text.
        String text = inheritCode + "  " + inheritPass;
        // The clip carries no label, only the plain text.
        ClipData data = ClipData.newPlainText(null, text);
        cmb.setPrimaryClip(data);
        ToastUtils.showShortToast(getContext(), R.getString("dena_store_tw_account_inherit_copy_code_tips"));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == closeView.getId()) {
            dismiss();
        } else if(id == copyCodeView.getId()) {
            copyInheritCode();
        } else if(id == buttonView.getId()) {
            // True asks for a fresh code. The dialog stays open whatever the outcome.
            AccountInheritUtils.getInheritCode(getContext(), true, new AccountInheritUtils.GetInheritCodeCallback() {
                @Override
                public void onSuccess(String code, String pass, long remain) {
                    inheritCode = code;
                    inheritPass = pass;
                    inheritPeriod = remain;
                    inheritCodeView.setText(R.getString("dena_store_tw_account_inherit_code_text", inheritCode, inheritPass));
                    setInheritPeriod(inheritPeriod);
                }

                @Override
                public void onFailure(int code, String message) {
                    // 403 shows the cross-device message dialog and 405 shows a toast about the
                    // reset time limit. Anything else, including -1 and -2, shows a generic
                    // reset-failure toast.
                    if (code == 403) {
                        AccountInheritMessageDialog dialog = new AccountInheritMessageDialog(getContext(),
                                R.getString("dena_store_tw_account_inherit_login_across_devices"),
                                R.getString("dena_store_tw_account_inherit_login_across_devices_tips"),
                                R.getString("dena_store_tw_account_inherit_login_across_devices_ok"));
                        dialog.show();
                    } else if (code == 405) {
                        ToastUtils.showShortToast(getContext(), R.getString("dena_store_tw_account_inherit_reset_code_time_limit"));
                    } else {
                        ToastUtils.showShortToast(getContext(), R.getString("dena_store_tw_account_inherit_reset_code_failed"));
                    }
                }
            });
        }
    }

    /**
     * The argument is a count of seconds, split into days, hours, minutes and seconds. For
     * example, 90061 gives 1 day, 1 hour, 1 minute and 1 second: 90061 / 86400 = 1, 3661 / 3600 =
     * 1, 61 / 60 = 1 and 90061 % 60 = 1.
     */
    private void setInheritPeriodText(long ms) {
        long day = ms / (3600 * 24l);
        long hour = ms % (3600 * 24l) / 3600l;
        long minute = ms % (3600l) / 60l;
        long second = ms % (60l);
        String text = R.getString("dena_store_tw_account_inherit_period_text", day, hour, minute, second);
        inheritPeriodView.setText(text);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // The null check covers a dismiss that runs before any timer exists. Clearing the field
        // lets a later setInheritPeriod start fresh.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
