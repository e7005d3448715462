/*
 * Lets the user bind a phone number to the account held in an AccountResult: they pick an area
 * code, type a number, request a verify code and confirm. VerifyCodeView calls canSendVerifyCode
 * before onVerifyCodeSent, which asks SettingsTask.sendVerifyCode for a code; the confirm button
 * runs canBindMobile and then SettingsTask.bindMobile, whose JSON reply is parsed in
 * onBindMobileResponse. On success, or on a back-icon exit while forceCallback is set, onResult
 * updates the phone item and user info in the shared entity and passes it to the FunctionCallback.
 * The forceCallback flag also decides whether the back key can cancel the dialog.
 */
package com.obtarel.store.dstore.auth.settings.mobile;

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
import com.obtarel.store.dstore.auth.widget.AreaCodeView;
import com.obtarel.store.dstore.auth.widget.VerifyCodeView;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class BindMobileDialog extends Dialog implements View.OnClickListener, VerifyCodeView.OnSendVerifyCodeListener {

    /**
     * Changed in place by onResult and handed back through callback, so the caller gets the same
     * object it passed in.
     */
    private final AccountResult mEntity;
    /**
     * May be null; onResult checks it before calling.
     */
    private final AccountDialog.FunctionCallback callback;

    private LinearLayout mContainer;
    private TextView mTitleTv;
    private ImageView mBackIv;
    private VerifyCodeView mVerifyCodeView;
    private LinearLayout mInputLayout;
    private EditText mPhoneNumberEt;
    private EditText mVerifyCodeEt;
    private Button mConfirmBtn;
    private final Activity mActivity;
    private AreaCodeView mAreaCodeView;
    /**
     * Set in initView and used by every toast to look up strings by name.
     */
    private LCXResources mResource;
    /**
     * When true, the back key cannot cancel the dialog and the back icon reports a failed bind
     * through onResult(false); when false, leaving reports nothing.
     */
    private final boolean mForceCallback;

    public BindMobileDialog(Activity activity, AccountResult entity, AccountDialog.FunctionCallback callback, boolean forceCallback) {
        super(activity, LCXResources.getInstance(activity).getStyleId("LCMBaseTransparentDialog"));
        this.callback = callback;
        this.mActivity = activity;
        this.mEntity = entity;
        mForceCallback = forceCallback;
        // initView must come first: initListener and applySkin both use the views it finds.
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        // All layout, id and string lookups go through this by resource name rather than compiled
        // ids.
        mResource = LCXResources.getInstance(mActivity);
        setContentView(mResource.getLayoutId("dena_store_settings_bind_mobile_dialog"));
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

    private void initListener() {
        mConfirmBtn.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mVerifyCodeView.setOnSendVerifyCodeListener(this);

        setCanceledOnTouchOutside(false);
        // With forceCallback the back key is ignored, so the dialog can only close through the
        // back icon, which reports onResult(false), or through a successful bind.
        setCancelable(!mForceCallback);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by their looked-up ids, so only the back icon and the confirm button
        // lead anywhere.
        int id = view.getId();
        if (id == mBackIv.getId()) {
            // The send-code timer is closed before the dialog goes away.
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
    public boolean canSendVerifyCode() {
        if (DenaStoreUtils.isEditTextEmpty(mPhoneNumberEt)) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_bind_mobile_error_empty_mobile"));
            return false;
        }
        if (!DenaStoreUtils.validatePhoneNumber(mAreaCodeView.getAreaCode(), mPhoneNumberEt.getText().toString().trim())) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_bind_mobile_error_invalid_mobile"));
            return false;
        }
        return true;
    }

    @Override
    public void onVerifyCodeSent() {
        // Runs only after canSendVerifyCode has passed; the number is trimmed and the area code is
        // sent as its decimal string.
        String phoneNum = mPhoneNumberEt.getText().toString().trim();
        SettingsTask.getInstance().sendVerifyCode(mActivity,
                phoneNum,
                String.valueOf(mAreaCodeView.getAreaCode()),
                1,
                new SettingsTask.OnSendVerifyCode() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (result != null) {
                            // optString gives an empty string when status is missing, so such a
                            // reply falls through to the default branch.
                            String status = result.optString("status");
                            switch (status) {
                                // Only status "1" leaves the timer running; every other status, a
                                // null result and a transport error all close it.
                                case "1":
                                    StoreLog.d("Send verify code success");
                                    ToastUtils.showShortToast(mActivity.getApplicationContext(),
                                            mResource.getString("dena_store_tw_auth_mobile_send_verify_success"));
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
                                    // Unknown statuses show the raw value: for status "7" the
                                    // toast is the unknown-error text, a newline, the status-code
                                    // label and 7.
                                    ToastUtils.showShortToast(mActivity.getApplicationContext(),
                                            mResource.getString("dena_store_base_mobile_err_msg_unknown_error") +
                                                    "\n" + mResource.getString("settings_common_error_status_code") + status);
                                    break;
                            }
                        } else {
                            mVerifyCodeView.closeTimer();
                            ToastUtils.showShortToast(mActivity.getApplicationContext(),
                                    mResource.getString("dena_store_base_mobile_err_msg_unknown_error"));
                        }
                    }

                    @Override
                    public void onError(DStoreError error) {
                        // Any send error gets the same no-network message, whatever the error
                        // carries.
                        ToastUtils.showShortToast(mActivity.getApplicationContext(),
                                mResource.getString("dena_store_base_common_error_without_net"));
                        mVerifyCodeView.closeTimer();
                    }
                });
    }

    /**
     * Checks run in a fixed order (empty number, empty code, number format, code format) and stop
     * at the first failure, so each press shows at most one toast.
     */
    private boolean canBindMobile() {
        if (DenaStoreUtils.isEditTextEmpty(mPhoneNumberEt)) {
            ToastUtils.showShortToast(mActivity.getApplicationContext(),
                    mResource.getString("settings_bind_mobile_error_empty_mobile"));
            return false;
        }
        if (DenaStoreUtils.isEditTextEmpty(mVerifyCodeEt)) {
            ToastUtils.showShortToast(mActivity.getApplicationContext(),
                    mResource.getString("settings_bind_mobile_error_empty_code"));
            return false;
        }

        if (!DenaStoreUtils.validatePhoneNumber(mAreaCodeView.getAreaCode(), mPhoneNumberEt.getText().toString().trim())) {
            ToastUtils.showShortToast(mActivity.getApplicationContext(),
                    mResource.getString("settings_bind_mobile_error_invalid_mobile"));
            return false;
        }

        if (!DenaStoreUtils.isValidVerifyCode(mVerifyCodeEt.getText().toString().trim())) {
            ToastUtils.showShortToast(mActivity.getApplicationContext(),
                    mResource.getString("settings_bind_mobile_error_invalid_code"));
            return false;
        }

        return true;
    }

    private void bindMobile() {
        if (!canBindMobile()) {
            return;
        }

        // Disables the number field, the send-code view and the confirm button so the request
        // cannot be started again while it runs; both callbacks enable them again.
        componentsEnable(false);

        String phoneNum = mPhoneNumberEt.getText().toString().trim();
        String code = mVerifyCodeEt.getText().toString().trim();
        // The trimmed number, the area code as a string and the trimmed code are sent together;
        // the reply arrives as a raw string for onBindMobileResponse.
        SettingsTask.getInstance().bindMobile(phoneNum, String.valueOf(mAreaCodeView.getAreaCode()), code,
                1, new SettingCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // Controls come back before the reply is parsed, so they are usable again
                        // even when the reply reports a failure.
                        componentsEnable(true);
                        onBindMobileResponse(result);
                    }

                    @Override
                    public void onError(DStoreError dStoreError) {
                        componentsEnable(true);
                        String errMsgKey = "settings_common_error_bind_failed";
                        // An error code of 0 is shown as a no-network message; any other code gets
                        // the generic bind-failed text.
                        if (dStoreError.getErrorCode() == 0) {
                            errMsgKey = "dena_store_base_common_error_without_net";
                        }
                        ToastUtils.showShortToast(mActivity,
                                mResource.getString(errMsgKey));
                    }
                });
    }

    private void onBindMobileResponse(String result) {
        try {
            // Gson maps the reply onto SettingResultBean; malformed JSON throws into the catch
            // below, and a null or empty string gives null, handled by the else branch.
            SettingResultBean settingResultBean = new Gson().fromJson(result, SettingResultBean.class);
            if (settingResultBean != null) {
                switch (settingResultBean.getCode()) {
                    // On 200 the entity is updated and reported through onResult(true) before the
                    // timer is closed and the dialog dismissed; every other code only shows a
                    // toast and leaves the dialog open for another attempt.
                    case 200:
                        ToastUtils.showShortToast(mActivity.getApplicationContext(),
                                mResource.getString("settings_bind_mobile_msg_success"));
                        onResult(true);
                        mVerifyCodeView.closeTimer();
                        dismiss();
                        break;
                    case 403:
                        ToastUtils.showShortToast(mActivity.getApplicationContext(),
                                mResource.getString("settings_common_error_invalid_verify_code"));
                        break;
                    case 404:
                        ToastUtils.showShortToast(mActivity.getApplicationContext(),
                                mResource.getString("settings_common_error_account_not_exist"));
                        break;
                    case 409:
                        ToastUtils.showShortToast(mActivity.getApplicationContext(),
                                mResource.getString("settings_bind_mobile_error_bind_to_another_account"));
                        break;
                    case 411:
                        ToastUtils.showShortToast(mActivity.getApplicationContext(),
                                mResource.getString("settings_bind_mobile_error_bind_too_frequent"));
                        break;
                    case 500:
                        ToastUtils.showShortToast(mActivity.getApplicationContext(),
                                mResource.getString("dena_store_base_mobile_err_msg_server_error_500"));
                        break;
                    default:
                        // Unlisted codes show the number: code 418 gives the bind-failed text, a
                        // newline, the status-code label and 418.
                        ToastUtils.showShortToast(mActivity.getApplicationContext(),
                                mResource.getString("settings_common_error_bind_failed") + "\n" +
                                        mResource.getString("settings_common_error_status_code") + settingResultBean.getCode());
                        break;
                }
            } else {
                ToastUtils.showShortToast(mActivity.getApplicationContext(),
                        mResource.getString("settings_common_error_bind_failed"));
            }
        } catch (Exception e) {
            // Any exception here, including one thrown by the callback inside onResult, is logged
            // and shown as the bind-failed toast.
            StoreLog.e("Failed to bind mobile: " + e.getMessage());
            ToastUtils.showShortToast(mActivity.getApplicationContext(),
                    mResource.getString("settings_common_error_bind_failed"));
        }
    }

    /**
     * Toggles the controls that could start a new send or bind request or change the number being
     * bound.
     */
    private void componentsEnable(boolean enable) {
        mPhoneNumberEt.setEnabled(enable);
        mVerifyCodeView.setEnabled(enable);
        mConfirmBtn.setEnabled(enable);
    }

    /**
     * Must run after initView, since each Styleable pairs one of the found views with its style.
     */
    private void applySkin() {
        Skin.apply(
                getContext(),
                new Skin.Styleable[]{
                        new Skin.Styleable(mContainer, Skin.Style.DIALOG_B),
                        new Skin.Styleable(mTitleTv, Skin.Style.TITLE_B1),
                        new Skin.Styleable(mBackIv, Skin.Style.ICON_BACK),
                        new Skin.Styleable(mInputLayout, Skin.Style.INPUT),
                        new Skin.Styleable(mPhoneNumberEt, Skin.Style.INPUT_INNER),
                        new Skin.Styleable(mVerifyCodeEt, Skin.Style.INPUT),
                        new Skin.Styleable(mConfirmBtn, Skin.Style.BUTTON_LONG)
                }
        );
    }

    /**
     * Sets status 1 on success or 0 on failure for each item whose code is "phone" or "mobile",
     * ignoring case, then writes the list back to the entity.
     */
    private void onResult(boolean isBindSuccess) {
        List<AccountResult.Item> itemList = this.mEntity.getItemList();
        for (AccountResult.Item item : itemList) {
            if (item.getItemCode().equalsIgnoreCase("phone") ||
                    item.getItemCode().equalsIgnoreCase("mobile")) {
                item.setStatus(isBindSuccess ? 1 : 0);
            }
        }
        this.mEntity.setItemList(itemList);

        // The phone number and area code are copied only on success and only when user info
        // exists; a failure leaves the stored values unchanged.
        if (this.mEntity.getUserInfo() != null) {
            if (isBindSuccess) {
                this.mEntity.getUserInfo().setPhone(this.mPhoneNumberEt.getText().toString().trim());
                this.mEntity.getUserInfo().setArea(this.mAreaCodeView.getAreaCode());
            }
        }

        // The callback, if set, receives the same entity instance given to the constructor, now
        // updated.
        if (callback != null) {
            this.callback.onComplete(this.mEntity);
        }
    }
}
