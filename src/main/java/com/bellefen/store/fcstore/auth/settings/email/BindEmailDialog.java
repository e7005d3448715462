/*
 * Runs a dialog that binds an email address to the signed-in account. The user types an email,
 * asks for a verification code, then confirms with the code. Sending the code goes through
 * `SettingsTask.sendVerifyEmail`, and confirming goes through `SettingsTask.bindEmail`. On a 200
 * bind response the shared `AccountResult` is updated and passed to the `FunctionCallback`. Every
 * failure path and every exit stops the `VerifyCodeView` timer. `mForceCallback` both blocks
 * normal cancelling and makes the back icon report a false result, so the caller always hears
 * back.
 */
package com.bellefen.store.fcstore.auth.settings.email;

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
import com.bellefen.store.fcstore.auth.widget.VerifyCodeView;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the back icon and confirm button, and as the listener the
 * `VerifyCodeView` calls for code-sending checks and requests.
 */
public class BindEmailDialog extends Dialog implements View.OnClickListener, VerifyCodeView.OnSendVerifyCodeListener {

    private static final String TAG = "BindEmailDialog";
    private FCResources mResource;
    private final Activity mActivity;
    private VerifyCodeView mVerifyCodeView;
    private EditText mEmailEt;
    private EditText mVerifyCodeEt;
    private Button mConfirmBtn;
    private ImageView mBackIv;
    private TextView mTitleTv;
    private LinearLayout mContainer;

    /**
     * Optional; `onResult` checks it for null before calling it.
     */
    private final AccountDialog.FunctionCallback callback;
    /**
     * Account data owned by the caller, which `onResult` edits in place and then hands back
     * through the callback.
     */
    private final AccountResult mEntity;
    /**
     * When true, the dialog cannot be cancelled with the back key, and leaving through the back
     * icon still calls `onResult(false)`.
     */
    private final boolean mForceCallback;

    /**
     * `super` looks up `FCResources` itself because fields cannot be used before the super call.
     * The three init calls must run in this order: `initListener` and `applySkin` use the views
     * that `initView` finds, and would hit null fields otherwise.
     */
    public BindEmailDialog(Activity activity, AccountResult entity, AccountDialog.FunctionCallback callback, boolean forceCallback) {
        super(activity, FCResources.getInstance(activity).getStyleId("FCBaseTransparentDialog"));
        this.mActivity = activity;
        this.callback = callback;
        this.mEntity = entity;
        this.mForceCallback = forceCallback;

        initView();
        initListener();
        applySkin();
    }

