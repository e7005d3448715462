/*
 * Shows the account's third-party login methods in a list and binds the one the user taps. Binding
 * has two stages: LoginManager.bind runs the authorization for the chosen method, and its result
 * params go to SettingsTask.bindThirdAccount. On success a toast is shown, the matching items are
 * marked bound (status 1) and the adapter is refreshed. Each failure type is logged and most of
 * them show a toast. Closing the dialog through the back key or the back icon hands mEntity, with
 * any status changes made here, to the callback.
 */
package com.obtarel.store.dstore.auth.settings.bind;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.common.callback.BindCallBack;
import com.obtarel.store.common.utils.DStoreError;
import com.obtarel.store.common.utils.StoreLog;
import com.obtarel.store.dstore.auth.LoginManager;
import com.obtarel.store.dstore.auth.model.AccountResult;
import com.obtarel.store.dstore.auth.settings.AccountDialog;
import com.obtarel.store.dstore.auth.settings.SettingsTask;

import java.util.List;
import java.util.Map;

/**
 * The type Bind third party account dialog.
 */
public class BindThirdPartyAccountDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private final Activity mActivity;
    private final LCXResources mResource;
    /**
     * Model whose item list fills the rows and is updated in place after a successful bind; it is
     * what onResult reports when the dialog closes.
     */
    private final AccountResult mEntity;
    /**
     * May be null; onResult checks for that before reporting.
     */
    private final AccountDialog.FunctionCallback callback;

    private RelativeLayout mContainer;
    private TextView mTitleTv;
    private ImageView mBackIv;
    private ListView mListView;

    /**
     * Stays null until the delayed post in initView runs, and stays null for good if the entity or
     * its item list is null.
     */
    private ThirdPartyAccountAdapter mAdapter;

    /**
     * Instantiates a new Bind third party account dialog.
     *
     * @param activity the activity
     * @param entity   the entity
     * @param callback the callback
     */
    public BindThirdPartyAccountDialog(Activity activity, AccountResult entity, AccountDialog.FunctionCallback callback) {
        // The dialog style is looked up by resource name through LCXResources rather than through
        // a generated R id.
        super(activity, LCXResources.getInstance(activity).getStyleId("LCMBaseTransparentDialog"));
        this.callback = callback;
        this.mActivity = activity;
        this.mEntity = entity;
        mResource = LCXResources.getInstance(activity);
        // Order matters: initView finds the views that initListener and applySkin use, so both
        // must run after it.
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(mResource.getLayoutId("dena_store_settings_bind_account_dialog"));
        mContainer = findViewById(mResource.getId("id_settings_bind_container"));
        mTitleTv = findViewById(mResource.getId("id_settings_bind_title_tv"));
        mBackIv = findViewById(mResource.getId("id_settings_bind_back_iv"));
        mListView = findViewById(mResource.getId("id_settings_bind_list_view"));

        // The adapter is attached 100 ms later on the main looper, so the list shows no rows for
        // that moment and no row can be tapped before the adapter exists.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // With no entity or no item list the list simply stays empty and no adapter is
            // created.
            if (mEntity == null || mEntity.getBindAccountItemList() == null) {
                return;
            }
            mAdapter = new ThirdPartyAccountAdapter(mActivity, mEntity.getBindAccountItemList());
            mListView.setAdapter(mAdapter);
        }, 100);
    }

    private void initListener() {
        mBackIv.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        // Touching outside does not close the dialog, so the only ways out are the back key and
        // the back icon, and both report through onResult.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        // Dialog's default back handling cancels the dialog when it is cancelable; the result is
        // reported after that.
        super.onBackPressed();
        onResult();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mBackIv.getId()) {
            // Dismiss first, then report, the same order as the back key path.
            dismiss();
            onResult();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes straight into the entity's list, which relies on the rows
        // being shown in the same order as that list.
        AccountResult.Item item = mEntity.getBindAccountItemList().get(position);
        // Only bindable items (status 0) start a bind; taps on bound items do nothing.
        if (item.getStatus() == 0) {
            bind(item.getItemCode());
        }
    }

    private void bind(String loginMethod) {
        // Blocks further taps while the authorization starts; the list is re-enabled by a timer,
        // not by the outcome of the bind.
        delayComponentsEnable();
        // First stage: third-party authorization. Its success hands the method and params on to
        // the server bind below.
        LoginManager.getInstance().bind(mActivity, loginMethod, new BindCallBack() {
            @Override
            public void onSuccess(String loginMethod, Map<String, Object> params, String result) {
                bindThirdAccount(loginMethod, params);
            }

            @Override
            public void onError(DStoreError e) {
                // A null error is dropped without a log or toast.
                if (e != null) {
                    StoreLog.e("bindThirdAccount failed:" + e.getErrorCode() + "|" + e.getErrorMsg() + "|" + e.getErrorType());

                    // Only cancel and auth errors get a toast here; every other error type is only
                    // logged above.
                    switch (e.getErrorType()) {
                        case STORE_AUTH_CANCEL:
                            StoreLog.e("Authorization canceled");
                            ToastUtils.toast(mActivity.getApplicationContext(), mResource.getString("settings_store_auth_cancel"));
                            break;
                        case STORE_AUTH_ERROR:
                            StoreLog.e("Authorization failed");
                            ToastUtils.toast(mActivity.getApplicationContext(), mResource.getString("settings_store_auth_error"));
                            break;
                    }
                }
            }
        });
    }

    /**
     * Bind third account.
     *
     * @param params the params
     */
    private void bindThirdAccount(String loginMethod, Map<String, Object> params) {
        // Second stage: sends the authorization params for this method to SettingsTask to complete
        // the bind.
        SettingsTask.getInstance().bindThirdAccount(loginMethod, params, new SettingsTask.OnBindListener() {
            @Override
            public void onSuccess(Intent data) {
                // A toast is shown for the four method codes below; any other code gets no toast
                // but its row is still marked bound.
                if ("wechat".equals(loginMethod)) {
                    ToastUtils.toast(mActivity.getApplicationContext(), mResource.getString("settings_account_info_bind_wechat_success"));
                } else if ("facebook".equals(loginMethod)) {
                    ToastUtils.toast(mActivity.getApplicationContext(), mResource.getString("settings_account_success_bind_facebook_msg"));
                } else if ("google".equals(loginMethod)) {
                    ToastUtils.toast(mActivity.getApplicationContext(), mResource.getString("settings_account_success_bind_google_msg"));
                } else if ("apple".equals(loginMethod)) {
                    ToastUtils.toast(mActivity.getApplicationContext(), mResource.getString("settings_account_success_bind_apple_msg"));
                }

                // update list item
                updateAccountResult(loginMethod);

            }

            @Override
            public void onError(DStoreError error) {
                if (error != null) {
                    StoreLog.e("bindThirdAccount error:" + error.getErrorCode() + "|" + error.getErrorMsg() + "|" + error.getErrorType());
                    // Maps each known error type to a string resource;
                    // SETTINGS_BIND_METHOD_INVALID is only logged, and types not listed get no
                    // toast.
                    switch (error.getErrorType()) {
                        case STORE_AUTH_ERROR:
                            ToastUtils.toast(mActivity, mResource.getString("settings_store_auth_error"));
                            break;
                        case NETWORK_ERROR:
                            ToastUtils.toast(mActivity, mResource.getString("dena_store_base_common_error_without_net"));
                            break;
                        case SETTINGS_BIND_METHOD_INVALID:
                            StoreLog.e("The bind method is invalid");
                            break;
                        case SETTINGS_UNKNOWN_ERROR:
                            ToastUtils.showShortToast(mActivity, mResource.getString("dena_store_base_mobile_err_msg_unknown_error"));
                            break;
                        case SETTINGS_BIND_FACEBOOK_INVALID_TOKEN:
                            ToastUtils.toast(mActivity.getApplicationContext(), mResource.getString("settings_bind_facebook_token_invalid"));
                            break;
                        case SETTINGS_BIND_FACEBOOK_USER_NOT_EXIST:
                            ToastUtils.toast(mActivity.getApplicationContext(), mResource.getString("settings_bind_facebook_user_ont_exist"));
                            break;
                        case SETTINGS_BIND_FACEBOOK_HAS_BOUND_OTHER:
                            ToastUtils.toast(mActivity.getApplicationContext(), mResource.getString("settings_bind_facebook_id_bound_other"));
                            break;
                        case SETTINGS_BIND_GOOGLE_HAS_BOUND_OTHER:
                            ToastUtils.toast(mActivity.getApplicationContext(), mResource.getString("settings_bind_google_id_bound_other"));
                            break;
                        case SETTINGS_BIND_APPLE_HAS_BOUND_OTHER:
                            ToastUtils.toast(mActivity.getApplicationContext(), mResource.getString("settings_bind_apple_id_bound_other"));
                            break;
                        case SETTINGS_BIND_FACEBOOK_ID_EMPTY:
                            ToastUtils.toast(mActivity.getApplicationContext(), mResource.getString("settings_bind_facebook_id_empty"));
                            break;
                        case SETTINGS_BIND_FACEBOOK_ERROR:
                            ToastUtils.toast(mActivity.getApplicationContext(), mResource.getString("settings_bind_facebook_fail"));
                            break;
                        case SETTINGS_BIND_GOOGLE_ERROR:
                            ToastUtils.toast(mActivity.getApplicationContext(), mResource.getString("settings_bind_google_fail"));
                            break;
                        case SETTINGS_BIND_APPLE_ERROR:
                            ToastUtils.toast(mActivity.getApplicationContext(), mResource.getString("settings_bind_apple_fail"));
                            break;
                        case SETTINGS_BIND_WECHAT_ERROR:
                            ToastUtils.toast(mActivity.getApplicationContext(), mResource.getString("settings_account_info_bind_wechat_failed"));
                            break;
                        case SETTINGS_BIND_WECHAT_WEB_BOUND:
                            ToastUtils.toast(mActivity.getApplicationContext(), mResource.getString("settings_bind_web_already_bind_wechat"));
                            break;
                        case SETTINGS_BIND_WECHAT_DENAID_BOUND:
                            ToastUtils.toast(mActivity.getApplicationContext(), mResource.getString("settings_bind_user_has_bound_by_other_wechat"));
                            break;
                        case SETTINGS_BIND_WECHAT_UNIONID_BOUND:
                            ToastUtils.toast(mActivity.getApplicationContext(), mResource.getString("settings_bind_wechat_has_bound_by_other_user"));
                            break;
                    }
                }
            }
        });
    }

    /**
     * Update account result.
     * <p>
     * itemCode:
     * <ul>
     *     <li>wechat</li>
     *     <li>google</li>
     *     <li>apple</li>
     *     <li>facebook</li>
     * </ul>
     *
     * @param itemCode the item code
     */
    private void updateAccountResult(String itemCode) {
        // status：
        // 0：can be bound.
        // 1：bound
        List<AccountResult.Item> items = mEntity.getBindAccountItemList();
        // Every item whose code matches is marked bound, so duplicate codes are all updated.
        for (AccountResult.Item item : items) {
            if (item.getItemCode().equals(itemCode)) {
                item.setStatus(1);
            }
        }
        // The list is written back to the entity so the status change is carried to the callback
        // in onResult.
        mEntity.setBindAccountItemList(items);
        // Redraws the rows so the updated item shows the bound text and hides its arrow.
        mAdapter.notifyDataSetChanged();
    }

    private void delayComponentsEnable() {
        mListView.setEnabled(false);
        // For example, a tap at time t disables the list, and it comes back at t + 2000 ms whether
        // the bind has finished or not.
        new Handler(Looper.getMainLooper()).postDelayed(() -> mListView.setEnabled(true), 2000);
    }

    private void applySkin() {
        // Styles the container, the title and the back icon with the skin styles given here; the
        // rows are styled by the adapter.
        Skin.apply(mActivity, new Skin.Styleable[]{
                new Skin.Styleable(mContainer, Skin.Style.DIALOG_B),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_B1),
                new Skin.Styleable(mBackIv, Skin.Style.ICON_BACK)
        });
    }

    private void onResult() {
        if (callback != null) {
            // Passes the entity, including statuses changed in this dialog, so the caller can
            // refresh its own view.
            callback.onComplete(mEntity);
        }
    }

}
