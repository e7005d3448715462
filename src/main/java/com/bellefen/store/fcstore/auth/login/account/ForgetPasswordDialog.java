/*
 * Runs a password-reset dialog where the user enters a phone number or email, requests a
 * verification code, then submits a new password with that code. Clicks go through onClick to
 * sendVerifyCode or submit. Both split the account text with ForgetPasswordUtils.getAccountInfo
 * into an area code and a bare phone-or-email string, then validate it by store region and by
 * whether the store type names OneStore. sendVerifyCode passes the shared mTimerManager on, and
 * its ticks drive the get-code button through the main-thread handler built in initTimer. submit
 * sends a signed request map to FCStoreTask.resetPassword behind a progress dialog, and dismiss
 * tears down both the progress dialog and the timer.
 */
package com.bellefen.store.fcstore.auth.login.account;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.MD5;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.store.common.ui.CommonProgressDialog;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.common.utils.FCStoreTask;
import com.bellefen.store.common.utils.FCStoreTimerManager;
import com.bellefen.store.common.utils.FCStoreUtils;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.store.common.utils.ViewClickUtils;
import com.bellefen.store.fcstore.auth.login.account.error.ForgetPwdErrorMap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 忘记密码对话框
 * 获取验证码 重置密码
 */
public class ForgetPasswordDialog extends Dialog implements View.OnClickListener {
    private final Context mContext;
    private final FCResources R;
    /**
     * Computed once in the constructor; when true, phone accounts are rejected in both
     * sendVerifyCode and submit, so only emails get through.
     */
    private final boolean isOneStore;

    private LinearLayout mContentLayout;
    private TextView mTitleTv;
    private ImageView mBackView;
    private EditText mAccountEt;
    private EditText mVerifyCodeEt;
    private EditText mPwdEt;
    private EditText mPwdConfirmEt;
    private Button mGetVerifyCodeBtn;
    private Button mSubmitBtn;
    private CommonProgressDialog progressDialog;

    /**
     * Built in the constructor through initTimer, so it exists before onCreate. It is handed to
     * ForgetPasswordUtils on every send and closed in dismiss.
     */
    private FCStoreTimerManager mTimerManager;

    /**
     * Countdown length in timer ticks; the button shows MAX_TIMES minus the current tick id as the
     * remaining count.
     */
    private static final int MAX_TIMES = 60;

    public ForgetPasswordDialog(Context context) {
        // Uses the transparent dialog style, looked up by resource name.
        this(context, FCResources.getInstance(context).getStyleId("FCBaseTransparentDialog"));
    }

