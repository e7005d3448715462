/*
 * Lets a user attach an email address to the account: the user types an address, requests a
 * verification code to it, then submits the address and code. The constructor stores its
 * arguments, then builds views, listeners and skin in that order. The VerifyCodeView listener
 * methods validate the typed address and send the code, and the confirm button runs validation,
 * the bind request and response parsing. Results flow back by changing the passed AccountResult
 * and calling the callback. With forceCallback set, the back key cannot cancel the dialog, and
 * leaving through the back icon still reports a result through onResult(false).
 */
package com.obtarel.store.dstore.auth.settings.email;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.common.utils.DStoreError;
import com.obtarel.store.common.utils.DenaStoreUtils;
import com.obtarel.store.common.utils.StoreLog;
import com.obtarel.store.dstore.auth.model.AccountResult;
import com.obtarel.store.dstore.auth.settings.AccountDialog;
import com.obtarel.store.dstore.auth.settings.SettingCallBack;
import com.obtarel.store.dstore.auth.settings.SettingResultBean;
import com.obtarel.store.dstore.auth.settings.SettingsTask;
import com.obtarel.store.dstore.auth.widget.VerifyCodeView;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class BindEmailDialog extends Dialog implements View.OnClickListener, VerifyCodeView.OnSendVerifyCodeListener {
    private final static String TAG = BindEmailDialog.class.getSimpleName();

    /**
     * Host activity, used for resource lookup, toasts and skinning.
     */
    private final Activity mActivity;
    private LinearLayout mContainer;
    private ImageView mBackIv;
    private TextView mTitleTv;
    private VerifyCodeView mVerifyCodeView;
    private EditText mEmailEt;
    private EditText mVerifyCodeEt;
    private Button mConfirmBtn;

    private LCXResources mResource;

    /**
     * callback
     */
    private final AccountDialog.FunctionCallback callback;

    /**
     * data
     */
    private final AccountResult mEntity;

    /**
     * force callback
     */
    private final boolean mForceCallback;


    /**
     * forceCallback decides whether the dialog may be cancelled and whether the back icon reports
     * a failure. It is stored before initView and initListener run, because initListener reads it.
     */
    public BindEmailDialog(Activity activity, AccountResult entity, AccountDialog.FunctionCallback callback,
                           boolean forceCallback) {
        super(activity, LCXResources.getInstance(activity).getStyleId("LCMBaseTransparentDialog"));

        mActivity = activity;
        this.callback = callback;
        mEntity = entity;
        mForceCallback = forceCallback;

        // initView must come first because initListener and applySkin dereference the views and
        // the resource helper it assigns.
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        mResource = LCXResources.getInstance(mActivity);
        setContentView(mResource.getLayoutId("dena_store_settings_bind_email_dialog"));

        mContainer = (LinearLayout) findViewById(mResource
                .getId("id_settings_bind_email_container"));
        mTitleTv = (TextView) findViewById(mResource
                .getId("id_settings_bind_email_title_tv"));
        mVerifyCodeView = (VerifyCodeView) findViewById(mResource
                .getId("id_settings_bind_email_verify_code_btn"));
        mEmailEt = (EditText) findViewById(mResource
                .getId("id_settings_bind_email_email_et"));
        mVerifyCodeEt = (EditText) findViewById(mResource
                .getId("id_settings_bind_email_verify_code_et"));
        mConfirmBtn = (Button) findViewById(mResource
                .getId("id_settings_bind_email_confirm_btn"));
        mBackIv = (ImageView) findViewById(mResource
                .getId("id_settings_bind_email_back_iv"));
    }

    private void initListener() {
        mBackIv.setOnClickListener(this);
        mVerifyCodeView.setOnSendVerifyCodeListener(this);
        mConfirmBtn.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        // When a callback is forced, the dialog is not cancelable, so the system back key does
        // nothing. The back icon is then the only way out short of a successful bind.
        setCancelable(!mForceCallback);
    }

    @Override
    public void onClick(View v) {
        // Back stops the countdown and dismisses first. In forced mode it then reports failure
        // through onResult(false), so the caller gets the entity with the email item set to status
        // 0.
        if (v.getId() == mBackIv.getId()) {
            mVerifyCodeView.closeTimer();

            dismiss();

            if (mForceCallback) {
                onResult(false);
            }
        } else if (v.getId() == mConfirmBtn.getId()) {
            bindEmail();
        }
    }

    @Override
    public boolean canSendVerifyCode() {

        // Returns true only for a non-empty, well-formed trimmed address, and shows a toast for
        // the first problem found. An empty field gets the empty message rather than the format
        // one.
        if (DenaStoreUtils.isEditTextEmpty(mEmailEt)) {
            ToastUtils.showShortToast(mActivity, mResource
                    .getString("settings_bind_email_error_empty_email"));
            return false;
        }

        if (!DenaStoreUtils.isEmail(mEmailEt.getText().toString().trim())) {
            ToastUtils.showShortToast(mActivity, mResource
                    .getString("settings_bind_email_error_invalid_email"));
            return false;
        }

        return true;
    }

    @Override
    public void onVerifyCodeSent() {
        // Re-reads the trimmed address when the code is requested. The server response then
        // decides whether the countdown keeps running.
        String email = mEmailEt.getText().toString().trim();

        SettingsTask.getInstance().sendVerifyEmail(email,
                new SettingsTask.OnSendVerifyEmail() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {

                            StoreLog.d("response: " + response);

                            int status = response.optInt("status", -1);
                            // Only 200 keeps the countdown running. 404 (invalid address), 409
                            // (already bound elsewhere), 500 and any other status close the timer
                            // so a new code can be requested. A body without "status" yields -1
                            // and takes the default branch, which shows the status-code label
                            // followed by -1.
                            switch (status) {
                                case 200:
                                    StoreLog.d("Send verify email success");
                                    ToastUtils.showShortToast(mActivity, mResource
                                            .getString("settings_common_send_verify_msg_success"));
                                    break;
                                case 404:
                                    StoreLog.d("Invalid email");
                                    ToastUtils.showShortToast(mActivity, mResource
                                            .getString("settings_bind_email_error_invalid_email"));
                                    mVerifyCodeView.closeTimer();
                                    break;
                                case 409:
                                    StoreLog.d("email has been bound.");
                                    ToastUtils.showShortToast(mActivity, mResource
                                            .getString("settings_bind_email_error_bind_to_another_account"));
                                    mVerifyCodeView.closeTimer();
                                    break;
                                case 500:
                                    StoreLog.d("Send verify email failed");
                                    ToastUtils.showShortToast(mActivity, mResource
                                            .getString("dena_store_base_mobile_err_msg_server_error_500"));
                                    mVerifyCodeView.closeTimer();
                                    break;
                                default:
                                    StoreLog.d("Send verify email unknown code. code=" +
                                            status);
                                    mVerifyCodeView.closeTimer();
                                    ToastUtils.showShortToast(mActivity, mResource
                                            .getString("settings_common_error_send_verify_error") + "\n" +
                                            mResource.getString("settings_common_error_status_code") + status);
                                    break;
                            }
                        } else {
                            mVerifyCodeView.closeTimer();
                            ToastUtils.showShortToast(mActivity, mResource
                                    .getString("settings_common_error_send_verify_error"));
                        }
                    }

                    @Override
                    public void onError(DStoreError error) {
                        String msg;
                        // Error code 0 selects the no-network message, and any other code selects
                        // the generic send error. The timer stops either way.
                        if (error.getErrorCode() == 0) {
                            msg =
                                    "dena_store_base_common_error_without_net";
                        } else {
                            msg =
                                    "settings_common_error_send_verify_error";
                        }
                        ToastUtils.showShortToast(mActivity,
                                mResource.getString(msg));
                        mVerifyCodeView.closeTimer();

                    }
                });
    }

    /**
     * Stops at the first failing check, so only one toast appears: empty address, empty code, bad
     * address format, bad code. Emptiness is checked before format, so a blank field gets the more
     * specific message.
     */
    private boolean canBindEmail() {

        if (DenaStoreUtils.isEditTextEmpty(mEmailEt)) {
            ToastUtils.showShortToast(mActivity, mResource
                    .getString("settings_bind_email_error_empty_email"));
            return false;
        }

        if (DenaStoreUtils.isEditTextEmpty(mVerifyCodeEt)) {
            ToastUtils.showShortToast(mActivity, mResource
                    .getString("settings_bind_email_error_empty_code"));
            return false;
        }

        if (!DenaStoreUtils.isEmail(mEmailEt.getText().toString().trim())) {
            ToastUtils.showShortToast(mActivity, mResource
                    .getString("settings_bind_email_error_invalid_email"));
            return false;
        }

        if (!DenaStoreUtils.isValidVerifyCode(mVerifyCodeEt.getText().toString().trim())) {
            ToastUtils.showShortToast(mActivity, mResource
                    .getString("settings_bind_email_error_invalid_code"));
            return false;
        }

        return true;
    }

    private void bindEmail() {
        if (!canBindEmail()) {
            return;
        }

        // Locks the confirm button and both inputs during the request so it cannot be submitted
        // twice. Each callback unlocks them first.
        setComponentsEnable(false);

        String email = mEmailEt.getText().toString().trim();
        String verifyCode = mVerifyCodeEt.getText().toString().trim();
        SettingsTask.getInstance().bindEmail(email, verifyCode, new SettingCallBack() {
            @Override
            public void onSuccess(String response) {
                setComponentsEnable(true);

                onBindEmailResponse(response);
            }

            @Override
            public void onError(DStoreError error) {
                setComponentsEnable(true);

                String msg;
                // Code 0 means a network error, and any other code means a generic bind failure.
                // The dialog stays open for a retry.
                if (error.getErrorCode() == 0) {
                    msg =
                            "dena_store_base_common_error_without_net";
                } else {
                    msg =
                            "settings_common_error_bind_failed";
                }
                ToastUtils.showShortToast(mActivity,
                        mResource.getString(msg));
            }
        });
    }

    /**
     * Gson turns the body into a result bean. A null bean, or any exception while parsing or
     * handling, shows the generic bind failure. Only 200 reports success and closes the dialog;
     * 404 (wrong code), 409 (address owned by another account), 500 and unknown codes keep it
     * open. For example, code 403 shows the bind-failed text, a newline, then the status-code
     * label and 403.
     */
    private void onBindEmailResponse(String response) {
        try {
            Gson gson = new Gson();
            SettingResultBean resultBean = gson.fromJson(response, SettingResultBean.class);
            if (resultBean != null) {
                int code = resultBean.getCode();
                switch (code) {
                    case 200:
                        ToastUtils.showShortToast(mActivity, mResource
                                .getString("settings_bind_email_msg_success"));

                        // The entity is updated and the callback fired before the countdown is
                        // stopped and the dialog closed.
                        onResult(true);
                        mVerifyCodeView.closeTimer();
                        dismiss();
                        break;
                    case 404:
                        ToastUtils.showShortToast(mActivity, mResource
                                .getString("settings_common_error_invalid_verify_code"));
                        break;
                    case 409:
                        ToastUtils.showShortToast(mActivity, mResource
                                .getString("settings_bind_email_error_bind_to_another_account"));
                        break;
                    case 500:
                        ToastUtils.showShortToast(mActivity, mResource
                                .getString("settings_common_error_server_error"));
                        break;
                    default:
                        ToastUtils.showShortToast(mActivity, mResource
                                .getString("settings_common_error_bind_failed") + "\n" +
                                mResource.getString("settings_common_error_status_code") + code);
                        break;
                }
            } else {
                ToastUtils.showShortToast(mActivity, mResource
                        .getString("settings_common_error_bind_failed"));
            }
        } catch (Exception e) {
            StoreLog.e("Failed to bind email: " + e.getMessage());
            ToastUtils.showShortToast(mActivity, mResource
                    .getString("settings_common_error_bind_failed"));
        }
    }

    /**
     * Only the confirm button and the two inputs are toggled. The code button is not touched here.
     */
    private void setComponentsEnable(boolean b) {
        mConfirmBtn.setEnabled(b);
        mEmailEt.setEnabled(b);
        mVerifyCodeEt.setEnabled(b);
    }

    /**
     * Applies one skin style per view in a single call. It needs the views assigned in initView.
     */
    private void applySkin() {
        Skin.apply(mActivity, new Skin.Styleable[]{
                new Skin.Styleable(mContainer, Skin.Style.DIALOG_B),
                new Skin.Styleable(mBackIv, Skin.Style.ICON_BACK),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_B1),
                new Skin.Styleable(mEmailEt, Skin.Style.INPUT),
                new Skin.Styleable(mVerifyCodeEt, Skin.Style.INPUT),
                new Skin.Styleable(mConfirmBtn, Skin.Style.BUTTON_LONG)});
    }

    /**
     * Sets every item whose code matches "email" in any letter case to 1 on success or 0
     * otherwise. The typed address is stored only on success and only when user info exists, so a
     * forced failure leaves the old email unchanged. The callback, if present, receives the same
     * entity in both cases.
     */
    private void onResult(boolean isSuccess) {
        // update entity.
        List<AccountResult.Item> itemLists = mEntity.getItemList();
        for (AccountResult.Item item : itemLists) {
            if (item.getItemCode().equalsIgnoreCase("email")) {
                item.setStatus(isSuccess ? 1 : 0);
            }
        }
        mEntity.setItemList(itemLists);
        if (mEntity.getUserInfo() != null && isSuccess) {
            mEntity.getUserInfo().setEmail(mEmailEt.getText().toString().trim());
        }

        if (callback != null) {
            callback.onComplete(mEntity);
        }
    }
}
