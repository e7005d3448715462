/*
 * Shows a dialog where the user enters an area code and phone number, asks for a verification
 * code, and then submits both to bind the number to the account in an AccountResult. Input checks
 * run before each network call: canSendVerifyCode before a code is sent, and canBindMobile before
 * binding. The bind reply's JSON code decides the outcome. Code 200 updates the phone or mobile
 * items and the user info in the shared AccountResult, passes it to the FunctionCallback and
 * dismisses. With forceCallback set, the dialog ignores cancel, and leaving through the back icon
 * reports the number as unbound.
 */
package com.bellefen.store.fcstore.auth.settings.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.fcsdk.sdk.common.widgets.FCStyle;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.common.utils.FCStoreUtils;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.store.fcstore.auth.model.AccountResult;
import com.bellefen.store.fcstore.auth.settings.AccountDialog;
import com.bellefen.store.fcstore.auth.settings.SettingCallBack;
import com.bellefen.store.fcstore.auth.settings.SettingResultBean;
import com.bellefen.store.fcstore.auth.settings.SettingsTask;
import com.bellefen.store.fcstore.auth.widget.AreaCodeView;
import com.bellefen.store.fcstore.auth.widget.VerifyCodeView;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * dialog layout for binding mobile
 *
 */
public class BindMobileDialog extends Dialog implements View.OnClickListener, VerifyCodeView.OnSendVerifyCodeListener {

    /**
     * Context for resource lookups, toasts and both SettingsTask calls.
     */
    private final Activity mActivity;
    private LinearLayout mContainer;
    private TextView mTitleTv;
    // country area code
    private AreaCodeView mAreaCodeView;
    // verify code view
    private VerifyCodeView mVerifyCodeView;
    /**
     * Assigned at the start of initView, so every later lookup of a string, id or layout by name
     * depends on initView having run.
     */
    private FCResources mResource;
    private LinearLayout mInputLayout;
    // phone number input field
    private EditText mPhoneNumberEt;
    // verify code input field
    private EditText mVerifyCodeEt;
    // confirm button
    private Button mConfirmBtn;
    // back button
    private ImageView mBackIv;
    private final AccountDialog.FunctionCallback callback;
    /**
     * Account data that onResult changes in place and hands back. It and its item list must be
     * non-null, because onResult iterates without a null check.
     */
    private final AccountResult mEntity;
    // dialog cannot be cancelled and reports a failed result when closed via back
    private final boolean mForceCallback;

    /**
     * The order matters: initView must fill the view fields before initListener and applySkin
     * dereference them.
     */
    public BindMobileDialog(Activity activity, AccountResult entity, AccountDialog.FunctionCallback callback, boolean forceCallback) {
        super(activity, FCResources.getInstance(activity).getStyleId("FCBaseTransparentDialog"));
        this.callback = callback;
        mActivity = activity;
        mEntity = entity;
        mForceCallback = forceCallback;
        initView();
        initListener();
        applySkin();
    }