    public ForgetPasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        R = FCResources.getInstance(mContext);
        String storeType = CommonCapabilities.getInstance().getStoreType();
        // Upper-casing makes the match case-insensitive, so "OneStore" or "onestore" both count; a
        // null store type means not OneStore.
        this.isOneStore = storeType != null && storeType.toUpperCase().contains("ONESTORE");
        initTimer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = R.getLayout("store_login_forget_password_dialog");
        // The content width is fixed from a dimension resource, while the height wraps the
        // content.
        int width = getContext().getResources().getDimensionPixelSize(
                R.getDimenId("bellefen_login_dialog_account_mobile_width"));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(view, layoutParams);
        // Must run before applySkin, which styles the view fields that initView assigns.
        initView();
        // 设置主题
        applySkin();
        // 居中, 并将外层背景设为透明
        View parentView = (View) view.getParent();
        FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        linearParams.gravity = Gravity.CENTER;
        View parent = null;
        if (parentView != null) {
            parentView.setLayoutParams(linearParams);
            parent = (View) parentView.getParent();
        }
        if (parent != null) {
            View viewGroup = (View) parent.getParent();
            if (viewGroup != null) {
                viewGroup.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        // Back key cancels the dialog, but touches outside it do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // 评分界面显示时使用子窗口类型1999
        setWindowType();
        super.show();
    }

    /**
     * Runs before super.show because a window's type has to be set before the window is added.
     */
    private void setWindowType() {
        Window window = getWindow();
        if (window != null) {
            if (CommonCapabilities.getInstance().isRatingShowing()) {
                window.setType(WindowManager.LayoutParams.LAST_SUB_WINDOW);
            } else {
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
            }
        }
    }

    private void initView() {
        mTitleTv = findViewById(R.getId("account_login_forget_pwd_tv_title"));
        mContentLayout = findViewById(R.getId("account_login_forget_pwd_layout_content"));
        mBackView = findViewById(R.getId("account_login_forget_pwd_dialog_back"));
        mAccountEt = findViewById(R.getId("store_login_forget_pwd_et_mobile"));
        mVerifyCodeEt = findViewById(R.getId("store_login_forget_pwd_et_verify_code"));
        mPwdEt = findViewById(R.getId("store_login_forget_pwd_et_password"));
        mPwdConfirmEt = findViewById(R.getId("store_login_forget_pwd_et_password_confirm"));
        mGetVerifyCodeBtn = findViewById(R.getId("store_login_forget_pwd_btn_get_code"));
        mSubmitBtn = findViewById(R.getId("store_login_forget_pwd_btn_submit"));
        // Caps the verification code input at six characters.
        mVerifyCodeEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        mBackView.setOnClickListener(this);
        // The get-code and submit buttons register through ViewClickUtils, while the back icon
        // uses a plain click listener; all three end in onClick.
        ViewClickUtils.clicks(mGetVerifyCodeBtn).call(this);
        ViewClickUtils.clicks(mSubmitBtn).call(this);
    }

    private void applySkin() {
        Skin.apply(getContext(), new Skin.Styleable[]{
                new Skin.Styleable(mContentLayout, Skin.Style.DIALOG_B),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_B1),
                new Skin.Styleable(mBackView, Skin.Style.ICON_BACK),
                new Skin.Styleable(mAccountEt, Skin.Style.INPUT),
                new Skin.Styleable(mVerifyCodeEt, Skin.Style.INPUT),
                new Skin.Styleable(mPwdEt, Skin.Style.INPUT),
                new Skin.Styleable(mPwdConfirmEt, Skin.Style.INPUT),
                new Skin.Styleable(mGetVerifyCodeBtn, Skin.Style.BUTTON_SHORT),
                new Skin.Styleable(mSubmitBtn, Skin.Style.BUTTON_LONG)
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by comparing view ids against the three fields; a click from any other view
        // does nothing.
        int id = v.getId();
        if (id == mBackView.getId()) {
            dismiss();
        } else if (id == mGetVerifyCodeBtn.getId()) {
            sendVerifyCode();
        } else if (id == mSubmitBtn.getId()) {
            submit();
        }
    }

    /**
     * 发送短信或者邮件验证码
     */
    private void sendVerifyCode() {
        // 输入手机号或者邮件为空的时候点击发送
        if (FCStoreUtils.isEditTextEmpty(mAccountEt)) {
            String msg = R.getString("bellefen_store_auth_forgot_password_account_empty");
            ToastUtils.toast(mContext, msg);
            return;
        }
        // Element 0 is the area code and element 1 the account text; the branches below treat an
        // area code of 0 as none given.
        Object[] accounts = ForgetPasswordUtils.getAccountInfo(mAccountEt.getText().toString().trim());
        int areaCode = (int) accounts[0];
        String phoneOrEmail = (String) accounts[1];
        // 邮件校验
        if (FCStoreUtils.isEmail(phoneOrEmail)) {
            ForgetPasswordUtils.getInstance(mContext).sendVerifyEmail(mTimerManager, phoneOrEmail);
            return;
        }
        // 手机号校验
        if ("cn".equals(CommonCapabilities.getInstance().getStoreRegion())) {
            // cn版本
            if ((areaCode == 0 || areaCode == 86) && FCStoreUtils.isPhoneNumberInCN(phoneOrEmail)) {
                StoreLog.d("phone account: " + phoneOrEmail);
                ForgetPasswordUtils.getInstance(mContext).sendVerifyCode(mTimerManager, phoneOrEmail, 86);
            } else {
                ToastUtils.toast(mContext, R.getString("bellefen_store_auth_forgot_password_account_invalid"));
            }
            return;
        }
        // Outside cn, OneStore builds reject any phone number here. Other builds send a bare
        // Taiwan number as 886, ask for an area code on bare Hong Kong or Macau numbers, and check
        // explicit area codes with validatePhoneNumberAp.
        if (isOneStore) {
            ToastUtils.toast(mContext, R.getString("bellefen_store_auth_forgot_password_account_invalid_no_phone"));
        } else {
            if (areaCode == 0) {
                // 没有区号: 台湾号码直接发送, 香港、澳门号码需提示输入区号
                if (FCStoreUtils.isPhoneNumberInTW(phoneOrEmail)) {
                    ForgetPasswordUtils.getInstance(mContext).sendVerifyCode(mTimerManager, phoneOrEmail, 886);
                } else if (FCStoreUtils.isPhoneNumberInHK(phoneOrEmail) || FCStoreUtils.isPhoneNumberInMC(phoneOrEmail)) {
                    ToastUtils.toast(mContext, R.getString("bellefen_store_auth_forgot_password_account_with_zone_description"));
                } else {
                    ToastUtils.toast(mContext, R.getString("bellefen_store_auth_forgot_password_account_invalid"));
                }
            } else {
                if (FCStoreUtils.validatePhoneNumberAp(areaCode, phoneOrEmail)) {
                    ForgetPasswordUtils.getInstance(mContext).sendVerifyCode(mTimerManager, phoneOrEmail, areaCode);
                } else {
                    ToastUtils.toast(mContext, R.getString("bellefen_store_auth_forgot_password_account_invalid"));
                }
            }
        }
    }

    /**
     * 提交重置密码, 输入框输入检查
     */
    private void submit() {
        // Fields are checked in order: account, password, confirmation, then code. The first empty
        // one shows a toast and stops the submit.
        if (FCStoreUtils.isEditTextEmpty(mAccountEt)) {
            ToastUtils.toast(getContext(), R.getString("bellefen_store_auth_forgot_password_account_empty"));
            return;
        }
        if (FCStoreUtils.isEditTextEmpty(mPwdEt)) {
            ToastUtils.toast(getContext(), R.getString("bellefen_store_auth_account_password_empty"));
            return;
        }
        if (FCStoreUtils.isEditTextEmpty(mPwdConfirmEt)) {
            ToastUtils.showShortToast(getContext(), R.getString("bellefen_store_auth_forgot_password_password_again_empty"));
            return;
        }
        if (FCStoreUtils.isEditTextEmpty(mVerifyCodeEt)) {
            ToastUtils.toast(getContext(), R.getString("bellefen_store_auth_forgot_password_verification_empty"));
            return;
        }
        Object[] accounts = ForgetPasswordUtils.getAccountInfo(mAccountEt.getText().toString().trim());
        int areaCode = (int) accounts[0];
        String phoneOrEmail = (String) accounts[1];
        // Unlike sendVerifyCode, submit does not branch on region. Emails pass the non-OneStore
        // path through the area-code-0 branch via isEmail.
        if (isOneStore) {
            if (!FCStoreUtils.isEmail(phoneOrEmail)) {
                ToastUtils.toast(getContext(), R.getString("bellefen_store_auth_forgot_password_account_invalid_no_phone"));
                return;
            }
        } else {
            if (areaCode == 0) {
                // 没有区号: 香港、澳门号码需提示输入区号
                if (FCStoreUtils.isPhoneNumberInHK(phoneOrEmail)
                        || FCStoreUtils.isPhoneNumberInMC(phoneOrEmail)) {
                    ToastUtils.toast(getContext(), R.getString("bellefen_store_auth_forgot_password_account_with_zone_description"));
                    return;
                }
                if (!FCStoreUtils.validatePhoneNumber(phoneOrEmail) && !FCStoreUtils.isEmail(phoneOrEmail)) {
                    ToastUtils.toast(getContext(), R.getString("bellefen_store_auth_forgot_password_account_invalid"));
                    return;
                }
                // Infers the area code for bare CN or TW numbers. Other valid numbers and emails
                // keep 0 and are sent without a prefix.
                if (FCStoreUtils.isPhoneNumberInCN(phoneOrEmail)) {
                    areaCode = 86;
                } else if (FCStoreUtils.isPhoneNumberInTW(phoneOrEmail)) {
                    areaCode = 886;
                }
            } else {
                // With an explicit area code this uses validatePhoneNumber, not the
                // validatePhoneNumberAp check used when sending the code.
                if (!FCStoreUtils.validatePhoneNumber(areaCode, phoneOrEmail)) {
                    ToastUtils.toast(getContext(), R.getString("bellefen_store_auth_forgot_password_account_invalid"));
                    return;
                }
            }
        }

        // 密码校验
        if (!FCStoreUtils.isPwdValid(mPwdEt.getText().toString().trim())) {
            ToastUtils.toast(getContext(), R.getString("bellefen_store_auth_forgot_password_invalid_pwd"));
            return;
        }

        // 两次输入密码相同判断
        if (!ForgetPasswordUtils.isEditTextSame(mPwdEt, mPwdConfirmEt)){
            ToastUtils.toast(getContext(), R.getString("bellefen_store_auth_forgot_password_two_password_not_same"));
            return;
        }

        // Shown only after every local check passes; both callbacks dismiss it.
        showProgressDialog();

        // 输入检查全部通过, 提交网络请求
        Map<String, Object> map = new HashMap<>();
        // The area code is joined straight onto the number with no separator, e.g. 886 and
        // "912345678" give "886912345678". getSign builds the same string, and the two must stay
        // identical.
        map.put("account", areaCode == 0 ? phoneOrEmail : (areaCode + phoneOrEmail));
        map.put("bundleId", mContext.getPackageName());
        map.put("verifyCode", mVerifyCodeEt.getText().toString().trim());
        // Encoded with ForgetPasswordUtils.encodeString; getSign encodes the same trimmed text, so
        // the signed and sent values match.
        map.put("password", ForgetPasswordUtils.encodeString(mPwdEt.getText().toString().trim()));
        // Recomputed from the current field values; every value signed must equal the one put in
        // the map above.
        map.put("sign", getSign(areaCode, phoneOrEmail));
        FCStoreTask.getInstance().resetPassword(map, new FCStoreTask.OnResetPassword() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ToastUtils.toast(mContext, R.getString("bellefen_store_auth_forgot_password_reset_pwd_success"));
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // On success the whole dialog closes, which also closes the timer. On error it
                // stays open so the user can correct the input.
                dismiss();
            }

            @Override
            public void onError(FCStoreError dError) {
                StoreLog.e("errorCode:" + dError.getErrorCode());
                StoreLog.e("errorMsg:" + dError.getErrorMsg());
                // Turns the server error code into a localized message through ForgetPwdErrorMap.
                ToastUtils.toast(mContext, ForgetPwdErrorMap.getInstance(mContext).get(dError.getErrorCode()));
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * sign字段生成：
     * MD5 ("account=" + $account + "&bundleId=" + $bundleId + "&password=" + $password +
     * "&verifyCode=" + $verifyCode + $salt);
     */
    private String getSign(int areaCode, String account){
        // Keys are concatenated in a fixed order (account, bundleId, password, verifyCode) with
        // the salt appended with no separator, then hashed to MD5 hex. Changing any request value
        // without changing it here makes the sign differ from what the map carries.
        StringBuilder sb = new StringBuilder();
        sb.append("account=");
        sb.append(areaCode == 0 ? account : (areaCode + account));
        sb.append("&bundleId=");
        sb.append(mContext.getPackageName());
        sb.append("&password=");
        sb.append(ForgetPasswordUtils.encodeString(mPwdEt.getText().toString().trim()));
        sb.append("&verifyCode=");
        sb.append(mVerifyCodeEt.getText().toString().trim());
        sb.append("YOUR_SIGN_SALT");
        return MD5.encode2Hex(sb.toString());
    }

    /**
     * 初始化计时器
     */
    private void initTimer() {
        // Bound to the main looper, so the button updates run on the UI thread whichever thread
        // the timer posts from.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // what 0 is a tick carrying its index in arg1; what 1 marks the timer closing.
                switch (msg.what) {
                    case 0:
                        int timerId = msg.arg1;
                        StoreLog.d("Timer in processing. timerId: " + timerId);
                        if (mGetVerifyCodeBtn != null) {
                            mGetVerifyCodeBtn.setEnabled(false);
                            // For example, tick id 15 gives 60 - 15 = 45 in the resend text. The
                            // button is re-disabled on every tick.
                            int time = MAX_TIMES - timerId;
                            String str = R.getString("bellefen_store_auth_mobile_text_verification_resend",
                                    time);
                            StoreLog.d("Timer in processing. str: " + str);
                            mGetVerifyCodeBtn.setText(str);
                        }
                        break;
                    // Re-enables the button and restores the obtain-code text once the countdown
                    // ends.
                    case 1:
                        StoreLog.d("Timer closed.");
                        if (mGetVerifyCodeBtn != null) {
                            mGetVerifyCodeBtn.setEnabled(true);
                            String text = R.getString("bellefen_store_auth_forgot_password_text_verification_obtain");
                            mGetVerifyCodeBtn.setText(text);
                        }
                        break;
                }
            }
        };
        // Created once and reused for every send; its count is MAX_TIMES.
        mTimerManager = new FCStoreTimerManager(handler, 0, 1000, MAX_TIMES);
    }

    /**
     * The same progress dialog is reused across submits. It is not cancelable, so it stays up
     * until a callback or dismiss hides it.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CommonProgressDialog(mContext);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * Only dismisses when the progress dialog exists and is showing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        dismissProgressDialog();
        if (mTimerManager != null) {
            mTimerManager.closeTimer();
        }
    }
}
