/*
 * Shows a dialog where the user chooses a first password and confirms it, validates the pair
 * locally, and sends it through SettingsTask. The constructor inflates the layout, wires listeners
 * and applies the skin in that order, since later steps use the views found in initView. A confirm
 * click runs the checks, disables the inputs until the callback returns, then parses the response
 * into a SettingResultBean whose code picks the toast. On code 200 the account entity passed in is
 * updated so its "password" item is marked with status 1 and handed to the caller's callback
 * before the dialog closes.
 */
package com.obtarel.store.dstore.auth.settings.password;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.common.utils.DStoreError;
import com.obtarel.store.common.utils.DenaStoreUtils;
import com.obtarel.store.common.utils.StoreLog;
import com.obtarel.store.dstore.auth.DenaAuthProvider;
import com.obtarel.store.dstore.auth.model.AccountResult;
import com.obtarel.store.dstore.auth.settings.AccountDialog;
import com.obtarel.store.dstore.auth.settings.SettingCallBack;
import com.obtarel.store.dstore.auth.settings.SettingResultBean;
import com.obtarel.store.dstore.auth.settings.SettingsTask;
import com.google.gson.Gson;

import java.util.List;

public class SetPasswordDialog extends Dialog implements
        View.OnClickListener {

    /**
     * May be null; onResult checks for null before reporting the updated entity.
     */
    private final AccountDialog.FunctionCallback mCallback;

    private final Activity mActivity;
    /**
     * The account data whose item list is edited in place after a successful set.
     */
    private final AccountResult mEntity;

    private RelativeLayout mContainer;
    private TextView mTitleTv;
    private EditText mPwdEt;
    private EditText mConfirmPwdEt;
    private Button mConfirmBtn;
    private ImageView mBackIv;

    /**
     * Assigned in initView rather than the constructor, so it is null until initView has run.
     */
    private LCXResources mResource;

    public SetPasswordDialog(Activity activity, AccountResult entity, AccountDialog.FunctionCallback callback) {
        super(activity,
                LCXResources.getInstance(activity)
                        .getStyleId("LCMBaseTransparentDialog"));
        this.mActivity = activity;
        this.mCallback = callback;
        this.mEntity = entity;

        // Order matters: initView also sets mResource, which initListener, applySkin and every
        // toast depend on.
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        mResource = LCXResources.getInstance(mActivity);
        setContentView(mResource.getLayoutId("dena_store_settings_set_password_dialog"));
        mContainer = (RelativeLayout) findViewById(mResource.getId("id_settings_set_pwd_container"));
        mTitleTv = (TextView) findViewById(mResource.getId("id_settings_set_pwd_title_tv"));
        mPwdEt = (EditText) findViewById(mResource.getId("id_settings_set_pwd_input_et"));
        mConfirmPwdEt = (EditText) findViewById(mResource.getId("id_settings_set_pwd_confirm_et"));
        mConfirmBtn = (Button) findViewById(mResource.getId("id_settings_set_pwd_confirm_btn"));
        mBackIv = (ImageView) findViewById(mResource.getId("id_settings_set_pwd_back_iv"));
    }

    private void initListener() {
        mConfirmBtn.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        // Outside taps never close the dialog; only the back icon or a 200 response do.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == mBackIv.getId()) {
            dismiss();
        } else if (id == mConfirmBtn.getId()) {
            // set password
            setPassword();
        }
    }

    /**
     * Checks stop at the first failure and show a single toast; emptiness is checked before
     * equality, and equality before the validity rule.
     */
    private boolean canSetPassword() {
        if (DenaStoreUtils.isEditTextEmpty(mPwdEt)) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_set_pwd_error_empty_pwd"));
            return false;
        } else if (DenaStoreUtils.isEditTextEmpty(mConfirmPwdEt)) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_set_pwd_error_empty_pwd"));
            return false;
        } else if (!mPwdEt.getText().toString().trim().equals(mConfirmPwdEt.getText().toString().trim())) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_set_pwd_error_not_equal"));
            return false;
        } else if (!DenaStoreUtils.isPwdValid(DenaAuthProvider.isMigration, mPwdEt.getText().toString().trim())) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_set_pwd_error_invalid_pwd"));
            return false;
        }
        return true;
    }

    private void setPassword() {
        if (!canSetPassword()) {
            return;
        }

        // Disabling the fields and the button blocks repeated submits until either callback runs
        // and re-enables them.
        setComponentsEnable(false);
        // The first argument is 0 here, with null in place of an old password; only the trimmed
        // new password is sent.
        SettingsTask.getInstance().setPassword(0, null, mPwdEt.getText().toString().trim(), new SettingCallBack() {
            @Override
            public void onSuccess(String jsonStr) {
                setComponentsEnable(true);

                onResponse(jsonStr);
            }

            @Override
            public void onError(DStoreError error) {
                setComponentsEnable(true);

                String textRef;
                // An error code of 0 picks a separate message key; all other codes share the
                // common failure text.
                if (error.getErrorCode() == 0) {
                    textRef = "dena_store_base_common_error_without_net";
                } else {
                    textRef = "settings_set_pwd_error_common_failure";
                }
                ToastUtils.showShortToast(mActivity, mResource.getString(textRef));
            }
        });
    }

    private void onResponse(String jsonStr) {
        try {
            // Gson returns null for a null or empty body, which leads to the generic toast;
            // malformed JSON throws and is caught below.
            SettingResultBean result = new Gson().fromJson(jsonStr, SettingResultBean.class);
            if (result != null) {
                int code = result.getCode();
                switch (code) {
                    case 200:
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_set_pwd_msg_success"));
                        // The entity is updated and reported before dismiss, so the caller
                        // receives it while this dialog is still showing.
                        onResult();
                        dismiss();
                        break;
                    case 401:
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_set_pwd_error_duplicate_pwd"));
                        break;
                    case 402:
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_set_pwd_error_invalid_pwd"));
                        break;
                    case 403:
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_set_pwd_error_wrong_old_pwd"));
                        break;
                    case 409:
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_set_pwd_error_already_set"));
                        break;
                    case 500:
                        ToastUtils.showShortToast(mActivity, mResource.getString("dena_store_base_mobile_err_msg_server_error_500"));
                        break;
                    default:
                        // Unlisted codes show the failure text, a newline, then the status label
                        // and the number, for example 418 yields the failure line and then the
                        // label with 418.
                        ToastUtils.showShortToast(mActivity,
                                mResource.getString("settings_set_pwd_error_common_failure") + "\n" +
                                        mResource.getString("settings_common_error_status_code") + result.getCode());
                        break;
                }
            } else {
                ToastUtils.showShortToast(mActivity,
                        mResource.getString("settings_set_pwd_error_common_failure"));
            }
        } catch (Exception e) {
            // Any exception thrown while parsing or building the toast ends in the common failure
            // message.
            StoreLog.e("Failed to set password: " + e.getMessage());
            ToastUtils.showShortToast(mActivity,
                    mResource.getString("settings_set_pwd_error_common_failure"));
        }

    }

    /**
     * The back icon stays enabled, so the dialog can still be closed while a request is pending.
     */
    private void setComponentsEnable(boolean enable) {
        mPwdEt.setEnabled(enable);
        mConfirmPwdEt.setEnabled(enable);
        mConfirmBtn.setEnabled(enable);
    }

    private void applySkin() {
        Skin.apply(mActivity, new Skin.Styleable[]{
                new Skin.Styleable(mContainer, Skin.Style.DIALOG_B),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_A),
                new Skin.Styleable(mBackIv, Skin.Style.ICON_BACK),
                new Skin.Styleable(mPwdEt, Skin.Style.INPUT),
                new Skin.Styleable(mConfirmPwdEt, Skin.Style.INPUT),
                new Skin.Styleable(mConfirmBtn, Skin.Style.BUTTON_LONG)
        });
    }

    /**
     * Marks every item whose code is "password" with status 1 on the shared entity, then passes
     * that same entity to the callback, so the caller sees the change without another fetch.
     */
    private void onResult() {
        List<AccountResult.Item> itemLists = mEntity.getItemList();
        for (AccountResult.Item item : itemLists) {
            if (item.getItemCode().equals("password")) {
                item.setStatus(1);
            }
        }

        // The same list object is set back after its items were changed in place.
        mEntity.setItemList(itemLists);

        if (mCallback != null) {
            mCallback.onComplete(mEntity);
        }
    }
}
