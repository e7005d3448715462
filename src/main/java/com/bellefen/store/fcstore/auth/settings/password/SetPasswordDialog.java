/*
 * Shows a dialog for setting a first password: one password field, a confirmation field, and no
 * old password. Confirm runs canSetPassword, then sends the trimmed password to SettingsTask with
 * type 0 and a null old password. When the server returns code 200, onResult marks every
 * "password" item of the shared AccountResult with status 1, passes the entity to the callback,
 * and the dialog closes. With forceCallback set, the dialog cannot be cancelled by the system back
 * key or by a touch outside. In that mode the back icon, which dismisses the dialog, also reports
 * status 0 through onResult.
 */
package com.bellefen.store.fcstore.auth.settings.password;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.google.gson.Gson;

import java.util.List;

/**
 * Implements the click listener itself, so both the back icon and the confirm button are handled
 * in onClick.
 */
public class SetPasswordDialog extends Dialog implements View.OnClickListener {

    private RelativeLayout mContainer;
    private TextView mTitleTv;
    private EditText mPwdEt;
    private EditText mConfirmPwdEt;
    private Button mConfirmBtn;
    private ImageView mBackIv;

    private final Activity mActivity;
    /**
     * The account entity that onResult changes in place and hands back to the caller. It and its
     * item list must be non-null for onResult to work.
     */
    private final AccountResult mEntity;
    /**
     * May be null; onResult then updates the entity without notifying anyone.
     */
    private final AccountDialog.FunctionCallback mCallback;
    private FCResources mResource;
    /**
     * When true, setCancelable(false) is applied, and pressing the back icon also reports a
     * result.
     */
    private final boolean mForceCallback;

    /**
     * initView assigns mResource, so it must run before initListener, applySkin or anything else
     * that resolves resources.
     */
    public SetPasswordDialog( Activity activity,  AccountResult entity,  AccountDialog.FunctionCallback callback, boolean forceCallback) {
        super(activity, FCResources.getInstance(activity).getStyleId("FCBaseTransparentDialog"));

        this.mActivity = activity;
        this.mCallback = callback;
        this.mEntity = entity;
        this.mForceCallback = forceCallback;
        initView();
        initListener();
        applySkin();
    }

