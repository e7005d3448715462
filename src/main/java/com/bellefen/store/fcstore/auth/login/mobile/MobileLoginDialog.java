/*
 * Shows the phone-number login dialog: a mobile number field with an area-code picker, a
 * verification-code field with a send button, and a submit button. initView builds the views from
 * one of two layouts. setMobileCodeLayout wires the area codes and a countdown timer whose
 * main-thread handler drives the send button's text, and applySkin styles the views once they
 * exist. Clicks on send and submit pass the raw field texts to the MobileUtils singleton, which
 * starts and closes the shared timer and hands the credential onward. Back presses and touches
 * outside do not cancel the dialog.
 */
package com.bellefen.store.fcstore.auth.login.mobile;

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
import com.bellefen.store.fcstore.auth.login.LoginEntryDialog;
import com.bellefen.store.fcstore.auth.login.account.utils.AreaCodeUtils;
import com.bellefen.store.fcstore.auth.login.mobile.ui.MobileAreaCodeWindow;

import java.util.List;

public class MobileLoginDialog extends LoginEntryDialog implements View.OnClickListener {
    /**
     * Length of the resend countdown in timer ticks; the handler subtracts the elapsed tick count
     * from it to get the number shown on the button.
     */
    private static final int CODE_PERIOD = 60;

    private ImageView titleIcon;
    private TextView titleText, areaCodeText;
    private EditText mobileInput, codeInput;
    private ImageView areaCodeIcon;
    private TextView codeButton, submitButton;
    private ViewGroup dialogLayout, mobileInputLayout;
    private View areaCodeLayout;

    private List<String> areaCodeData;
    private FCStoreTimerManager codeTimer;
    private MobileAreaCodeWindow areaCodeWindow;


    public MobileLoginDialog(Context context) {
        super(context);
    }

    public MobileLoginDialog(Context context, LoginEntryInterface loginEntry) {
        super(context, loginEntry, "mobile");
    }

    /**
     * initView must run before applySkin, because applySkin styles the view fields that initView
     * and setMobileCodeLayout assign.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
        applySkin();
    }

    /**
     * Prefills the number field. Before onCreate has run, mobileInput is still null, so the value
     * is dropped rather than stored.
     */
    @Override
    public void setLoginAccount(String loginAccount) {
        if (mobileInput != null) {
            mobileInput.setText(loginAccount);
        }
    }

