/*
 * Shows a password-change dialog with fields for the old password, the new one and its
 * confirmation, and sends the change to the server. Pressing confirm runs the local checks in
 * canSetPassword and then disables the inputs. It then calls SettingsTask with type 1, the trimmed
 * old password and the trimmed new password. Either callback re-enables the inputs; a success body
 * goes through onResponse, which turns the result code into a toast. The dialog closes itself only
 * on code 200 or when the back icon is pressed.
 */
package com.bellefen.store.fcstore.auth.settings.password;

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
import com.bellefen.store.fcstore.auth.settings.SettingCallBack;
import com.bellefen.store.fcstore.auth.settings.SettingResultBean;
import com.bellefen.store.fcstore.auth.settings.SettingsTask;
import com.google.gson.Gson;

/**
 * Acts as its own click listener, so the back icon and the confirm button both arrive in onClick
 * and are told apart by view id.
 */
public class ModifyPasswordDialog extends Dialog implements View.OnClickListener {

    private LinearLayout mContainer;
    private TextView mTitleTv;
    private EditText mOldPwdEt;
    private EditText mNewPwdEt;
    private EditText mConfirmPwdEt;

    private Button mConfirmBtn;
    private ImageView mBackIv;

    private final Activity mActivity;
    /**
     * Looks up the layout, view ids, style and toast strings by resource name, so each name used
     * here must exist in the resources.
     */
    private final FCResources mResource;

    /**
     * initView must run first, because initListener and applySkin use the view fields it fills in.
     */
    public ModifyPasswordDialog( Activity activity) {
        // The style is looked up with its own FCResources call because fields cannot be assigned
        // before the super constructor returns.
        super(activity, FCResources.getInstance(activity).getStyleId("FCBaseTransparentDialog"));

        this.mActivity = activity;
        this.mResource = FCResources.getInstance(activity);
        initView();
        initListener();
        applySkin();
    }

