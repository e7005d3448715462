/*
 * Shows the account's third-party logins in a list and lets the user bind any unbound one. Tapping
 * an unbound row runs the platform authorization through LoginManager. The returned tokens go to
 * SettingsTask, which binds them on the account. Both stages turn error types into toasts. On
 * success it logs an event, shows a per-method toast, sets the item's status to 1 and refreshes
 * the adapter. The AccountResult is shared and changed in place, and it is returned through the
 * callback when the dialog is closed by back press or the back icon.
 */
package com.bellefen.store.fcstore.auth.settings.bind;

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

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.fcsdk.sdk.common.widgets.FCStyle;
import com.bellefen.store.common.callback.BindCallBack;
import com.bellefen.store.common.event.StoreEventLogger;
import com.bellefen.store.common.event.StoreLogEvent;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.store.fcstore.auth.LoginManager;
import com.bellefen.store.fcstore.auth.model.AccountResult;
import com.bellefen.store.fcstore.auth.settings.AccountDialog;
import com.bellefen.store.fcstore.auth.settings.SettingsTask;
import com.bellefen.store.fcstore.auth.utils.AccountUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BindThirdPartyAccountDialog extends Dialog
        implements
        View.OnClickListener,
        AdapterView.OnItemClickListener {
    
    private final Activity mActivity;
    /**
     * Optional listener that receives mEntity when the dialog closes; onResult skips it when null.
     */
    private final AccountDialog.FunctionCallback callback;
    /**
     * Shared account model: its item list is replaced by a filtered copy when the list loads, item
     * statuses are changed after a bind, and the same object is passed back through the callback.
     */
    private final AccountResult mEntity;
    private final FCResources mResource;
    
    private RelativeLayout mContainer;
    private TextView mTitleTv;
    private ImageView mBackIv;
    private ListView mListView;
    
    /**
     * Assigned only inside the delayed task posted by initView, so it stays null until that task
     * has run with a non-null item list.
     */
    private ThirdPartyAccountAdapter mAdapter;
    
    /**
     * initView must run first, because initListener and applySkin use the views it looks up.
     */
    public BindThirdPartyAccountDialog(Activity context, AccountResult entity,
            AccountDialog.FunctionCallback callback) {
        super(context,
                FCResources.getInstance(context)
                        .getStyleId("FCBaseTransparentDialog"));
        this.callback = callback;
        this.mActivity = context;
        this.mEntity = entity;
        mResource = FCResources.getInstance(mActivity);
        
        initView();
        initListener();
        applySkin();
    }
    
    private void applySkin() {
        // Pairs each looked-up view with a skin style, so it depends on initView having set these
        // fields.
        Skin.apply(this.mActivity, new Skin.Styleable[]{
                new Skin.Styleable(mContainer, Skin.Style.DIALOG_B),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_B1),
                new Skin.Styleable(mBackIv, Skin.Style.ICON_BACK)});
    }
    
    /**
     * First of two stages: lock the list against repeated taps, ask LoginManager to authorize with
     * the platform named by type, and on success pass the result to bindThirdAccount.
     */
    private void bind(String type) {
        delayComponentsEnable();
        LoginManager.getInstance().bind(mActivity, type, new BindCallBack() {
            @Override
            public void onError(FCStoreError err) {
                // A null error does nothing here; the list still unlocks when the two-second timer
                // fires.
                if (err != null) {
                    StoreLog.e(
                            "bindThirdAccount failed:" + err.getErrorCode()
                                    + "|" + err.getErrorMsg()
                                    + "|" + err.getErrorType());
                    // Only cancel and authorization-launch failures produce a toast; any other
                    // error type is only logged above.
                    switch (err.getErrorType()) {
                        case STORE_AUTH_CANCEL:
                            // 取消
                            StoreLog.e("Authorization canceled");
                            ToastUtils.toast(mActivity.getApplicationContext(),
                                    mResource.getString(
                                            "settings_store_auth_cancel"));
                            break;
                        case STORE_AUTH_ERROR:
                            // 拉起授权失败
                            StoreLog.e("Authorization failed");
                            ToastUtils.toast(mActivity.getApplicationContext(),
                                    mResource.getString(
                                            "settings_store_auth_error"));
                            break;
                        default:
                    }
                }
            }
            
            @Override
            public void onSuccess(String type, Map<String, Object> tokens,
                    String logPrefix) {
                // Passes on the type reported by the callback, not the argument given to bind.
                bindThirdAccount(type, tokens);
            }
        });
    }
    
    /**
     * Second stage: sends the authorization tokens to SettingsTask to bind them on the account;
     * loginMethod is final because the anonymous listener reads it in onSuccess.
     */
    private void bindThirdAccount(final String loginMethod,
            Map<String, Object> tokens) {
        SettingsTask.getInstance()
                .bindThirdAccount(loginMethod, tokens,
                        new SettingsTask.OnBindListener() {
                            @Override
                            public void onError(FCStoreError err) {
                                if (err != null) {
                                    StoreLog.e("bindThirdAccount error:"
                                            + err.getErrorCode() + "|"
                                            + err.getErrorMsg() + "|"
                                            + err.getErrorType());
                                    // Each known error type maps to its own string resource;
                                    // SETTINGS_BIND_METHOD_INVALID is only logged, and unlisted
                                    // types show nothing.
                                    switch (err.getErrorType()) {
                                        case STORE_AUTH_ERROR:
                                            ToastUtils.toast(mActivity,
                                                    mResource.getString(
                                                            "settings_store_auth_error"));
                                            break;
                                        case NETWORK_ERROR:
                                            ToastUtils.toast(mActivity,
                                                    mResource.getString(
                                                            "bellefen_store_common_net_error"));
                                            break;
                                        case SETTINGS_BIND_METHOD_INVALID:
                                            StoreLog.e(
                                                    "The bind method is invalid");
                                            break;
                                        case SETTINGS_UNKNOWN_ERROR:
                                            ToastUtils.showShortToast(mActivity,
                                                    mResource.getString(
                                                            "bellefen_store_common_unknown_error"));
                                            break;
                                        case SETTINGS_BIND_FACEBOOK_INVALID_TOKEN:
                                            ToastUtils.toast(
                                                    mActivity.getApplicationContext(),
                                                    mResource.getString(
                                                            "settings_bind_facebook_token_invalid"));
                                            break;
                                        case SETTINGS_BIND_FACEBOOK_USER_NOT_EXIST:
                                            ToastUtils.toast(
                                                    mActivity.getApplicationContext(),
                                                    mResource.getString(
                                                            "settings_bind_facebook_user_ont_exist"));
                                            break;
                                        case SETTINGS_BIND_FACEBOOK_HAS_BOUND_OTHER:
                                            ToastUtils.toast(
                                                    mActivity.getApplicationContext(),
                                                    mResource.getString(
                                                            "settings_bind_facebook_id_bound_other"));
                                            break;
                                        case SETTINGS_BIND_GOOGLE_HAS_BOUND_OTHER:
                                            ToastUtils.toast(
                                                    mActivity.getApplicationContext(),
                                                    mResource.getString(
                                                            "settings_bind_google_id_bound_other"));
                                            break;
                                        case SETTINGS_BIND_APPLE_HAS_BOUND_OTHER:
                                            ToastUtils.toast(
                                                    mActivity.getApplicationContext(),
                                                    mResource.getString(
                                                            "settings_bind_apple_id_bound_other"));
                                            break;
                                        case SETTINGS_BIND_FACEBOOK_ID_EMPTY:
                                            ToastUtils.toast(
                                                    mActivity.getApplicationContext(),
                                                    mResource.getString(
                                                            "settings_bind_facebook_id_empty"));
                                            break;
                                        case SETTINGS_BIND_FACEBOOK_ERROR:
                                            ToastUtils.toast(
                                                    mActivity.getApplicationContext(),
                                                    mResource.getString(
                                                            "settings_bind_facebook_fail"));
                                            break;
                                        case SETTINGS_BIND_GOOGLE_ERROR:
                                            ToastUtils.toast(
                                                    mActivity.getApplicationContext(),
                                                    mResource.getString(
                                                            "settings_bind_google_fail"));
                                            break;
                                        case SETTINGS_BIND_APPLE_ERROR:
                                            ToastUtils.toast(
                                                    mActivity.getApplicationContext(),
                                                    mResource.getString(
                                                            "settings_bind_apple_fail"));
                                            break;
                                        case SETTINGS_BIND_WECHAT_ERROR:
                                            ToastUtils.toast(
                                                    mActivity.getApplicationContext(),
                                                    mResource.getString(
                                                            "settings_account_info_bind_wechat_failed"));
                                            break;
                                        case SETTINGS_BIND_WECHAT_WEB_BOUND:
                                            ToastUtils.toast(
                                                    mActivity.getApplicationContext(),
                                                    mResource.getString(
                                                            "settings_bind_web_already_bind_wechat"));
                                            break;
                                        case SETTINGS_BIND_WECHAT_FIVECROSSID_BOUND:
                                            ToastUtils.toast(
                                                    mActivity.getApplicationContext(),
                                                    mResource.getString(
                                                            "settings_bind_user_has_bound_by_other_wechat"));
                                            break;
                                        case SETTINGS_BIND_WECHAT_UNIONID_BOUND:
                                            ToastUtils.toast(
                                                    mActivity.getApplicationContext(),
                                                    mResource.getString(
                                                            "settings_bind_wechat_has_bound_by_other_user"));
                                            break;
                                        default:
                                    }
                                }
                            }
                            
                            @Override
                            public void onSuccess(Intent intent) {
                                // The success event is logged for every method before any toast,
                                // including methods that have no success message below.
                                logBindSuccess(loginMethod);
                                // Only wechat, facebook, google and apple get a success toast;
                                // other methods still reach updateAccountResult.
                                if ("wechat".equals(loginMethod)) {
                                    ToastUtils.toast(
                                            mActivity.getApplicationContext(),
                                            mResource.getString(
                                                    "settings_account_info_bind_wechat_success"));
                                } else if ("facebook"
                                        .equals(loginMethod)) {
                                    ToastUtils.toast(
                                            mActivity.getApplicationContext(),
                                            mResource.getString(
                                                    "settings_account_success_bind_facebook_msg"));
                                } else if ("google".equals(loginMethod)) {
                                    ToastUtils.toast(
                                            mActivity.getApplicationContext(),
                                            mResource.getString(
                                                    "settings_account_success_bind_google_msg"));
                                } else if ("apple".equals(loginMethod)) {
                                    ToastUtils.toast(
                                            mActivity.getApplicationContext(),
                                            mResource.getString(
                                                    "settings_account_success_bind_apple_msg"));
                                }
                                // Marking the item bound makes its row show the bound text and
                                // hide its arrow after the refresh.
                                updateAccountResult(loginMethod);
                            }
                        });
    }
    
    // Disable the list for two seconds, then enable it again
    private void delayComponentsEnable() {
        // The timer does not wait for either callback, so after 2000 ms the list is clickable
        // again even if a bind is still pending.
        mListView.setEnabled(false);
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> mListView.setEnabled(true), 2000);
    }
    
    private void initListener() {
        mBackIv.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        // Touches outside the dialog cannot close it, so the callback is not skipped by an outside
        // tap.
        setCanceledOnTouchOutside(false);
    }
    
    private void initView() {
        // Loads the layout by name and sizes it with the style B layout parameters.
        setContentView(
                mResource.getLayout(
                        "bellefen_store_settings_bind_account_dialog"),
                FCStyle.DialogStyle.B.getLayoutParams(mActivity));
        mContainer = findViewById(mResource.getId("id_settings_bind_container"));
        mTitleTv = findViewById(
                mResource.getId("id_settings_bind_title_tv"));
        mBackIv = findViewById(mResource.getId("id_settings_bind_back_iv"));
        mListView = findViewById(
                mResource.getId("id_settings_bind_list_view"));
        
        // The list is filled 100 ms after construction on the main thread; until then it is empty
        // and taps cannot reach it.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // With no entity or no item list, no adapter is ever set and the list stays empty.
            if (mEntity == null || mEntity.getBindAccountItemList() == null) {
                return;
            }
            
            // Keep only the items that have a display name
            ArrayList<AccountResult.Item> filterList = new ArrayList<>();
            for (AccountResult.Item item : mEntity.getBindAccountItemList()) {
                if (AccountUtils.getItemNameString(mActivity, item) != null) {
                    filterList.add(item);
                }
            }
            // Writing the filtered list back keeps list positions in step with mEntity, which
            // onItemClick relies on. For example, [facebook, X, google], where X has no name,
            // becomes [facebook, google], and tapping position 1 binds google.
            mEntity.setBindAccountItemList(filterList);
            // The adapter gets this same list object, so later status changes on it show after
            // notifyDataSetChanged.
            mAdapter = new ThirdPartyAccountAdapter(mActivity,
                    mEntity.getBindAccountItemList());
            mListView.setAdapter(mAdapter);
        }, 100);
    }
    
    /**
     * Logs a link-success event whose JSON holds two keys, for example type google and source
     * inner.
     */
    private void logBindSuccess(String type) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type", type);
        paramsMap.put("source", "inner");
        StoreEventLogger.logEvent(StoreLogEvent.D_ACCOUNT_LINK_SUCCESS,
                new JSONObject(paramsMap).toString());
    }
    
    /**
     * Returns the entity, including any statuses changed by binds made while the dialog was open.
     */
    private void onResult() {
        if (callback != null) {
            callback.onComplete(mEntity);
        }
    }
    
    /**
     * Sets status 1 on every item whose code equals loginMethod, not just the first, and then
     * redraws the rows.
     */
    private void updateAccountResult(String loginMethod) {
        List<AccountResult.Item> itemList = mEntity.getBindAccountItemList();
        for (AccountResult.Item item : itemList) {
            if (item.getItemCode().equals(loginMethod)) {
                item.setStatus(1);
            }
        }
        // The list set back is the same object that was read, so the adapter's reference stays
        // valid.
        mEntity.setBindAccountItemList(itemList);
        mAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onBackPressed() {
        // The default handling closes the dialog before the callback is told.
        super.onBackPressed();
        onResult();
    }
    
    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener in initListener, but the id check
        // keeps other views from closing the dialog.
        if (v.getId() == mBackIv.getId()) {
            dismiss();
            onResult();
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Position indexes mEntity's list directly, which matches the adapter because both hold
        // the same filtered list.
        AccountResult.Item item = mEntity.getBindAccountItemList().get(
                position);
        // Status 0 means unbound; taps on any other status are ignored, matching the rows whose
        // arrow the adapter hides.
        if (item.getStatus() == 0) {
            bind(item.getItemCode());
        }
    }
}
