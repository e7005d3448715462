/*
 * Shows the phone-number login dialog, which has an area code picker, a phone field, a
 * verification code field with a resend countdown button, and a submit button. onCreate builds the
 * views and then applies skin styles, and show sets the window type just before the dialog
 * appears. Requesting a code goes through MobileUtils.getVerifyCode, which starts and stops
 * codeTimer; the timer's messages reach the main-thread handler that updates the code button text.
 * Submitting passes the typed phone and code to MobileUtils.startLogin only when the agreement is
 * checked. Clicks from the base dialog's views are forwarded to super.onClick before this class
 * matches its own view ids.
 */
package com.obtarel.store.dstore.auth.login.mobile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.utils.DeviceUtil;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.common.utils.DenaStoreTimerManager;
import com.obtarel.store.common.utils.StoreLog;
import com.obtarel.store.dstore.auth.login.LoginEntryDialog;
import com.obtarel.store.dstore.auth.login.LoginEntryInterface;
import com.obtarel.store.dstore.auth.login.account.utils.AreaCodeUtils;
import com.obtarel.store.dstore.auth.login.mobile.ui.MobileAreaCodeWindow;

import java.util.List;

public class MobileLoginDialog extends LoginEntryDialog implements View.OnClickListener {

    private ViewGroup dialogLayout;

    private ImageView titleIcon;
    private TextView titleText;

    private ViewGroup mobileInputLayout;
    private ImageView areaCodeIcon;
    private TextView areaCodeText;
    private EditText mobileInput;
    private TextView codeButton;
    private EditText codeInput;

    private TextView submitButton;

    private View areaCodeLayout;

    /**
     * Null until the picker is first opened, and set back to null when it is closed through a
     * second click on the area code.
     */
    private MobileAreaCodeWindow areaCodeWindow;

    // 验证码倒计时相关定义
    private static final int CODE_PERIOD = 60;

    /**
     * Built in setMobileCodeLayout and shared with MobileUtils, which starts it before requesting
     * a code and closes it on every failure path.
     */
    private DenaStoreTimerManager codeTimer;

    /**
     * Must hold at least one entry, because its first element is shown as the default area code
     * without a size check.
     */
    private List<String> areaCodeData;

    public MobileLoginDialog(Context context) {
        super(context);
    }

    public MobileLoginDialog(Context context, LoginEntryInterface dialogInterface) {
        super(context, dialogInterface, "mobile");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog can't be dismissed with back or an outside touch, so it closes only through
        // code paths in this class or its base dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Views must exist before applySkin runs, since the skin array takes the fields that
        // initView assigns.
        initView();
        applySkin();
    }

    @Override
    public void show() {
        // The window type must be set before super.show, because that call attaches the window.
        setWindowType();
        super.show();
    }

    private void setWindowType() {
        Window window = this.getWindow();
        if (window != null) {
            // Picks one of two window types depending on whether CommonCapabilities reports a
            // rating view as showing.
            if (CommonCapabilities.getInstance().isRatingShowing()) {
                window.setType(1999);
            } else {
                window.setType(2);
            }
        }
    }

    private void initView() {

        // A null mLoginEntry selects the standalone layout, and any other value selects the entry
        // layout. Both must contain every id looked up below, because the results are used without
        // null checks.
        int layoutId = mLoginEntry == null
                ? R.getLayoutId("dena_store_auth_mobile_login_dialog")
                : R.getLayoutId("dena_store_auth_mobile_login_entry_dialog");

        setContentView(layoutId);
        dialogLayout = (ViewGroup) findViewById(R.getId("dialog_layout"));
        titleIcon = (ImageView) findViewById(R.getId("title_icon"));
        titleText = (TextView) findViewById(R.getId("title_text"));

        // Lets the base dialog wire its shared views inside dialogLayout before the
        // mobile-specific views are set up.
        initEntryView(dialogLayout);

        setMobileCodeLayout();

        submitButton = (TextView) findViewById(R.getId("submit_button"));
        submitButton.setOnClickListener(this);

    }

