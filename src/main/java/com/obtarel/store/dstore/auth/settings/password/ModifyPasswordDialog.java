/*
 * Shows a dialog where the user types the old password, a new one and its confirmation, checks the
 * three fields locally, and sends the change through SettingsTask. The constructor inflates the
 * layout, wires the listeners and applies the skin in that order, because the last two steps use
 * the views that initView looks up. A confirm click runs the local checks; if they pass, the
 * inputs stay disabled until the callback returns, and a success body is parsed into a
 * SettingResultBean whose code picks the toast. Only a 200 code dismisses the dialog; any other
 * response leaves it open for another try.
 */
package com.obtarel.store.dstore.auth.settings.password;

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
import com.obtarel.store.dstore.auth.settings.SettingCallBack;
import com.obtarel.store.dstore.auth.settings.SettingResultBean;
import com.obtarel.store.dstore.auth.settings.SettingsTask;
import com.google.gson.Gson;

public class ModifyPasswordDialog extends Dialog implements
        View.OnClickListener {

    /**
     * Used as the context for every toast, so messages can still be shown from the request
     * callbacks.
     */
    private final Activity mActivity;
    /**
     * Looks up layouts, ids, styles and strings by name rather than by generated R constants.
     */
    private final LCXResources mResource;

    private LinearLayout mContainer;
    private TextView mTitleTv;
    private EditText mOldPwdEt;
    private EditText mNewPwdEt;
    private EditText mConfirmPwdEt;
    private Button mConfirmBtn;
    private ImageView mBackIv;

    public ModifyPasswordDialog(Activity activity) {
        // The style is resolved inline because the super call must come first, so the resource
        // instance is fetched here and again for the field below.
        super(activity, LCXResources.getInstance(activity)
                .getStyleId("LCMBaseTransparentDialog"));
        this.mActivity = activity;
        this.mResource = LCXResources.getInstance(activity);

        // initView must run first; the listener and skin steps would hit null views otherwise.
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        // The layout has to be set before any findViewById call, or every lookup returns null and
        // the casts below yield nulls.
        setContentView(mResource.getLayoutId("dena_store_settings_modify_password_dialog"));
        mContainer = (LinearLayout) findViewById(mResource.getId("id_settings_modify_pwd_container"));
        mTitleTv = (TextView) findViewById(mResource.getId("id_settings_modify_pwd_title_tv"));
        mOldPwdEt = (EditText) findViewById(mResource.getId("id_settings_modify_pwd_old_et"));
        mNewPwdEt = (EditText) findViewById(mResource.getId("id_settings_modify_pwd_new_et"));
        mConfirmPwdEt = (EditText) findViewById(mResource.getId("id_settings_modify_pwd_confirm_et"));
        mConfirmBtn = (Button) findViewById(mResource.getId("id_settings_modify_pwd_confirm_btn"));
        mBackIv = (ImageView) findViewById(mResource.getId("id_settings_modify_pwd_back_iv"));
    }

    private void initListener() {
        mConfirmBtn.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        // Outside taps never close the dialog; the back icon or a 200 response are the only ways
        // out.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        // The clicked view is matched by comparing its id with the ids of the two views this
        // dialog listens to.
        int id = view.getId();
        if (id == mBackIv.getId()) {
            dismiss();
        } else if (id == mConfirmBtn.getId()) {
            // modify password
            setPassword();
        }
    }

    /**
     * Checks run in order and stop at the first failure, so the user sees exactly one toast; for
     * example old "abc" and new " abc " pass the empty checks but fail the duplicate check,
     * because both trim to "abc".
     */
    private boolean canSetPassword() {
        if (DenaStoreUtils.isEditTextEmpty(mOldPwdEt)) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_pwd_error_empty_pwd"));
            return false;
        } else if (DenaStoreUtils.isEditTextEmpty(mNewPwdEt)) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_pwd_error_empty_pwd"));
            return false;
        } else if (DenaStoreUtils.isEditTextEmpty(mConfirmPwdEt)) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_pwd_error_empty_pwd"));
            return false;
        } else if (mOldPwdEt.getText().toString().trim().equals(mNewPwdEt.getText().toString().trim())) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_pwd_error_duplicate_pwd"));
            return false;
        } else if (!mNewPwdEt.getText().toString().trim().equals(mConfirmPwdEt.getText().toString().trim())) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_pwd_error_not_equal"));
            return false;
        }
        return true;
    }

    private void setPassword() {
        if (!canSetPassword()) {
            return;
        }

        // Disabling the inputs and the button blocks a second submission while a request is
        // pending; both callbacks re-enable them before doing anything else.
        componentsEnable(false);
        // The first argument is 1 here, sent together with the old password; the trimmed values
        // are sent, so leading and trailing spaces never reach the server.
        SettingsTask.getInstance().setPassword(1, mOldPwdEt.getText().toString().trim(), mNewPwdEt.getText().toString().trim(), new SettingCallBack() {
            @Override
            public void onSuccess(String jsonStr) {
                componentsEnable(true);

                onResponse(jsonStr);
            }

            @Override
            public void onError(DStoreError error) {
                componentsEnable(true);

                String textRef;
                // An error code of 0 picks a separate message key; every other code falls back to
                // the common failure text.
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
            // Gson returns null for a null or empty body, which lands in the else branch;
            // malformed JSON throws and is caught below.
            SettingResultBean result = new Gson().fromJson(jsonStr, SettingResultBean.class);
            if (result != null) {
                int code = result.getCode();
                switch (code) {
                    case 200:
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_pwd_msg_success"));
                        // Only the success path dismisses the dialog, so after any error toast the
                        // fields keep their text for another try.
                        dismiss();
                        break;
                    case 401:
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_pwd_error_duplicate_pwd"));
                        break;
                    case 402:
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_pwd_error_invalid_pwd"));
                        break;
                    case 403:
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_pwd_error_wrong_old_pwd"));
                        break;
                    case 409:
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_pwd_error_already_set"));
                        break;
                    case 500:
                        ToastUtils.showShortToast(mActivity, mResource.getString("dena_store_base_mobile_err_msg_server_error_500"));
                        break;
                    default:
                        // Unlisted codes show the common failure text, a newline, then the status
                        // label followed by the number, for example 404 gives the failure line and
                        // then the label with 404.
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
            // Any exception raised while parsing or building the message ends in the common
            // failure toast.
            StoreLog.e("Failed to modify password: " + e.getMessage());
            ToastUtils.showShortToast(mActivity,
                    mResource.getString("settings_set_pwd_error_common_failure"));
        }

    }

    /**
     * The back icon is left out, so the user can still close the dialog while a request is
     * pending.
     */
    private void componentsEnable(boolean enable) {
        mOldPwdEt.setEnabled(enable);
        mNewPwdEt.setEnabled(enable);
        mConfirmPwdEt.setEnabled(enable);
        mConfirmBtn.setEnabled(enable);
    }

    /**
     * Pairs each view with its skin style; the container, back icon, title, the three inputs and
     * the confirm button all get one.
     */
    private void applySkin() {
        Skin.apply(mActivity, new Skin.Styleable[]{
                new Skin.Styleable(mContainer, Skin.Style.DIALOG_B),
                new Skin.Styleable(mBackIv, Skin.Style.ICON_BACK),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_A),
                new Skin.Styleable(mOldPwdEt, Skin.Style.INPUT),
                new Skin.Styleable(mNewPwdEt, Skin.Style.INPUT),
                new Skin.Styleable(mConfirmPwdEt, Skin.Style.INPUT),
                new Skin.Styleable(mConfirmBtn, Skin.Style.BUTTON_LONG)
        });
    }
}
