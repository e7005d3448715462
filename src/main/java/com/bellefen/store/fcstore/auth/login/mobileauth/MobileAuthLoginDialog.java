/*
 * Shows the login dialog that takes a phone number and an SMS code, and it cannot be cancelled by
 * back press or outside touch. onCreate inflates one of two layouts depending on whether a
 * LoginEntryInterface was supplied, wires the area code picker, the code button and submit, and
 * then applies skin styles. Tapping the code button hands the number, the area code and codeTimer
 * to MobileAuthUtils. The timer reports back through SafeHandler, which disables the button with a
 * countdown and re-enables it when the timer closes. Submit calls MobileAuthUtils.startLogin only
 * once the inherited agreement flag is set.
 */
package com.bellefen.store.fcstore.auth.login.mobileauth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.utils.DeviceUtil;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.store.common.interfaces.LoginEntryInterface;
import com.bellefen.store.common.utils.FCStoreTimerManager;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.store.fcstore.auth.login.MobileAuthManager;
import com.bellefen.store.fcstore.auth.login.account.utils.AreaCodeUtils;
import com.bellefen.store.fcstore.auth.login.mobile.ui.MobileAreaCodeWindow;

import java.lang.ref.WeakReference;
import java.util.List;

public class MobileAuthLoginDialog extends MobileAuthLoginEntryDialog implements View.OnClickListener {

    /**
     * Countdown length shown on the code button; each tick message's arg1 is subtracted from it to
     * get the number displayed.
     */
    private static final int CODE_PERIOD = 60;

    private ViewGroup dialogLayout;
    private ImageView titleIcon;
    private TextView titleText;
    private TextView mobileAuthBtn;

    private ViewGroup mobileInputLayout;
    private EditText mobileInput;
    private View areaCodeLayout;
    private ImageView areaCodeIcon;
    private TextView areaCodeText;
    private List<String> areaCodeData;
    private EditText codeInput;
    private TextView codeButton;
    private TextView submitButton;

    private MobileAreaCodeWindow areaCodeWindow;
    private FCStoreTimerManager codeTimer;

    /**
     * Without a login entry, mLoginEntry stays null and initView picks the plain dialog layout
     * rather than the entry layout.
     */
    public MobileAuthLoginDialog(Context context) {
        super(context, null, "mobileAuth");
    }

    public MobileAuthLoginDialog(Context context, LoginEntryInterface loginEntry) {
        super(context, loginEntry, "mobileAuth");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags are cleared so the dialog leaves only through its own buttons; initView must
        // run before applySkin because the styles reference the views it looks up.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
        applySkin();
    }

