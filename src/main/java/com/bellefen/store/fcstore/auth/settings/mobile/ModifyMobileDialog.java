/*
 * Lets a signed-in user replace the phone number bound to their account after confirming a verify
 * code sent to the current number. The constructor reads the current phone, area code and user id
 * from the given AccountResult, then wires listeners and styles the views. The verify-code view
 * calls canSendVerifyCode and onVerifyCodeSent to request a code for the old number. The confirm
 * button validates the new number, entered twice, and the code, then sends a bind request through
 * SettingsTask. On a 200 response, matching login history entries are rewritten, the cached
 * AccountResult is updated in place and passed to the callback, and the dialog closes.
 */
package com.bellefen.store.fcstore.auth.settings.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.common.utils.FCStoreUtils;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.store.fcstore.auth.FCAuthProvider;
import com.bellefen.store.fcstore.auth.history.HistoryBean;
import com.bellefen.store.fcstore.auth.history.HistoryUtils;
import com.bellefen.store.fcstore.auth.login.mobile.ui.MobileAreaCodeWindow;
import com.bellefen.store.fcstore.auth.model.AccountResult;
import com.bellefen.store.fcstore.auth.settings.AccountDialog;
import com.bellefen.store.fcstore.auth.settings.SettingCallBack;
import com.bellefen.store.fcstore.auth.settings.SettingResultBean;
import com.bellefen.store.fcstore.auth.settings.SettingsTask;
import com.bellefen.store.fcstore.auth.utils.AccountUtils;
import com.bellefen.store.fcstore.auth.widget.AreaCodeView;
import com.bellefen.store.fcstore.auth.widget.VerifyCodeView;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * This dialog is used to modify mobile.
 */

public class ModifyMobileDialog extends Dialog implements View.OnClickListener, MobileAreaCodeWindow.OnSelectListener, VerifyCodeView.OnSendVerifyCodeListener {

    /**
     * Host activity, used for resource lookup, toasts, history storage and the verify-code
     * request.
     */
    private final Activity mActivity;

    private FCResources mResource;
    private LinearLayout mContainer;
    private TextView mTitleTv;
    private LinearLayout mOldMobileInputLayout;
    private LinearLayout mNewMobileInputLayout;
    private LinearLayout mNewAgainInputLayout;
    private EditText mOldPhoneEt;
    private EditText mNewPhoneEt;
    private EditText mNewPhoneAgainEt;
    private EditText mVerifyCodeEt;
    private VerifyCodeView mVerifyCodeView;
    private Button mConfirmBtn;
    private ImageView mBackIv;
    private AreaCodeView mAreaCodeView;
    private AreaCodeView mAreaCodeAgainView;
    private final AccountDialog.FunctionCallback callback;
    /**
     * Read once in initView and changed in place by onResult after a successful bind; it may be
     * null, in which case the old number fields stay blank.
     */
    private final AccountResult mEntity; // Cache current entity
    /**
     * User id of the signed-in account, set only in initView; saveHistory matches history entries
     * against it.
     */
    private String fcId;
    /**
     * The current (old) number, set only in initView and never updated after a bind; the verify
     * code is always requested for this number, not the new one typed by the user.
     */
    private String phoneNumber;

    /**
     * The call order matters: initListener and applySkin use the views that initView looks up, so
     * initView must run first.
     */
    public ModifyMobileDialog(Activity activity, AccountResult entity, AccountDialog.FunctionCallback callback) {
        super(activity, FCResources.getInstance(activity).getStyleId("FCBaseTransparentDialog"));
        this.callback = callback;
        mActivity = activity;
        mEntity = entity;
        initView();
        initListener();
        applySkin();
    }