    /**
     * Maps each view to a `Skin` style and applies them all in one `Skin.apply` call, so
     * `initView` must have filled every field first.
     */
    private void applySkin() {
        Skin.Styleable[] styleables = new Skin.Styleable[] {
                new Skin.Styleable(mContainer, Skin.Style.DIALOG_B),
                new Skin.Styleable(mBackIv, Skin.Style.ICON_BACK),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_B1),
                new Skin.Styleable(mEmailEt, Skin.Style.INPUT),
                new Skin.Styleable(mVerifyCodeEt, Skin.Style.INPUT),
                new Skin.Styleable(mConfirmBtn, Skin.Style.BUTTON_LONG)
        };
        Skin.apply(mActivity, styleables);
    }

    /**
     * Returns early, with `canBindEmail` already having shown a toast, when the input fails
     * validation.
     */
    private void bindEmail() {
        if (!canBindEmail()) {
            return;
        }

        // Disables the button and both inputs while the request runs, so a second tap cannot
        // submit again. The entered email cannot change either, which matters because `onResult`
        // reads it later. Both callbacks turn them back on.
        setComponentsEnable(false);
        String email = mEmailEt.getText().toString().trim();
        String verifyCode = mVerifyCodeEt.getText().toString().trim();
        SettingsTask.getInstance().bindEmail(email, verifyCode, new SettingCallBack() {

            @Override
            public void onError(FCStoreError error) {
                // Inputs are re-enabled before the toast so the user can fix the entry and retry.
                setComponentsEnable(true);
                // error code 0 means a network failure
                String key = error.getErrorCode() == 0 ?
                        "bellefen_store_common_net_error" :
                        "settings_common_error_bind_failed";
                ToastUtils.showShortToast(mActivity, mResource.getString(key));
            }

            @Override
            public void onSuccess(String response) {
                setComponentsEnable(true);
                onBindEmailResponse(response);
            }
        });
    }

    /**
     * Checks run in a fixed order and only the first failure is shown. For example, with both
     * fields empty the user sees only the empty-email message. The format checks run only once
     * both fields are non-empty.
     */
    private boolean canBindEmail() {
        if (FCStoreUtils.isEditTextEmpty(mEmailEt)) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_bind_email_error_empty_email"));
            return false;
        } else if (FCStoreUtils.isEditTextEmpty(mVerifyCodeEt)) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_bind_email_error_empty_code"));
            return false;
        } else if (!FCStoreUtils.isEmail(mEmailEt.getText().toString().trim())) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_bind_email_error_invalid_email"));
            return false;
        } else if (!FCStoreUtils.isValidVerifyCode(mVerifyCodeEt.getText().toString().trim())) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_bind_email_error_invalid_code"));
            return false;
        }

        return true;
    }

    private void initListener() {
        mBackIv.setOnClickListener(this);
        mVerifyCodeView.setOnSendVerifyCodeListener(this);
        mConfirmBtn.setOnClickListener(this);

        // Touches outside never close the dialog; back-key cancel is allowed only when no result
        // is forced.
        setCanceledOnTouchOutside(false);
        setCancelable(!mForceCallback);
    }

    private void initView() {
        mResource = FCResources.getInstance(mActivity);
        // Sizes the layout with the `B` dialog style's layout params, matching the `DIALOG_B` skin
        // given to the container.
        setContentView(mResource.getLayout("bellefen_store_settings_bind_email_dialog"), FCStyle.DialogStyle.B.getLayoutParams(getContext()));
        mContainer = findViewById(mResource.getId("id_settings_bind_email_container"));
        mTitleTv = findViewById(mResource.getId("id_settings_bind_email_title_tv"));
        mVerifyCodeView = findViewById(mResource.getId("id_settings_bind_email_verify_code_btn"));
        mEmailEt = findViewById(mResource.getId("id_settings_bind_email_email_et"));
        mVerifyCodeEt = findViewById(mResource.getId("id_settings_bind_email_verify_code_et"));
        mConfirmBtn = findViewById(mResource.getId("id_settings_bind_email_confirm_btn"));
        mBackIv = findViewById(mResource.getId("id_settings_bind_email_back_iv"));
    }

    /**
     * Parses the response body into a `SettingResultBean` and picks a message from its code. Only
     * 200 counts as success. Known codes get specific messages, and any other code shows the
     * generic failure with the code appended, e.g. 403 gives the bind-failed text, a newline, the
     * status-code label and 403. A null parse result or any thrown exception falls back to the
     * generic failure toast.
     */
    private void onBindEmailResponse(String response) {
        try {
            SettingResultBean result = new Gson().fromJson(response, SettingResultBean.class);

            if (result != null) {
                switch (result.getCode()) {
                    case 200:
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_bind_email_msg_success"));
                        // Runs before `dismiss`, while the email field still holds the address
                        // that `onResult` copies into the user info.
                        onResult(true);
                        mVerifyCodeView.closeTimer();
                        dismiss();
                        break;
                    case 404:
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_common_error_invalid_verify_code"));
                        break;
                    case 409:
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_bind_email_error_bind_to_another_account"));
                        break;
                    case 500:
                        ToastUtils.showShortToast(mActivity, mResource.getString("bellefen_store_common_server_error"));
                        break;
                    default:
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_common_error_bind_failed")
                                + "\n" + mResource.getString("settings_common_error_status_code") + result.getCode());
                        break;
                }
            } else {
                ToastUtils.showShortToast(mActivity, mResource.getString("settings_common_error_bind_failed"));
            }
        } catch (Exception e) {
            StoreLog.e("Failed to bind email: " + e.getMessage());
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_common_error_bind_failed"));
        }
    }

    private void onResult(boolean isEmailVerified) {
        // Sets status 1 on success or 0 otherwise on each item whose code matches "email" in any
        // case. Non-matching items are left as they are.
        List<AccountResult.Item> itemList = mEntity.getItemList();
        for (AccountResult.Item item : itemList) {
            if (item.getItemCode().equalsIgnoreCase("email")) {
                item.setStatus(isEmailVerified? 1 : 0);
            }
        }
        mEntity.setItemList(itemList);
        // The email is stored only on success and only when user info exists. A false result
        // leaves the previous address unchanged.
        if (mEntity.getUserInfo() != null && isEmailVerified) {
            mEntity.getUserInfo().setEmail(mEmailEt.getText().toString().trim());
        }

        // The caller receives the same entity object it passed in, now edited.
        if (callback != null) {
            callback.onComplete(mEntity);
        }
    }

    /**
     * Covers only the confirm button and the two inputs; the back icon and the code view stay
     * usable during a request.
     */
    private void setComponentsEnable(boolean enable) {
        mConfirmBtn.setEnabled(enable);
        mEmailEt.setEnabled(enable);
        mVerifyCodeEt.setEnabled(enable);
    }

    /**
     * Checks whether a verification code may be requested for the entered email,
     * showing an error message if not.
     */
    @Override
    public boolean canSendVerifyCode() {
        // Same email checks, messages and order as `canBindEmail`, minus the code checks, since no
        // code exists yet at this point.
        if (FCStoreUtils.isEditTextEmpty(mEmailEt)) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_bind_email_error_empty_email"));
        } else if (!FCStoreUtils.isEmail(mEmailEt.getText().toString().trim())) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_bind_email_error_invalid_email"));
        } else {
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Stops the resend timer before closing, then reports a false result only in forced mode;
        // otherwise the callback is not called.
        if (id == mBackIv.getId()) {
            mVerifyCodeView.closeTimer();
            dismiss();

            if (mForceCallback) {
                onResult(false);
            }
        } else if (id == mConfirmBtn.getId()) {
            bindEmail();
        }
    }

    @Override
    public void onVerifyCodeSent() {
        // Sends a code to the email as currently entered. Any response other than status 200,
        // including a null body or a network error, stops the timer so the user can request a new
        // code.
        String email = mEmailEt.getText().toString().trim();
        SettingsTask.getInstance().sendVerifyEmail(email, new SettingsTask.OnSendVerifyEmail() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                    StoreLog.d("response: " + response);
                    // A missing `status` field yields -1, which reaches the `default` branch and
                    // is shown as status code -1.
                    int code = response.optInt("status", -1);
                    switch (code) {
                        case 200:
                            StoreLog.d("Send verify email success");
                            ToastUtils.showShortToast(mActivity, mResource.getString("settings_common_send_verify_msg_success"));
                            break;
                        case 404:
                            StoreLog.d("Invalid email");
                            ToastUtils.showShortToast(mActivity, mResource.getString("settings_bind_email_error_invalid_email"));
                            mVerifyCodeView.closeTimer();
                            break;
                        case 409:
                            StoreLog.d("email has been bound.");
                            ToastUtils.showShortToast(mActivity, mResource.getString("settings_bind_email_error_bind_to_another_account"));
                            mVerifyCodeView.closeTimer();
                            break;
                        case 500:
                            StoreLog.d("Send verify email failed");
                            ToastUtils.showShortToast(mActivity, mResource.getString("bellefen_store_common_server_error"));
                            mVerifyCodeView.closeTimer();
                            break;
                        default:
                            StoreLog.d("Send verify email unknown code. code=" + code);
                            mVerifyCodeView.closeTimer();
                            ToastUtils.showShortToast(mActivity, mResource.getString("settings_common_error_send_verify_error")
                                    + "\n" + mResource.getString("settings_common_error_status_code") + code);
                            break;
                    }
                } else {
                    mVerifyCodeView.closeTimer();
                    ToastUtils.showShortToast(mActivity, mResource.getString("settings_common_error_send_verify_error"));
                }
            }

            // Error code 0 selects the network-error message and any other code the generic send
            // error. Unlike `bindEmail`, nothing needs re-enabling here because sending a code
            // never disables the inputs.
            @Override
            public void onError(FCStoreError error) {
                // error code 0 means a network failure
                String key = error.getErrorCode() == 0 ?
                        "bellefen_store_common_net_error" :
                        "settings_common_error_send_verify_error";
                ToastUtils.showShortToast(mActivity, mResource.getString(key));
                mVerifyCodeView.closeTimer();
            }
        });
    }
}