    private void setMobileCodeLayout() {
        mobileInputLayout = (ViewGroup) findViewById(R.getId("mobile_input_layout"));

        mobileInput = (EditText) findViewById(R.getId("mobile_input"));

        areaCodeData = AreaCodeUtils.getAreaCodeList(mContext);

        areaCodeIcon = (ImageView) findViewById(R.getId("area_code_icon"));
        areaCodeText = (TextView) findViewById(R.getId("area_code_text"));
        // The first area code is the default; an empty list would throw here.
        areaCodeText.setText(areaCodeData.get(0));

        areaCodeLayout = findViewById(R.getId("area_code_layout"));
        // A lone short code such as "+86" (3 characters) narrows the area code box to 56 dp;
        // longer codes or multiple codes keep the layout width.
        if (areaCodeData.size() == 1 && areaCodeData.get(0).length() < 4) {
            ViewGroup.LayoutParams params = areaCodeLayout.getLayoutParams();
            params.width = DeviceUtil.dip2px(mContext, 56);
            areaCodeLayout.setLayoutParams(params);
        }

        // The picker opens only when there is a choice, so with a single code the area code box
        // ignores clicks.
        if (areaCodeData.size() > 1) {
            areaCodeLayout.setOnClickListener(this);
        }

        codeInput = (EditText) findViewById(R.getId("code_input"));
        codeButton = (TextView) findViewById(R.getId("code_button"));

        // 0: 计时中, 1: 计时结束
        Handler timerHanler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        int timerId = msg.arg1;
                        StoreLog.d("Timer in processing. timerId: " + timerId);
                        if (codeButton != null) {
                            codeButton.setEnabled(false);
                            // Counts down from CODE_PERIOD: arg1 = 15 gives 60 - 15 = 45 in the
                            // resend text.
                            int remainTime = CODE_PERIOD - timerId;
                            String str = R.getString("dena_store_tw_auth_mobile_text_verification_resend", remainTime);
                            StoreLog.d("Timer in processing. str: " + str);
                            codeButton.setText(str);
                        }
                        break;
                    }
                    case 1: {
                        StoreLog.d("Timer closed.");
                        if (codeButton != null) {
                            // Re-enables the button so another code can be requested; closeTimer
                            // in MobileUtils is expected to lead here when a request fails.
                            codeButton.setEnabled(true);
                            String str = R.getString("dena_store_tw_auth_mobile_text_verification_obtain");
                            codeButton.setText(str);
                        }
                        break;
                    }
                }
            }
        };
        codeTimer = new DenaStoreTimerManager(timerHanler, 0, 1000, CODE_PERIOD);

        codeButton.setOnClickListener(this);
    }

    private void onAreaCodeClicked() {

        // Acts as a toggle: a second click while the picker is showing closes it, and otherwise a
        // new window is built each time. After a selection the old window is no longer showing, so
        // the next click opens a fresh one.
        if (areaCodeWindow != null && areaCodeWindow.isShowing()) {
            areaCodeWindow.dismiss();
            areaCodeWindow = null;
            areaCodeIcon.setImageResource(R.getDrawableId("dena_store_icon_down"));
        } else {
            areaCodeWindow = new MobileAreaCodeWindow(mContext, areaCodeData, new MobileAreaCodeWindow.OnSelectListener() {
                @Override
                public void onSelect(String text) {
                    // Writes the chosen code into areaCodeText, which getVerifyCode later reads as
                    // the area code.
                    areaCodeText.setText(text);
                    areaCodeIcon.setImageResource(R.getDrawableId("dena_store_icon_down"));
                }
            });

            areaCodeIcon.setImageResource(R.getDrawableId("dena_store_icon_up"));
            areaCodeWindow.show(areaCodeLayout);
        }
    }

    private void onSubmitClicked() {
        // mAgreementChecked comes from the base dialog. The progress dialog is shown through the
        // Runnable only after MobileUtils has accepted the phone and code, so failed validation
        // shows a toast instead of a spinner.
        if (mAgreementChecked) {
            MobileUtils.getInstance(mContext).startLogin(
                    mobileInput.getText().toString(), codeInput.getText().toString(), new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog();
                        }
                    }
            );
        } else {
            ToastUtils.showShortToast(mContext, R.getString("dena_store_auth_agreement_confirm_warning"));
        }
    }

    @Override
    public void setLoginAccount(String account) {
        // Null before onCreate has built the views, in which case the account is dropped.
        if (mobileInput != null) {
            mobileInput.setText(account);
        }
    }

    private void applySkin() {

        // With skinning unavailable, the base entry skin is skipped as well.
        if (!Skin.available(mContext)) {
            return;
        }
        applyEntrySkin();

        // Pairs each view with the skin style it receives; views left out keep their layout
        // styling.
        Skin.Styleable[] mStyleable = {
                new Skin.Styleable(dialogLayout, Skin.Style.DIALOG_B),

                new Skin.Styleable(titleIcon, Skin.Style.ICON_MOBILE_LOGIN),
                new Skin.Styleable(titleText, Skin.Style.TITLE_B1),

                new Skin.Styleable(mobileInputLayout, Skin.Style.INPUT),
                new Skin.Styleable(areaCodeText, Skin.Style.INPUT),
                new Skin.Styleable(mobileInput, Skin.Style.INPUT_INNER),
                new Skin.Styleable(codeInput, Skin.Style.INPUT),
                new Skin.Styleable(codeButton, Skin.Style.BUTTON_SHORT),

                new Skin.Styleable(submitButton, Skin.Style.BUTTON_LONG),

        };

        Skin.apply(mContext, mStyleable);
    }

    @Override
    public void onClick(View v) {
        // Runs first so clicks on the base dialog's own views are handled there; the id checks
        // below then match only this dialog's views.
        super.onClick(v);

        final int id = v.getId();

        if (id == submitButton.getId()) {
            onSubmitClicked();
        } else if (id == codeButton.getId()) {
            // Sends the raw phone text, the displayed area code and the shared timer; MobileUtils
            // does the validation and runs the countdown.
            MobileUtils.getInstance(mContext).getVerifyCode(mobileInput.getText().toString(), areaCodeText.getText().toString(), codeTimer);
        } else if (id == areaCodeLayout.getId()) {
            onAreaCodeClicked();
        }
    }
}