    private void initView() {
        // The layout depends on whether a login entry was supplied: a null mLoginEntry selects the
        // standalone dialog layout, otherwise the entry layout is used.
        String layoutName = mLoginEntry == null ?
                "bellefen_store_auth_mobile_login_dialog" : "bellefen_store_auth_mobile_login_entry_dialog";

        setContentView(R.getLayout(layoutName), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        dialogLayout = findViewById(R.getId("dialog_layout"));
        titleIcon = findViewById(R.getId("title_icon"));
        titleText = findViewById(R.getId("title_text"));

        // initEntryView receives the root layout first; setMobileCodeLayout then finds the mobile
        // fields inside the same content view.
        initEntryView(dialogLayout);
        setMobileCodeLayout();

        submitButton = findViewById(R.getId("submit_button"));
        submitButton.setOnClickListener(this);
    }

    private void applySkin() {
        // When no skin is available, styling is skipped entirely and the views keep the look from
        // the layout.
        if (!Skin.available(mContext))
            return;

        applyEntrySkin();

        Skin.apply(mContext,
                new Skin.Styleable(dialogLayout, Skin.Style.DIALOG_B),
                new Skin.Styleable(titleIcon, Skin.Style.ICON_MOBILE_LOGIN),
                new Skin.Styleable(titleText, Skin.Style.TITLE_B1),
                new Skin.Styleable(mobileInputLayout, Skin.Style.INPUT),
                new Skin.Styleable(areaCodeText, Skin.Style.INPUT),
                new Skin.Styleable(mobileInput, Skin.Style.INPUT_INNER),
                new Skin.Styleable(codeInput, Skin.Style.INPUT),
                new Skin.Styleable(codeButton, Skin.Style.BUTTON_SHORT),
                new Skin.Styleable(submitButton, Skin.Style.BUTTON_LONG)
        );
    }

    private void setMobileCodeLayout() {
        mobileInputLayout = findViewById(R.getId("mobile_input_layout"));

        mobileInput = findViewById(R.getId("mobile_input"));

        // This list drives the area-code UI: its first element becomes the initial code, and its
        // size decides whether the picker can open. An empty list makes the get(0) below throw
        // IndexOutOfBoundsException.
        areaCodeData = AreaCodeUtils.getAreaCodeList();

        areaCodeIcon = findViewById(R.getId("area_code_icon"));

        areaCodeText = findViewById(R.getId("area_code_text"));
        areaCodeText.setText(areaCodeData.get(0));
        areaCodeLayout = findViewById(R.getId("area_code_layout"));
        // Only a lone short code gets the fixed 56dp box. For example, a single three-character
        // code narrows the field, while a single four-character code, or any list of two or more,
        // keeps the layout's width.
        if (areaCodeData.size() == 1 && areaCodeData.get(0).length() < 4) {
            ViewGroup.LayoutParams layoutParams = areaCodeLayout.getLayoutParams();
            layoutParams.width = DeviceUtil.dip2px(mContext, 56);
            areaCodeLayout.setLayoutParams(layoutParams);
        }

        // With one code there is nothing to choose, so the area-code box gets no click listener
        // and onClick never sees its id.
        if (areaCodeData.size() > 1)
            areaCodeLayout.setOnClickListener(this);

        codeInput = findViewById(R.getId("code_input"));
        codeButton = findViewById(R.getId("code_button"));
        // what 0: timer tick (arg1 = elapsed ticks), what 1: timer closed
        Handler codeHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // arg1 counts elapsed ticks, so after 15 ticks the resend text is filled
                        // with 60 - 15 = 45.
                        int timerId = msg.arg1;
                        StoreLog.d("Timer in processing. timerId: " + timerId);
                        if (codeButton != null) {
                            // The button stays disabled on every tick, so a second request cannot
                            // be sent while the countdown runs.
                            codeButton.setEnabled(false);
                            String str = R.getString("bellefen_store_auth_mobile_text_verification_resend",
                                    CODE_PERIOD - timerId);
                            StoreLog.d("Timer in processing. str: " + str);
                            codeButton.setText(str);
                        }
                        break;
                    case 1:
                        StoreLog.d("Timer closed.");
                        // Closing re-enables the button and restores the send label. MobileUtils
                        // closes the timer after failed sends, so the user can retry at once.
                        if (codeButton != null) {
                            codeButton.setEnabled(true);
                            String send = R.getString("bellefen_store_common_text_send_code");
                            codeButton.setText(send);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // The timer is built once here, and the same instance goes to MobileUtils on every send
        // click, so its start and close calls act on this button through codeHandler.
        codeTimer = new FCStoreTimerManager(codeHandler, 0, 1000, CODE_PERIOD);
        codeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first. Ids are then compared with this dialog's own
        // views, and a click that matches none of them is handled by the base class alone.
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == submitButton.getId()) {
            onSubmitClicked();
        } else if (viewId == codeButton.getId()) {
            // Raw field texts are passed on; trimming, empty checks and parsing of the area code
            // happen in MobileUtils.
            MobileUtils.getInstance(mContext).getVerifyCode(
                    mobileInput.getText().toString(),
                    areaCodeText.getText().toString(),
                    codeTimer);
        } else if (viewId == areaCodeLayout.getId()) {
            onAreaCodeClicked();
        }

    }

    private void onSubmitClicked() {
        // Login proceeds only after the agreement is accepted; otherwise a toast warns and nothing
        // is sent.
        if (mAgreementChecked) {
            MobileUtils.getInstance(mContext).startLogin(
                    mobileInput.getText().toString(), codeInput.getText().toString(),
                    new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog();
                        }
                    }
            );
        } else {
            ToastUtils.showShortToast(mContext, R.getString("bellefen_store_auth_agreement_confirm_warning"));
        }
    }

    private void onAreaCodeClicked() {
        // A click on the box while the window is open acts as a toggle: it closes the window,
        // drops the reference and turns the arrow back down.
        if (areaCodeWindow != null && areaCodeWindow.isShowing()) {
            areaCodeWindow.dismiss();
            areaCodeWindow = null;
            areaCodeIcon.setImageResource(R.getDrawableId("bellefen_store_icon_down"));
            return;
        }

        // A new window is built on each open. The selected code is written straight into
        // areaCodeText, which the next send click reads.
        areaCodeWindow = new MobileAreaCodeWindow(mContext, areaCodeData, new MobileAreaCodeWindow.OnSelectListener() {
            @Override
            public void onSelect(String areaCode) {
                areaCodeText.setText(areaCode);
                areaCodeIcon.setImageResource(R.getDrawableId("bellefen_store_icon_down"));
            }
        });
        // The up arrow marks the open window; onSelect and the toggle branch above set it back
        // down.
        areaCodeIcon.setImageResource(R.getDrawableId("bellefen_store_icon_up"));
        areaCodeWindow.show(areaCodeLayout);
    }
}