    /**
     * All layout and view ids are looked up by name through FCResources rather than through
     * generated R constants.
     */
    private void initView() {
        mResource = FCResources.getInstance(mActivity);
        setContentView(mResource.getLayoutId("bellefen_store_settings_modify_mobile_dialog"));

        mContainer = (LinearLayout)findViewById(mResource.getId("id_settings_modify_mobile_container"));
        mTitleTv = (TextView)findViewById(mResource.getId("id_settings_modify_mobile_title_tv"));
        mVerifyCodeView = (VerifyCodeView)findViewById(mResource.getId("id_settings_modify_mobile_verify_code_btn"));
        mOldMobileInputLayout = (LinearLayout)findViewById(mResource.getId("id_settings_modify_mobile_input_layout"));
        mNewMobileInputLayout = (LinearLayout)findViewById(mResource.getId("id_settings_modify_mobile_new_input_layout"));
        mNewAgainInputLayout = (LinearLayout)findViewById(mResource.getId("id_settings_modify_mobile_new_again"));

        // Kept local because it is only filled in and disabled here; the old area code is
        // display-only.
        AreaCodeView oldAreaCodeView = (AreaCodeView)findViewById(mResource.getId("id_settings_modify_mobile_old_area_code"));
        mOldPhoneEt = (EditText)findViewById(mResource.getId("id_settings_modify_mobile_old_et"));
        mNewPhoneEt = (EditText)findViewById(mResource.getId("id_settings_modify_mobile_new_et"));
        mNewPhoneAgainEt = (EditText)findViewById(mResource.getId("id_settings_modify_mobile_new_again_et"));
        mVerifyCodeEt = (EditText)findViewById(mResource.getId("id_settings_modify_mobile_verify_code_et"));
        mConfirmBtn = (Button)findViewById(mResource.getId("id_settings_modify_mobile_confirm_btn"));
        mBackIv = (ImageView)findViewById(mResource.getId("id_settings_modify_mobile_back_iv"));
        mAreaCodeView = (AreaCodeView)findViewById(mResource.getId("id_settings_modify_mobile_area_code"));
        mAreaCodeAgainView = (AreaCodeView)findViewById(mResource.getId("id_settings_modify_mobile_area_code_again"));

        // Without an entity or user info, phoneNumber and fcId stay null. Then
        // canSendVerifyCode() returns false and saveHistory() matches no history entry.
        if (mEntity != null && mEntity.getUserInfo() != null) {
            int areaCode = mEntity.getUserInfo().getArea();
            phoneNumber = mEntity.getUserInfo().getPhone();
            fcId = mEntity.getUserInfo().getUserId();
            // The old number is shown in its field, and the old area code picker is disabled so
            // the user cannot change it.
            mOldPhoneEt.setText(mEntity.getUserInfo().getPhone());
            oldAreaCodeView.setSelectedAreaCode(areaCode);
            oldAreaCodeView.setEnabled(false);
            // Both new-number pickers start on the old area code, so a user keeping the same
            // country only needs to type the number.
            mAreaCodeView.setSelectedAreaCode(areaCode);
            mAreaCodeAgainView.setSelectedAreaCode(areaCode);
        }
    }

    /**
     * All five listeners point back at this dialog, which is why it implements the three listener
     * interfaces.
     */
    private void initListener() {
        mConfirmBtn.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mVerifyCodeView.setOnSendVerifyCodeListener(this);
        mAreaCodeView.setOnSelectListener(this);
        mAreaCodeAgainView.setOnSelectListener(this);
        // Taps outside do not close the dialog; it closes only through the back key, the back icon
        // or a successful bind, and each of these stops the countdown timer.
        setCanceledOnTouchOutside(false);
    }

