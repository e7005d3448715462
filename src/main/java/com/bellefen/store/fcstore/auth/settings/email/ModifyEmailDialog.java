/*
 * Lets a signed-in user replace the account email: it shows the current address, sends a
 * verification code to that current address, then submits the new address with the typed code.
 * Views are looked up once in initView and wired in initListener. The VerifyCodeView listener
 * methods send the code, and the confirm button runs validation, the bind request and response
 * parsing in turn. On a 200 result the dialog rewrites matching login history, updates the
 * AccountResult passed in and reports it through the callback before dismissing. Every failure
 * path ends in a toast and leaves the dialog open.
 */
package com.bellefen.store.fcstore.auth.settings.email;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.common.utils.FCStoreUtils;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.store.fcstore.auth.history.HistoryBean;
import com.bellefen.store.fcstore.auth.history.HistoryUtils;
import com.bellefen.store.fcstore.auth.model.AccountResult;
import com.bellefen.store.fcstore.auth.settings.AccountDialog;
import com.bellefen.store.fcstore.auth.settings.SettingCallBack;
import com.bellefen.store.fcstore.auth.settings.SettingResultBean;
import com.bellefen.store.fcstore.auth.settings.SettingsTask;
import com.bellefen.store.fcstore.auth.widget.VerifyCodeView;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class ModifyEmailDialog extends Dialog implements View.OnClickListener,
        VerifyCodeView.OnSendVerifyCodeListener {

    /**
     * Host activity, used for resource lookup, toasts, history storage and skinning.
     */
    private
    final Activity mActivity;
    /**
     * Current email read from the entity's user info. It is both the prefilled old address and the
     * address the verification code is sent to.
     */
    private String email;
    /**
     * User id from the entity, used to pick which saved history entries belong to this account.
     */
    private String fcId;
    private LinearLayout mContainer;
    private ImageView mBackIv;
    private TextView mTitleTv;
    private VerifyCodeView mVerifyCodeView;
    private EditText mOldEmailEt;
    private EditText mNewEmailEt;
    private EditText mNewAgainEt;
    private EditText mVerifyCodeEt;
    private Button mConfirmBtn;

    private FCResources mResource;

    /**
     * callback
     */
    private
    final AccountDialog.FunctionCallback callback;

    /**
     * data
     */
    private
    final AccountResult mEntity;


    public ModifyEmailDialog(Activity activity, AccountResult entity,
                             AccountDialog.FunctionCallback callback) {
        super(activity, FCResources.getInstance(activity).getStyleId(
                "FCBaseTransparentDialog"));

        mActivity = activity;
        this.callback = callback;
        mEntity = entity;

        // initView must come first because initListener and applySkin dereference the views and
        // the resource helper it assigns.
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        mResource = FCResources.getInstance(mActivity);
        setContentView(mResource
                .getLayoutId("bellefen_store_settings_modify_email_dialog"));

        mContainer = (LinearLayout) findViewById(mResource
                .getId("id_settings_modify_email_container"));
        mTitleTv = (TextView) findViewById(mResource
                .getId("id_settings_modify_email_title_tv"));

        mVerifyCodeView = (VerifyCodeView) findViewById(mResource
                .getId("id_settings_modify_email_verify_code_btn"));
        mOldEmailEt = (EditText) findViewById(mResource
                .getId("id_settings_modify_email_old_tv"));
        mNewEmailEt = (EditText) findViewById(mResource
                .getId("id_settings_modify_email_new_et"));
        mNewAgainEt = (EditText) findViewById(mResource
                .getId("id_settings_modify_email_new_again_et"));

        mVerifyCodeEt = (EditText) findViewById(mResource
                .getId("id_settings_modify_email_verify_code_et"));

        mConfirmBtn = (Button) findViewById(mResource
                .getId("id_settings_modify_email_confirm_btn"));
        mBackIv = (ImageView) findViewById(
                mResource.getId("id_settings_modify_email_back_iv"));

        // The entity's user info is read without a null check, so it has to be present when the
        // dialog is built. The id and address are cached once here.
        fcId = mEntity.getUserInfo().getUserId();
        email = mEntity.getUserInfo().getEmail();

        mOldEmailEt.setText(email);
    }

    private void initListener() {
        mBackIv.setOnClickListener(this);
        mVerifyCodeView.setOnSendVerifyCodeListener(this);
        mConfirmBtn.setOnClickListener(this);
        // Touches outside are ignored, so only the back icon, the back key or a successful bind
        // close the dialog.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The countdown is stopped after the default back handling so it does not keep running
        // once the dialog is gone.
        mVerifyCodeView.closeTimer();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id. Back stops the countdown before dismissing, and confirm starts
        // the validated bind.
        if (v.getId() == mBackIv.getId()) {
            mVerifyCodeView.closeTimer();
            dismiss();
        } else if (v.getId() == mConfirmBtn.getId()) {
            bindEmail();
        }
    }

    @Override
    public boolean canSendVerifyCode() {

        // Returns true only when the cached current address is non-empty. Nothing typed in the
        // new-email fields is checked here, because the code is sent to the current address.
        return !TextUtils.isEmpty(email);

    }

    @Override
    public void onVerifyCodeSent() {

        // Sends the code to the current address. Only status 200 leaves the countdown running;
        // 404, 500, any other status and a null body all close the timer so the user can request
        // again. A response without "status" reads as -1 and falls to default, so the toast ends
        // with the status-code label followed by -1.
        SettingsTask.getInstance().sendVerifyEmail(email,
                new SettingsTask.OnSendVerifyEmail() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {
                            int status = response.optInt("status", -1);
                            switch (status) {
                                case 200:
                                    StoreLog.d("Send verify email success");
                                    ToastUtils.showShortToast(mActivity, mResource
                                            .getString("settings_common_send_verify_msg_success"));
                                    break;
                                case 404:
                                    StoreLog.d("Invalid email");
                                    ToastUtils.showShortToast(mActivity, mResource
                                            .getString("settings_modify_email_error_invalid_email"));
                                    mVerifyCodeView.closeTimer();
                                    break;
                                case 500:
                                    StoreLog.d("Send verify email failed");
                                    ToastUtils.showShortToast(mActivity, mResource
                                            .getString("bellefen_store_common_server_error"));
                                    mVerifyCodeView.closeTimer();
                                    break;
                                default:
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
                    public void onError(FCStoreError error) {
                        String msg;
                        // Error code 0 is treated as a network failure and gets the network
                        // message, and any other code gets the generic send error. Both paths stop
                        // the countdown.
                        if (error.getErrorCode() == 0) {
                            msg =
                                    "bellefen_store_common_net_error";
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

    private boolean canBindEmail() {

        if (FCStoreUtils.isEditTextEmpty(mNewEmailEt)) {
            ToastUtils.showShortToast(mActivity, mResource
                    .getString("settings_modify_email_error_empty_email"));
            return false;
        }

        if (FCStoreUtils.isEditTextEmpty(mVerifyCodeEt)) {
            ToastUtils.showShortToast(mActivity, mResource
                    .getString("settings_modify_email_error_empty_code"));
            return false;
        }

        if (FCStoreUtils.isEditTextEmpty(mNewAgainEt)) {
            ToastUtils.showShortToast(mActivity, mResource
                    .getString("settings_modify_email_error_empty_email"));
            return false;
        }

        if (!mNewEmailEt.getText().toString().trim()
                .equals(mNewAgainEt.getText().toString().trim())) {
            ToastUtils.showShortToast(mActivity, mResource
                    .getString("settings_modify_email_error_different_two_emails"));
            return false;
        }

        if (!FCStoreUtils.isEmail(mNewEmailEt.getText().toString().trim())) {
            ToastUtils.showShortToast(mActivity, mResource
                    .getString("settings_modify_email_error_invalid_email"));
            return false;
        }

        if (!FCStoreUtils.isValidVerifyCode(mVerifyCodeEt.getText().toString().trim())) {
            ToastUtils.showShortToast(mActivity, mResource
                    .getString("settings_modify_email_error_invalid_code"));
            return false;
        }

        return true;
    }

    private void bindEmail() {
        if (!canBindEmail()) {
            return;
        }

        // Inputs and confirm stay disabled while the request runs so it cannot be submitted twice.
        // Both callbacks re-enable them before doing anything else.
        setComponentsEnable(false);

        // This local shadows the field: the field keeps the old address, and this holds the new
        // one being bound.
        String email = mNewEmailEt.getText().toString().trim();
        String verifyCode = mVerifyCodeEt.getText().toString().trim();
        SettingsTask.getInstance().bindEmail(email, verifyCode, new SettingCallBack() {
            @Override
            public void onSuccess(String response) {
                setComponentsEnable(true);

                onBindEmailResponse(response);
            }

            @Override
            public void onError(FCStoreError error) {
                setComponentsEnable(true);

                String msg;
                // Same split as when sending: code 0 means a network error, and any other code
                // means a generic bind failure. The dialog stays open for a retry.
                if (error.getErrorCode() == 0) {
                    msg =
                            "bellefen_store_common_net_error";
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
     * Parses the body with Gson. A null result and any thrown exception, such as malformed JSON,
     * both show the generic bind failure. Only code 200 closes the dialog; 404, 409, 500 and
     * unknown codes only toast. For example, code 418 shows the bind-failed text, a newline, then
     * the status-code label and 418.
     */
    private void onBindEmailResponse(String response) {
        try {
            Gson gson = new Gson();
            SettingResultBean resultBean = gson.fromJson(response, SettingResultBean.class);
            if (resultBean != null) {
                int code = resultBean.getCode();
                switch (code) {
                    case 200:
                        // On success, stored history, the entity and the callback are all updated
                        // before the countdown stops and the dialog is dismissed, so the caller
                        // sees the new address.
                        saveHistory(fcId, mNewEmailEt.getText().toString().trim());

                        ToastUtils.showShortToast(mActivity, mResource
                                .getString("settings_modify_email_msg_success"));

                        onResult();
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
                                .getString("bellefen_store_common_server_error"));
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
            StoreLog.e("Failed to modify email: " + e.getMessage());
            ToastUtils.showShortToast(mActivity, mResource
                    .getString("settings_common_error_bind_failed"));
        }
    }

    /**
     * Loads saved login history and does nothing when there is none. Each entry with this user's
     * id whose stored account is an email gets its account and shown account replaced by the new
     * address and its timestamp refreshed. Entries stored under other account kinds keep their
     * value. The whole list is then written back, whether or not anything changed.
     */
    private void saveHistory(String fcId, String newEmail) {
        List<HistoryBean> histories = HistoryUtils.getHistories(mActivity);

        if (histories == null || histories.isEmpty()) {
            return;
        }

        for (HistoryBean history : histories) {
            if (history.getFCId().equals(fcId)) {
                if (FCStoreUtils.isEmail(history.getAccount())) {
                    history.setAccount(newEmail);
                    history.setShowedAccount(newEmail);
                    history.setTimeStap(System.currentTimeMillis());
                }
            }
        }

        HistoryUtils.saveHistories(mActivity, histories);
    }

    /**
     * Toggles the old email field, the code button, both new-email fields and confirm together.
     * The code input field is not in this set.
     */
    private void setComponentsEnable(boolean b) {
        mOldEmailEt.setEnabled(b);
        mVerifyCodeView.setEnabled(b);
        mNewEmailEt.setEnabled(b);
        mNewAgainEt.setEnabled(b);
        mConfirmBtn.setEnabled(b);
    }

    /**
     * Maps each view to a skin style in one call. It needs the views assigned in initView.
     */
    private void applySkin() {
        Skin.apply(mActivity, new Skin.Styleable[]{
                new Skin.Styleable(mContainer, Skin.Style.DIALOG_B),
                new Skin.Styleable(mBackIv, Skin.Style.ICON_BACK),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_B1),
                new Skin.Styleable(mOldEmailEt, Skin.Style.INPUT),
                new Skin.Styleable(mVerifyCodeEt, Skin.Style.INPUT),
                new Skin.Styleable(mNewEmailEt, Skin.Style.INPUT),
                new Skin.Styleable(mNewAgainEt, Skin.Style.INPUT),
                new Skin.Styleable(mConfirmBtn, Skin.Style.BUTTON_LONG)
        });
    }

    /**
     * Marks each item whose code is exactly "email" with status 1 and stores the trimmed new
     * address in the user info. It then hands the same entity to the callback, if one was given.
     */
    private void onResult() {
        // update entity.
        List<AccountResult.Item> itemLists = mEntity.getItemList();
        for (AccountResult.Item item : itemLists) {
            if (item.getItemCode().equals("email")) {
                item.setStatus(1);
            }
        }
        mEntity.setItemList(itemLists);
        mEntity.getUserInfo().setEmail(mNewEmailEt.getText().toString().trim());

        if (callback != null) {
            callback.onComplete(mEntity);
        }
    }
}