    private void applySkin() {
        Skin.apply(mActivity, new Skin.Styleable[]{
                new Skin.Styleable(mContainer, Skin.Style.DIALOG_B),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_A),
                new Skin.Styleable(mBackIv, Skin.Style.ICON_BACK),
                new Skin.Styleable(mPwdEt, Skin.Style.INPUT),
                new Skin.Styleable(mConfirmPwdEt, Skin.Style.INPUT),
                new Skin.Styleable(mConfirmBtn, Skin.Style.BUTTON_LONG)});
    }

    /**
     * Stops at the first failure and shows a single toast. The order is: an empty field, then a
     * mismatch, then the isPwdValid rule. This means a mismatched pair is reported as a mismatch
     * even if the password would also be invalid.
     */
    private boolean canSetPassword() {
        if (FCStoreUtils.isEditTextEmpty(mPwdEt)) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_set_pwd_error_empty_pwd"));
            return false;
        }


        if (FCStoreUtils.isEditTextEmpty(mConfirmPwdEt)) {
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_set_pwd_error_empty_pwd"));
            return false;
        }

        // The comparison uses trimmed text, so "secret " and "secret" match; the trimmed value is
        // also what gets sent.
        if(!mPwdEt.getText().toString().trim().equals(mConfirmPwdEt.getText().toString().trim())){
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_set_pwd_error_not_equal"));
            return false;
        }

        if(!FCStoreUtils.isPwdValid(mPwdEt.getText().toString().trim())){
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_set_pwd_error_invalid_pwd"));
            return false;
        }
        return true;
    }

    private void initListener() {

        mConfirmBtn.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        // Tied to mForceCallback so that a forced dialog cannot be dismissed with the back key
        // without reporting a result.
        setCancelable(!mForceCallback);
    }

    /**
     * mResource is created here instead of in the constructor field assignments, which is why the
     * field is not final.
     */
    private void initView() {

        mResource = FCResources.getInstance(mActivity);
        setContentView(mResource.getLayout("bellefen_store_settings_set_password_dialog"),
                FCStyle.DialogStyle.B.getLayoutParams(mActivity));

        mContainer = (RelativeLayout) findViewById(mResource.getId("id_settings_set_pwd_container"));
        mTitleTv = (TextView) findViewById(mResource.getId("id_settings_set_pwd_title_tv"));
        mPwdEt = (EditText) findViewById(mResource.getId("id_settings_set_pwd_input_et"));
        mConfirmPwdEt = (EditText) findViewById(mResource.getId("id_settings_set_pwd_confirm_et"));

        mConfirmBtn = (Button)findViewById(mResource.getId("id_settings_set_pwd_confirm_btn"));
        mBackIv = (ImageView)findViewById(mResource.getId("id_settings_set_pwd_back_iv"));
    }

    /**
     * Turns the server's JSON body into a SettingResultBean and chooses a toast by its code. A
     * null parse result, for example from an empty body, gets the generic failure toast.
     */
    private void onResponse(String content){
        try {
            SettingResultBean result = new Gson().fromJson(content, SettingResultBean.class);
            if (result != null){

                int code = result.getCode();
                switch (code){
                    case 200:{
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_set_pwd_msg_success"));
                        // onResult runs before dismiss, so the callback receives the updated
                        // entity while the dialog is still showing.
                        onResult(true);
                        dismiss();
                        break;
                    }
                    case 401:{
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_set_pwd_error_duplicate_pwd"));
                        break;
                    }
                    case 402:{
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_set_pwd_error_invalid_pwd"));
                        break;
                    }
                    case 403:{
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_set_pwd_error_wrong_old_pwd"));
                        break;
                    }
                    case 409:{
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_set_pwd_error_already_set"));
                        break;
                    }
                    case 500:{
                        ToastUtils.showShortToast(mActivity, mResource.getString("bellefen_store_common_server_error"));
                        break;
                    }
                    default:{
                        // An unlisted code is appended to the failure text after a newline and the
                        // status-code label; for example, 418 is shown as "<failure>\n<label>418".
                        ToastUtils.showShortToast(mActivity, mResource.getString("settings_set_pwd_error_common_failure")+"\n"+mResource.getString("settings_common_error_status_code")+code);
                        break;
                    }
                }
            }else {
                ToastUtils.showShortToast(mActivity, mResource.getString("settings_set_pwd_error_common_failure"));
            }
        }catch (Exception e){
            StoreLog.e("Failed to set password: "+e.getMessage());
            ToastUtils.showShortToast(mActivity, mResource.getString("settings_set_pwd_error_common_failure"));
        }
    }

    /**
     * Sets status 1 for true and 0 for false on every item whose code is "password"; items with
     * other codes are left as they are. The same list is stored back on the entity before the
     * callback is told.
     */
    private void onResult(boolean action) {
        List<AccountResult.Item> items = mEntity.getItemList();
        for(AccountResult.Item item : items){
            if(item.getItemCode().equals("password")){
                item.setStatus(action ? 1 : 0);
            }
        }
        mEntity.setItemList(items);
        if(mCallback != null){
            mCallback.onComplete(mEntity);
        }

    }

    /**
     * Disables both fields and the button while a request is pending; both callbacks re-enable
     * them.
     */
    private void setComponentsEnable(boolean enable) {
        mPwdEt.setEnabled(enable);
        mConfirmPwdEt.setEnabled(enable);
        mConfirmBtn.setEnabled(enable);
    }

    private void setPassword() {
        if (!canSetPassword()) {
            return;
        }

        setComponentsEnable(false);
        // type 0: set a new password, no old password needed
        SettingsTask.getInstance().setPassword(0, null, mPwdEt.getText().toString().trim(),new SettingCallBack() {
            @Override
            public void onSuccess(String response) {
                // Inputs are re-enabled before the body is examined, so the user can retry after
                // any failure code.
                setComponentsEnable(true);

                onResponse(response);
            }

            @Override
            public void onError(FCStoreError e) {
                setComponentsEnable(true);

                int code = e.getErrorCode();
                // Error code 0 shows the network-error message; any other code shows the generic
                // failure message.
                String errorCodeContent = code == 0 ? "bellefen_store_common_net_error" : "settings_set_pwd_error_common_failure";
                ToastUtils.showShortToast(mActivity, mResource.getString(errorCodeContent));

            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // The back icon always dismisses the dialog. It reports status 0 only in forced mode, so a
        // non-forced dialog closes without calling the callback.
        if(viewId == mBackIv.getId()){
            dismiss();
            if(mForceCallback){
                onResult(false);
            }

        }else if(viewId == mConfirmBtn.getId()){
            setPassword();
        }
    }
}