    /**
     * The timer is stopped after the default back handling, which cancels the dialog, so the
     * countdown does not keep running once the dialog is gone.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mVerifyCodeView.closeTimer();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mConfirmBtn.getId()) {
            bindMobile();
        } else if (id == mBackIv.getId()) {
            mVerifyCodeView.closeTimer();
            dismiss();
        }
    }

    @Override
    public void onSelect(String code) {
        mAreaCodeView.setSelectedText(code);
        mAreaCodeAgainView.setSelectedText(code);
    }

    @Override
    public boolean canSendVerifyCode() {
        // True only when an old number was loaded; TextUtils.isEmpty treats both null and "" as
        // empty, so without user info no code can be requested.
        return !TextUtils.isEmpty(phoneNumber);
    }

    @Override
    public void onVerifyCodeSent() {
        SettingsTask.getInstance().sendVerifyCode(mActivity, phoneNumber, "", 10, new SettingsTask.OnSendVerifyCode() {
            @Override
            public void onSuccess(JSONObject response) {
                // Re-enables the inputs on every response; the verify-code path never disables
                // them, so this only restores state left by an earlier bind request.
                componentsEnable(true);
                if (null != response) {
                    String resultCode = response.optString("status");
                    switch (resultCode) {
                        case "1" : // success
                            StoreLog.d("Send verify code success");
                            ToastUtils.showShortToast(mActivity, mResource.getString("bellefen_store_auth_mobile_send_verify_success"));
                            break;
                        // Every branch other than "1" stops the countdown so the send button
                        // becomes usable again at once.
                        case "2" : // time interval less min
                            mVerifyCodeView.closeTimer();
                            StoreLog.d("Interval not reached");
                            ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_mobile_error_send_verify_interval_not_reached"));
                            break;
                        case "3" : // send failed.
                            mVerifyCodeView.closeTimer();
                            StoreLog.d("Server response: Send failed");
                            ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_mobile_error_send_verify_failed"));
                            break;
                        case "404" : // invalidate phone number.
                            mVerifyCodeView.closeTimer();
                            StoreLog.d("invalidate phone number.");
                            ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_mobile_error_send_verify_failed"));
                            break;
                        default: // error.
                            mVerifyCodeView.closeTimer();
                            StoreLog.d("Send verify unknown status. status=" + resultCode);
                            ToastUtils.showShortToast(mActivity,
                                    mResource.getString("bellefen_store_common_unknown_error") + "\n"
                                            + mResource.getString("settings_common_error_status_code") + resultCode);
                            break;
                    }
                } else {
                    mVerifyCodeView.closeTimer();
                    ToastUtils.showShortToast(mActivity, mResource.getString("bellefen_store_common_unknown_error"));
                }
            }

            @Override
            public void onError(FCStoreError error) {
                componentsEnable(true);
                mVerifyCodeView.closeTimer();
                ToastUtils.showShortToast(mActivity, mResource.getString("bellefen_store_common_net_error"));
            }
        });
    }

    /**
     * Check bind mobile parameters.
     * 
     * @return Return true if data is valid, return false otherwise.
     */
    private boolean canBindMobile() {
        if (FCStoreUtils.isEditTextEmpty(mNewPhoneEt)) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_mobile_error_empty_mobile"));
            return false;
        }
        if (FCStoreUtils.isEditTextEmpty(mVerifyCodeEt)) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_mobile_error_empty_code"));
            return false;
        }

        if (FCStoreUtils.isEditTextEmpty(mNewPhoneAgainEt)) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_mobile_error_empty_mobile"));
            return false;
        }

        if (!FCStoreUtils.validatePhoneNumber(mAreaCodeView.getAreaCode(), mNewPhoneEt.getText().toString().trim())) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_mobile_error_invalid_mobile"));
            return false;
        }

        if (!FCStoreUtils.validatePhoneNumber(mAreaCodeAgainView.getAreaCode(), mNewPhoneAgainEt.getText().toString().trim())) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_mobile_error_invalid_mobile"));
            return false;
        }

        if (!FCStoreUtils.isValidVerifyCode(mVerifyCodeEt.getText().toString().trim())) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_mobile_error_invalid_code"));
            return false;
        }

        if (!mNewPhoneEt.getText().toString().trim().equals(mNewPhoneAgainEt.getText().toString().trim())) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_mobile_error_different_two_mobile"));
            return false;
        }

        return true;
    }

    /**
     * Update user's bound mobile.
     */
    private void bindMobile() {
        if (!canBindMobile()) {
            return;
        }

        // Disable components.
        componentsEnable(false);

        // Final so the anonymous callback can pass the exact number that was submitted to history
        // and the result handler, even if the field is edited while the request runs.
        final String mobile = mNewPhoneEt.getText().toString().trim();
        String verifyCode = mVerifyCodeEt.getText().toString().trim();
        // Only the first picker's area code is sent, converted to a string; the repeat picker is
        // used only for validation.
        SettingsTask.getInstance().bindMobile(mobile, String.valueOf(mAreaCodeView.getAreaCode()), verifyCode, 10, new SettingCallBack() {
            @Override
            public void onSuccess(String response) {
                // Inputs are re-enabled before the response is parsed, so the form is usable again
                // whatever the result code.
                componentsEnable(true);
                onBindMobileResponse(response, mobile);
            }

            @Override
            public void onError(FCStoreError error) {
                componentsEnable(true);
                String errorMsg;
                if (error.getErrorCode() == 0) {
                    errorMsg = "bellefen_store_common_net_error";
                } else {
                    errorMsg = "settings_modify_mobile_error_common_failure";
                }
                ToastUtils.showShortToast(mActivity, mResource.getString(errorMsg));
            }
        });
    }

    /**
     * Handle bind mobile response.
     * 
     * @param response The response string.
     */
    private void onBindMobileResponse(String response, String mobile) {
        try {
            Gson gson = new Gson();
            SettingResultBean resultEntity = gson.fromJson(response, SettingResultBean.class);
            if (null != resultEntity) {
                switch (resultEntity.getCode()) {
                case 200:
                    // History is saved before onResult() and dismiss(), and it uses fcId loaded
                    // when the dialog opened. Only a 200 code closes the dialog. Every other code
                    // leaves it open so the user can correct input and retry.
                    saveHistory(fcId, mobile);
                    ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_mobile_msg_success"));
                    onResult();
                    mVerifyCodeView.closeTimer();
                    dismiss();
                    break;
                case 402:
                    ToastUtils.showShortToast(mActivity, mResource.getString("settings_bind_mobile_error_invalid_mobile"));
                    break;
                case 403:
                    ToastUtils.showShortToast(mActivity, mResource.getString("settings_common_error_invalid_verify_code"));
                    break;
                case 404:
                    ToastUtils.showShortToast(mActivity, mResource.getString("settings_common_error_account_not_exist"));
                    break;
                case 409:
                    ToastUtils.showShortToast(mActivity, mResource.getString("settings_bind_mobile_error_bind_to_another_account"));
                    break;
                case 411:
                    ToastUtils.showShortToast(mActivity.getApplicationContext(), mResource.getString("settings_bind_mobile_error_bind_too_frequent"));
                    break;
                case 500:
                    ToastUtils.showShortToast(mActivity, mResource.getString("bellefen_store_common_server_error"));
                    break;
                // Unlisted codes show the general failure text plus the numeric code; for example,
                // a 418 shows the failure line followed by the status-code label and 418.
                default:
                    ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_mobile_error_common_failure") + "\n"
                            + mResource.getString("settings_common_error_status_code") + resultEntity.getCode());
                    break;
                }
            } else {
                ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_mobile_error_common_failure"));
            }
        } catch (Exception e) {
            StoreLog.e("Failed to modify mobile: " + e.getMessage());
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_mobile_error_common_failure"));
        }
    }

    /**
     * Save current phone number to history.
     * 
     * @param fcId The current fcId.
     * @param phone The current phone number.
     */
    private void saveHistory(String fcId, String phone) {
        List<HistoryBean> histories = HistoryUtils.getHistories(mActivity);
        if (null != histories && !histories.isEmpty()) {
            // Every entry with this fcId is updated, not only the first one. For mobile login
            // the account is always replaced. For other methods it is replaced only in the "cn"
            // store region, and only when the stored account is itself a CN phone number.
            for (HistoryBean entity : histories) { // Update all accounts that have same fcId.
                if (entity.getFCId().equals(fcId)) {
                    if ("mobile".equals(FCAuthProvider.mCurrentLoginMethod)) {
                        entity.setAccount(phone);
                        entity.setShowedAccount(AccountUtils.createShowedAccount(mActivity, phone, fcId, FCAuthProvider.mCurrentLoginMethod));
                        // The timestamp is set to now, so any ordering of history by time treats
                        // this account as the most recently used.
                        entity.setTimeStap(System.currentTimeMillis());
                    } else if ("cn".equalsIgnoreCase(CommonCapabilities.getInstance().getStoreRegion()) && FCStoreUtils.isPhoneNumberInCN(entity.getAccount())) {
                        entity.setAccount(phone);
                        entity.setShowedAccount(AccountUtils.createShowedAccount(mActivity, phone, fcId, FCAuthProvider.mCurrentLoginMethod));
                        entity.setTimeStap(System.currentTimeMillis());
                    }
                }
            }
            // The list is written back even when no entry matched, which rewrites the same data
            // unchanged.
            HistoryUtils.saveHistories(mActivity, histories);
        }
    }

    /**
     * Enable or disable components. Used when send request to server and receive response from server.
     *
     * @param enable Set true to enable, set false to disable.
     */
    private void componentsEnable(boolean enable) {
        mAreaCodeView.setEnabled(enable);
        mAreaCodeAgainView.setEnabled(enable);
        mConfirmBtn.setEnabled(enable);
        mVerifyCodeEt.setEnabled(enable);
        mNewPhoneEt.setEnabled(enable);
        mNewPhoneAgainEt.setEnabled(enable);
    }

    /**
     * Pairs each view with a skin style; it depends on initView having filled every field, because
     * a null view would be passed to Skin.apply.
     */
    private void applySkin() {
        Skin.apply(mActivity, new Skin.Styleable(mContainer, Skin.Style.DIALOG_B),
                new Skin.Styleable(mBackIv, Skin.Style.ICON_BACK),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_B1),
                new Skin.Styleable(mOldMobileInputLayout, Skin.Style.INPUT),
                new Skin.Styleable(mNewMobileInputLayout, Skin.Style.INPUT),
                new Skin.Styleable(mNewAgainInputLayout, Skin.Style.INPUT),
                new Skin.Styleable(mOldPhoneEt, Skin.Style.INPUT_INNER),
                new Skin.Styleable(mVerifyCodeEt, Skin.Style.INPUT),
                new Skin.Styleable(mNewPhoneEt, Skin.Style.INPUT_INNER),
                new Skin.Styleable(mNewPhoneAgainEt, Skin.Style.INPUT_INNER),
                new Skin.Styleable(mConfirmBtn, Skin.Style.BUTTON_LONG));
    }

    /**
     * Reads the new number again from the field, trimmed, which matches the submitted value unless
     * the field was edited before the response arrived. The area code comes from the first picker,
     * the same one sent with the request.
     */
    private void onResult() {
        // The cached AccountResult is changed in place, so the caller receives the same object
        // with the new phone and area code.
        mEntity.getUserInfo().setPhone(mNewPhoneEt.getText().toString().trim());
        mEntity.getUserInfo().setArea(mAreaCodeView.getAreaCode());
        // The callback is optional; without one the entity is still updated but no one is
        // notified.
        if (callback != null) {
            callback.onComplete(mEntity);
        }
    }
}