    private void initView() {
        String dialogLayout = mLoginEntry == null ?
                "bellefen_store_auth_mobile_auth_login_dialog" : "bellefen_store_auth_mobile_auth_login_entry_dialog";
        setContentView(R.getLayout(dialogLayout), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.dialogLayout = findViewById(R.getId("dialog_layout"));
        this.titleIcon = findViewById(R.getId("title_icon"));
        this.titleText = findViewById(R.getId("title_text"));
        mobileAuthBtn = findViewById(R.getId("mobile_auth_button"));
        titleIcon.setImageResource(R.getDrawableId("bellefen_store_auth_icon_login_mobileauth"));

        // When the quick-login SDK reported an init error, the one-tap button keeps the layout's
        // own visibility and gets no click listener, so clicks on it never reach onClick.
        if (!MobileAuthManager.getInstance().isAliQuickSDKInitError()) {
            mobileAuthBtn.setVisibility(View.VISIBLE);
            mobileAuthBtn.setOnClickListener(this);
        }
        initEntryView(this.dialogLayout);
        setMobileCodeLayout();

        submitButton = findViewById(R.getId("submit_button"));
        submitButton.setOnClickListener(this);
    }

    private void setMobileCodeLayout() {
        mobileInputLayout = (ViewGroup) findViewById(R.getId("mobile_input_layout"));
        mobileInput = findViewById(R.getId("mobile_input"));
        areaCodeData = AreaCodeUtils.getAreaCodeList();
        areaCodeIcon = (ImageView) findViewById(R.getId("area_code_icon"));
        areaCodeText = findViewById(R.getId("area_code_text"));
        // The first area code in the list is the default, and an empty list would throw here, so
        // getAreaCodeList must return at least one entry.
        areaCodeText.setText(areaCodeData.get(0));
        areaCodeLayout = findViewById(R.getId("area_code_layout"));
        // A single code of three characters or fewer fits a narrower box, so the layout is shrunk
        // to 56dp; a code of four or more characters keeps the layout's width.
        if (areaCodeData.size() == 1 && areaCodeData.get(0).length() < 4) {
            ViewGroup.LayoutParams layoutParams = areaCodeLayout.getLayoutParams();
            layoutParams.width = DeviceUtil.dip2px(mContext, 56.0F);
            areaCodeLayout.setLayoutParams(layoutParams);
        }
        // With only one code there is nothing to choose, so areaCodeLayout gets no click listener
        // and the picker never opens.
        if (areaCodeData.size() > 1) {
            areaCodeLayout.setOnClickListener(this);
        }
        codeInput = findViewById(R.getId("code_input"));
        codeButton = findViewById(R.getId("code_button"));
        // The handler holds the dialog weakly and delivers on the main looper, so timer messages
        // update codeButton on the UI thread without keeping a dismissed dialog alive.
        SafeHandler safeHandler = new SafeHandler(this);
        // Created once per onCreate and passed to every code request; its messages arrive in
        // SafeHandler.handleMessage.
        codeTimer = new FCStoreTimerManager(safeHandler, 0, 1000, CODE_PERIOD);
        codeButton.setOnClickListener(this);
    }

    @Override
    public void setLoginAccount(String account) {
        if (mobileInput != null) {
            mobileInput.setText(account);
        }
    }

    private void applySkin() {
        if (!Skin.available(mContext)) {
            return;
        }
        applyEntrySkin();
        Skin.Styleable[] ss = {
                new Skin.Styleable(dialogLayout, Skin.Style.DIALOG_B),
                new Skin.Styleable(titleIcon, Skin.Style.ICON_MOBILE_LOGIN),
                new Skin.Styleable(titleText, Skin.Style.TITLE_B1),
                new Skin.Styleable(mobileInputLayout, Skin.Style.INPUT),
                new Skin.Styleable(areaCodeText, Skin.Style.INPUT),
                new Skin.Styleable(mobileInput, Skin.Style.INPUT_INNER),
                new Skin.Styleable(codeInput, Skin.Style.INPUT),
                new Skin.Styleable(codeButton, Skin.Style.BUTTON_SHORT),
                new Skin.Styleable(mobileAuthBtn, Skin.Style.BUTTON_SHORT),
                new Skin.Styleable(submitButton, Skin.Style.BUTTON_LONG)
        };
        Skin.apply(mContext, ss);
    }

    @Override
    public void onClick(View view) {
        // The base class sees the click first so its own views keep working; the id checks below
        // then react only to this dialog's views.
        super.onClick(view);
        int id = view.getId();
        if (id == submitButton.getId()) {
            onSubmitClicked();
        } else if (id == codeButton.getId()) {
            // The raw input text and the displayed area code are passed unchecked; validation and
            // the request happen in MobileAuthUtils, which also receives codeTimer.
            MobileAuthUtils.getInstance(mContext).getVerifyCode(mobileInput.getText().toString(),
                    areaCodeText.getText().toString(), "mobileAuth", codeTimer);
        } else if (id == areaCodeLayout.getId()) {
            onAreaCodeClicked();
        } else if (id == mobileAuthBtn.getId() && getBackButton() != null) {
            getBackButton().performClick();
        }
    }

    private void onSubmitClicked() {
        // mAgreementChecked is inherited state; while it is false no request is made and only a
        // warning toast appears.
        if (mAgreementChecked) {
            MobileAuthUtils.getInstance(mContext).startLogin(
                    mobileInput.getText().toString(),
                    codeInput.getText().toString(),
                    "mobileAuth",
                    new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog();
                        }
                    });
        } else {
            ToastUtils.showShortToast(
                    mContext,
                    R.getString("bellefen_store_auth_agreement_confirm_warning"));
        }
    }

    /**
     * Toggles the picker: a tap while it is open closes it, and otherwise a fresh window is built.
     * The arrow icon points up while the picker is open, and down after it closes or after a
     * selection.
     */
    private void onAreaCodeClicked() {
        if (areaCodeWindow != null && areaCodeWindow.isShowing()) {
            areaCodeWindow.dismiss();
            // Dropping the reference makes the next tap create a new window instead of reshowing
            // this one.
            areaCodeWindow = null;
            areaCodeIcon.setImageResource(R.getDrawableId("bellefen_store_icon_down"));
            return;
        }
        areaCodeWindow = new MobileAreaCodeWindow(mContext, areaCodeData, new MobileAreaCodeWindow.OnSelectListener() {
            @Override
            public void onSelect(String content) {
                // Only the displayed text changes, and the code request later reads areaCodeText,
                // so this is how a selection takes effect.
                areaCodeText.setText(content);
                areaCodeIcon.setImageResource(R.getDrawableId("bellefen_store_icon_down"));
            }
        });
        areaCodeIcon.setImageResource(R.getDrawableId("bellefen_store_icon_up"));
        areaCodeWindow.show(areaCodeLayout);
    }

    // 避免handler造成不必要的内存泄漏
    public static class SafeHandler extends Handler {
        /**
         * Weak so that messages still queued after the dialog is gone find null and are dropped
         * instead of touching its views.
         */
        private final WeakReference<MobileAuthLoginDialog> dialogRef;

        public SafeHandler(MobileAuthLoginDialog dialog) {
            super(Looper.getMainLooper());
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            MobileAuthLoginDialog dialog = dialogRef.get();
            if (dialog == null) {
                return;
            }
            switch (msg.what) {
                // Tick message: arg1 is subtracted from CODE_PERIOD, so an arg1 of 15 shows 45 on
                // the disabled button.
                case 0:
                    int timerId = msg.arg1;
                    StoreLog.d("Timer in processing. timerId: " + timerId);
                    if (dialog.codeButton != null) {
                        dialog.codeButton.setEnabled(false);
                        String str = dialog.R.getString("bellefen_store_auth_mobile_text_verification_resend", CODE_PERIOD - timerId);
                        StoreLog.d("Timer in processing. str: " + str);
                        dialog.codeButton.setText(str);
                    }
                    break;
                // Close message: re-enables the button and restores the send-code text so a new
                // code can be requested; any other what value is ignored.
                case 1:
                    StoreLog.d("Timer closed.");
                    if (dialog.codeButton != null) {
                        dialog.codeButton.setEnabled(true);
                        String str = dialog.R.getString("bellefen_store_common_text_send_code");
                        dialog.codeButton.setText(str);
                    }
                    break;
            }
        }
    }
}