    /**
     * Apply skins to each components in this dialog.
     */
    private void applySkin() {
        // Only these seven views are styled; the area code view and the verify-code view keep
        // their layout defaults.
        Skin.apply(getContext(), new Skin.Styleable[]{
                new Skin.Styleable(mContainer, Skin.Style.DIALOG_B),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_B1),
                new Skin.Styleable(mBackIv, Skin.Style.ICON_BACK),
                new Skin.Styleable(mInputLayout, Skin.Style.INPUT),
                new Skin.Styleable(mPhoneNumberEt, Skin.Style.INPUT_INNER),
                new Skin.Styleable(mVerifyCodeEt, Skin.Style.INPUT),
                new Skin.Styleable(mConfirmBtn, Skin.Style.BUTTON_LONG),
        });
    }

    /**
     * Bind mobile number with verify code
     */
    private void bindMobile() {
        // A failed check has already shown its own toast, so nothing else is reported here.
        if (!canBindMobile()) {
            return;
        }

        // Disables the phone field, the verify-code view and the confirm button while the request
        // is in flight, which blocks a second submit. Both callbacks below re-enable them before
        // doing anything else.
        componentsEnable(false);
        String mobile = mPhoneNumberEt.getText().toString().trim();
        String code = mVerifyCodeEt.getText().toString().trim();
        // The int area code is sent as a string, and the same literal 1 is passed as in
        // sendVerifyCode.
        SettingsTask.getInstance().bindMobile(mobile, String.valueOf(mAreaCodeView.getAreaCode()), code, 1, new SettingCallBack() {
            @Override
            public void onError(FCStoreError fcStoreError) {
                componentsEnable(true);
                String errorKey;
                // An error code of 0 shows the network-error text; any other code shows the
                // generic bind failure.
                if (fcStoreError.getErrorCode() == 0) {
                    errorKey = "bellefen_store_common_net_error";
                } else {
                    errorKey = "settings_common_error_bind_failed";
                }
                ToastUtils.showShortToast(mActivity, mResource.getString(errorKey));
            }
            @Override
            public void onSuccess(String msg) {
                componentsEnable(true);
                // Reaching onSuccess does not mean the bind worked; onBindMobileResponse decides
                // that from the code in the body.
                onBindMobileResponse(msg);
            }
        });
    }

    /**
     * Empty checks come before format checks, and the first failure wins. With both fields empty,
     * only the empty-mobile toast appears and false is returned.
     */
    private boolean canBindMobile() {
        if (FCStoreUtils.isEditTextEmpty(mPhoneNumberEt)) {
            ToastUtils.showShortToast(mActivity.getApplicationContext(), mResource.getString("settings_bind_mobile_error_empty_mobile"));
            return false;
        }

        if (FCStoreUtils.isEditTextEmpty(mVerifyCodeEt)) {
            ToastUtils.showShortToast(mActivity.getApplicationContext(), mResource.getString("settings_bind_mobile_error_empty_code"));
            return false;
        }

        String phone = mPhoneNumberEt.getText().toString().trim();
        // The phone number is validated against the currently selected area code, so the same
        // digits can pass for one area and fail for another.
        if (!FCStoreUtils.validatePhoneNumber(mAreaCodeView.getAreaCode(), phone)) {
            ToastUtils.showShortToast(mActivity.getApplicationContext(), mResource.getString("settings_bind_mobile_error_invalid_mobile"));
            return false;
        }

        if (!FCStoreUtils.isValidVerifyCode(mVerifyCodeEt.getText().toString().trim())) {
            ToastUtils.showShortToast(mActivity.getApplicationContext(), mResource.getString("settings_bind_mobile_error_invalid_code"));
            return false;
        }

        return true;
    }

    /**
     * To set all important components of this dialog enable/unable
     *
     * @param enable enable or not
     */
    private void componentsEnable(boolean enable) {
        mPhoneNumberEt.setEnabled(enable);
        mVerifyCodeView.setEnabled(enable);
        mConfirmBtn.setEnabled(enable);
    }

    private void initListener() {
        mConfirmBtn.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mVerifyCodeView.setOnSendVerifyCodeListener(this);
        // Touching outside never closes the dialog. The back key closes it only when
        // mForceCallback is false, so a forced dialog can only be left through the back icon,
        // which reports the failed result.
        setCanceledOnTouchOutside(false);
        setCancelable(!mForceCallback);
    }

    private void initView() {
        mResource = FCResources.getInstance(mActivity);
        // The layout params come from dialog style B, matching the DIALOG_B skin applied to the
        // container.
        setContentView(mResource.getLayout("bellefen_store_settings_bind_mobile_dialog"), FCStyle.DialogStyle.B.getLayoutParams(mActivity));

        mContainer = findViewById(mResource.getId("id_settings_bind_mobile_container"));
        mTitleTv = findViewById(mResource.getId("id_settings_bind_mobile_title_tv"));
        mVerifyCodeView = findViewById(mResource.getId("id_settings_bind_mobile_verify_code_btn"));
        mInputLayout = findViewById(mResource.getId("id_settings_bind_mobile_phone_input_layout"));
        mPhoneNumberEt = findViewById(mResource.getId("id_settings_bind_mobile_phone_number_et"));
        mVerifyCodeEt = findViewById(mResource.getId("id_settings_bind_mobile_verify_code_et"));
        mConfirmBtn = findViewById(mResource.getId("id_settings_bind_mobile_confirm_btn"));
        mBackIv = findViewById(mResource.getId("id_settings_bind_mobile_back_iv"));
        mAreaCodeView = findViewById(mResource.getId("id_settings_bind_mobile_area_code"));
    }

    /**
     * Parse binding API response
     *
     * @param response response of binding API
     */
    private void onBindMobileResponse(String response) {
        try {
            // Malformed JSON throws here and is caught below. A null bean, as Gson gives for empty
            // input, falls through to the else branch.
            SettingResultBean settingResultBean = new Gson().fromJson(response, SettingResultBean.class);
            if (settingResultBean != null) {
                String hintString;
                // Each known non-success code maps to a message key and leaves the dialog open for
                // another try. For example, 409 shows the "bound to another account" text and
                // keeps the user's input.
                switch (settingResultBean.getCode()) {
                    case 200:
                        hintString = "settings_bind_mobile_msg_success";
                        ToastUtils.showShortToast(mActivity.getApplicationContext(),
                                mResource.getString(hintString));
                        // bind success
                        onResult(true);
                        mVerifyCodeView.closeTimer();
                        dismiss();
                        return;
                    case 403:
                        hintString = "settings_common_error_invalid_verify_code";
                        break;
                    case 404:
                        hintString = "settings_common_error_account_not_exist";
                        break;
                    case 409:
                        hintString = "settings_bind_mobile_error_bind_to_another_account";
                        break;
                    case 411:
                        hintString = "settings_bind_mobile_error_bind_too_frequent";
                        break;
                    case 500:
                        hintString = "bellefen_store_common_server_error";
                        break;
                    default:
                        // Unknown codes show the failure text with the raw code appended. A code
                        // of 418 shows the bind-failed text, a newline, the status-code label,
                        // then 418.
                        ToastUtils.showShortToast(mActivity.getApplicationContext(),
                                mResource.getString("settings_common_error_bind_failed") + "\n"
                                        + mResource.getString("settings_common_error_status_code")
                                        + settingResultBean.getCode());
                        return;
                }

                ToastUtils.showShortToast(mActivity.getApplicationContext(), mResource.getString(hintString));
            } else {
                ToastUtils.showShortToast(mActivity.getApplicationContext(),
                        mResource.getString("settings_common_error_bind_failed"));
            }
        } catch (Exception e) {
            // Catches any exception from parsing or from the lookups, logs it and shows the
            // generic bind failure instead of crashing the callback.
            StoreLog.e("Failed to bind mobile: " + e.getMessage());
            ToastUtils.showShortToast(mActivity.getApplicationContext(),
                    mResource.getString("settings_common_error_bind_failed"));
        }
    }

    /**
     * Sets status 1 on success or 0 on failure for every item whose code is "phone" or "mobile",
     * ignoring case. A null item code would throw here. Phone and area are written only on success
     * and only when user info exists; the callback, if present, gets the entity in both cases.
     */
    private void onResult(boolean status) {
        List<AccountResult.Item> items = mEntity.getItemList();
        for (AccountResult.Item item : items) {
            if (item.getItemCode().equalsIgnoreCase("phone") || item.getItemCode().equalsIgnoreCase("mobile")) {
                item.setStatus(status ? 1 : 0);
            }
        }
        mEntity.setItemList(items);
        if (mEntity.getUserInfo() != null && status) {
            mEntity.getUserInfo().setPhone(mPhoneNumberEt.getText().toString().trim());
            mEntity.getUserInfo().setArea(mAreaCodeView.getAreaCode());
        }
        if (callback != null) {
            callback.onComplete(mEntity);
        }
    }

    @Override
    public boolean canSendVerifyCode() {
        // Checks only the phone number, since the verification code is not typed yet when a code
        // is requested. The checks follow the same order and messages as canBindMobile.
        if (FCStoreUtils.isEditTextEmpty(mPhoneNumberEt)) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_bind_mobile_error_empty_mobile"));
            return false;
        }

        String phone = mPhoneNumberEt.getText().toString().trim();
        if (!FCStoreUtils.validatePhoneNumber(mAreaCodeView.getAreaCode(), phone)) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_bind_mobile_error_invalid_mobile"));
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Closes the timer and dismisses first. The failed result is reported only when forced, so
        // a normal back press leaves the entity unchanged and gives no callback.
        if (id == mBackIv.getId()) {
            mVerifyCodeView.closeTimer();
            dismiss();
            if (mForceCallback) {
                onResult(false);
            }
        } else if (id == mConfirmBtn.getId()) {
            bindMobile();
        }

    }

    @Override
    public void onVerifyCodeSent() {
        // The phone is read again here. It was already validated by canSendVerifyCode, and the
        // same trimmed value is sent with the area code.
        String phone = mPhoneNumberEt.getText().toString().trim();
        SettingsTask.getInstance().sendVerifyCode(mActivity, phone, String.valueOf(mAreaCodeView.getAreaCode()), 1,
                new SettingsTask.OnSendVerifyCode() {
                    @Override
                    public void onError(FCStoreError error) {
                        ToastUtils.showShortToast(mActivity.getApplicationContext(),
                                mResource.getString("bellefen_store_common_net_error"));
                        // A failed request closes the verify-code view's timer so that a new code
                        // can be requested.
                        mVerifyCodeView.closeTimer();
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        if (null != result) {
                            // optString gives an empty string for a missing key, which lands in
                            // the default branch. Only status "1" leaves the timer running;
                            // statuses 2, 3 and any other value close it and show their own
                            // message.
                            String status = result.optString("status");
                            switch (status) {
                                case "1":
                                    StoreLog.d("Send verify code success");
                                    ToastUtils.showShortToast(mActivity.getApplicationContext(),
                                            mResource.getString("bellefen_store_auth_mobile_send_verify_success"));
                                    break;
                                case "2":
                                    mVerifyCodeView.closeTimer();
                                    StoreLog.d("Interval not reached");
                                    ToastUtils.showShortToast(mActivity.getApplicationContext(),
                                            mResource.getString("settings_bind_mobile_error_send_verify_interval_not_reached"));
                                    break;
                                case "3":
                                    mVerifyCodeView.closeTimer();
                                    StoreLog.d("Server response: Send failed");
                                    ToastUtils.showShortToast(mActivity.getApplicationContext(),
                                            mResource.getString("settings_bind_mobile_error_send_verify_failed"));
                                    break;
                                default:
                                    mVerifyCodeView.closeTimer();
                                    StoreLog.d("Send verify unknown status. status=" + status);
                                    ToastUtils.showShortToast(mActivity.getApplicationContext(),
                                            mResource.getString("bellefen_store_common_unknown_error")
                                                    + "\n" + mResource.getString("settings_common_error_status_code") + status);
                                    break;
                            }
                        } else {
                            // A null result is treated as an unknown error, and the timer is
                            // closed as in the other failure paths.
                            mVerifyCodeView.closeTimer();
                            ToastUtils.showShortToast(mActivity.getApplicationContext(),
                                    mResource.getString("bellefen_store_common_unknown_error"));
                        }
                    }
                });
    }
}