    private void applySkin() {
        Skin.apply(mActivity, new Skin.Styleable[]{
                new Skin.Styleable(mContainer, Skin.Style.DIALOG_B),
                new Skin.Styleable(mBackIv, Skin.Style.ICON_BACK),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_A),
                new Skin.Styleable(mOldPwdEt, Skin.Style.INPUT),
                new Skin.Styleable(mNewPwdEt, Skin.Style.INPUT),
                new Skin.Styleable(mConfirmPwdEt, Skin.Style.INPUT),
                new Skin.Styleable(mConfirmBtn, Skin.Style.BUTTON_LONG)});
    }

    /**
     * Stops at the first failing check and shows one toast for it. The order is: any empty field,
     * then old equal to new, then new different from confirmation. Returns true only when all
     * checks pass.
     */
    private boolean canSetPassword() {
        if (FCStoreUtils.isEditTextEmpty(mOldPwdEt)) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_pwd_error_empty_pwd"));
            return false;
        }

        if (FCStoreUtils.isEditTextEmpty(mNewPwdEt)) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_pwd_error_empty_pwd"));
            return false;
        }

        if (FCStoreUtils.isEditTextEmpty(mConfirmPwdEt)) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_pwd_error_empty_pwd"));
            return false;
        }

        // The values are trimmed before comparing, so an old value "abc " and a new value "abc"
        // count as the same and are rejected.
        if(mOldPwdEt.getText().toString().trim().equals(mNewPwdEt.getText().toString().trim())){
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_pwd_error_duplicate_pwd"));
            return false;
        }

        if(!mNewPwdEt.getText().toString().trim().equals(mConfirmPwdEt.getText().toString().trim())){
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_pwd_error_not_equal"));
            return false;
        }

        return true;
    }

    /**
     * Locks or unlocks all three fields and the confirm button together. setPassword locks them
     * while a request is pending, and both callbacks unlock them.
     */
    private void componentsEnable(boolean isEnable) {
        mOldPwdEt.setEnabled(isEnable);
        mNewPwdEt.setEnabled(isEnable);
        mConfirmPwdEt.setEnabled(isEnable);
        mConfirmBtn.setEnabled(isEnable);
    }

    private void initListener() {

        mConfirmBtn.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        // A tap outside the dialog does not close it. The dialog stays cancelable, so the system
        // back key still dismisses it.
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        setContentView(mResource.getLayout("bellefen_store_settings_modify_password_dialog"),
                FCStyle.DialogStyle.B.getLayoutParams(mActivity));

        mContainer = (LinearLayout) findViewById(mResource.getId("id_settings_modify_pwd_container"));
        mTitleTv = (TextView) findViewById(mResource.getId("id_settings_modify_pwd_title_tv"));
        mOldPwdEt = (EditText) findViewById(mResource.getId("id_settings_modify_pwd_old_et"));
        mNewPwdEt = (EditText) findViewById(mResource.getId("id_settings_modify_pwd_new_et"));
        mConfirmPwdEt = (EditText) findViewById(mResource.getId("id_settings_modify_pwd_confirm_et"));

        mConfirmBtn = (Button)findViewById(mResource.getId("id_settings_modify_pwd_confirm_btn"));
        mBackIv = (ImageView)findViewById(mResource.getId("id_settings_modify_pwd_back_iv"));
    }

    /**
     * Parses the JSON body into a SettingResultBean and picks a toast string from its code. If the
     * parse gives null, for example for an empty body, the generic failure toast is shown.
     */
    private void onResponse(String data){
        try {
            SettingResultBean result = new Gson().fromJson(data, SettingResultBean.class);
            if (result != null){

               int code = result.getCode();
                switch (code){
                    // Only this case dismisses the dialog; every other code leaves it open with
                    // the inputs enabled so the user can retry.
                    case 200:{
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_pwd_msg_success"));
                        dismiss();
                        break;
                    }
                    case 401:{
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_pwd_error_duplicate_pwd"));
                        break;
                    }
                    case 402:{
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_pwd_error_invalid_pwd"));
                        break;
                    }
                    case 403:{
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_pwd_error_wrong_old_pwd"));
                        break;
                    }
                    case 409:{
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_modify_pwd_error_already_set"));
                        break;
                    }
                    case 500:{
                        ToastUtils.showShortToast(mActivity, mResource.getString("bellefen_store_common_server_error"));
                        break;
                    }
                    default:{
                        // An unlisted code is shown with the failure text, a newline, the
                        // status-code label and the number. For example, 418 becomes
                        // "<failure>\n<label>418".
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_set_pwd_error_common_failure")+"\n"+mResource.getString("settings_common_error_status_code")+code);
                        break;
                    }
                }
            }else {
                ToastUtils.showShortToast(mActivity, mResource.getString("settings_set_pwd_error_common_failure"));
            }
        }catch (Exception e){
            StoreLog.e("Failed to modify password: "+e.getMessage());
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_set_pwd_error_common_failure"));
        }
    }

    /**
     * Does nothing but show a toast when validation fails. Otherwise it sends the same trimmed
     * values that canSetPassword checked.
     */
    private void setPassword() {
        if (!canSetPassword()) {
            return;
        }

        componentsEnable(false);
        // type 1: modify an existing password
        SettingsTask.getInstance().setPassword(1,mOldPwdEt.getText().toString().trim(), mNewPwdEt.getText().toString().trim(),new SettingCallBack() {
            @Override
            public void onSuccess(String response) {
                // Unlocking happens before the response is read, so the inputs are usable again
                // whatever code comes back.
                componentsEnable(true);

                onResponse(response);
            }


            @Override
            public void onError(FCStoreError e) {
                componentsEnable(true);

                int code = e.getErrorCode();
                // An error code of 0 selects the network-error message; any other code selects the
                // generic failure message.
                String errorCodeContent = code == 0 ? "bellefen_store_common_net_error" : "settings_set_pwd_error_common_failure";
                ToastUtils.showShortToast(mActivity, mResource.getString(errorCodeContent));

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by comparing the clicked view's id with each field's id. The back icon
        // closes the dialog without sending a request.
        int viewId = v.getId();

        if(viewId == mBackIv.getId()){
            this.dismiss();
        }else if(viewId == mConfirmBtn.getId()){
            setPassword();
        }

    }


}
