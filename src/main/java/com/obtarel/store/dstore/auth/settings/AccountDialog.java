/*
 * Shows the account settings dialog: construction builds the views and starts a user-info request,
 * and the JSON answer is parsed into mEntity and shown as a grid of account items. Grid taps are
 * routed by item code to sub-dialogs or helpers, and sub-dialogs given the shared callback hand
 * back a new AccountResult that replaces mEntity and rebuilds the adapter. mEntity stays null
 * until the request succeeds. Repeated title taps, counted in mClickTimes and checked by a Timer
 * thread under the dialog's lock, can open a debug tool.
 */
package com.obtarel.store.dstore.auth.settings;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarel.http.okhttp.exception.HttpError;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.DeviceUtil;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.common.utils.CsUtils;
import com.obtarel.store.common.utils.StoreLog;
import com.obtarel.store.dstore.auth.DenaAuthProvider;
import com.obtarel.store.dstore.auth.model.AccountResult;
import com.obtarel.store.dstore.auth.settings.bind.BindThirdPartyAccountDialog;
import com.obtarel.store.dstore.auth.settings.email.BindEmailDialog;
import com.obtarel.store.dstore.auth.settings.email.ModifyEmailDialog;
import com.obtarel.store.dstore.auth.settings.inherit.AccountInheritUtils;
import com.obtarel.store.dstore.auth.settings.logout.LogoutDialog;
import com.obtarel.store.dstore.auth.settings.logout.LogoutUtils;
import com.obtarel.store.dstore.auth.settings.mobile.BindMobileDialog;
import com.obtarel.store.dstore.auth.settings.mobile.ModifyMobileDialog;
import com.obtarel.store.dstore.auth.settings.password.ModifyPasswordDialog;
import com.obtarel.store.dstore.auth.settings.password.SetPasswordDialog;
import com.obtarel.store.dstore.auth.utils.AccountUtils;
import com.obtarel.store.dstore.auth.utils.AuthUtils;
import com.obtarel.store.dstore.menubar.MenuBarController;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AccountDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Threshold the timer task compares against after adding one to the tap count.
     */
    private final int MAX_TRIGGER_TIMES = 5;
    /**
     * Title taps since the last timer tick; incremented on the UI thread and read and reset on the
     * Timer thread, both under the dialog's monitor.
     */
    private int mClickTimes;
    private final Activity mActivity;
    /**
     * Non-null only while the tap-counting timer runs; set by startTimer and cleared by
     * cancelTimer.
     */
    private Timer mTimer;

    private FrameLayout mGridParent;
    private GridView mGridView;
    private AccountAdapter mAdapter;
    /**
     * Parsed account data; replaced whole by callback when a sub-dialog completes.
     */
    private AccountResult mEntity;

    private LinearLayout mContainer;
    private TextView mTitleTv;
    private ImageView mCloseIv;
    private ImageView mDenaIdIv;
    private TextView mDenaIdTextTv;
    private TextView mDenaIdTv;
    private ImageView mCopyIv;
    private RelativeLayout mIdLayout;

    public AccountDialog(Activity activity) {
        super(activity, LCXResources.getInstance(activity).getStyleId("LCMBaseTransparentDialog"));
        mActivity = activity;
        // Order matters: initListener and applySkin use the views that initView looks up.
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        LCXResources mResource = LCXResources.getInstance(mActivity);
        setContentView(mResource.getLayoutId("dena_store_account_dialog"));
        mContainer = (LinearLayout) findViewById(mResource.getId("dena_store_account_container"));
        mIdLayout = (RelativeLayout) findViewById(mResource.getId("dena_store_account_layout_id"));
        mGridParent = (FrameLayout) findViewById(mResource.getId("dena_store_account_grid_parent"));
        mTitleTv = (TextView) findViewById(mResource.getId("dena_store_account_title"));
        mCloseIv = (ImageView) findViewById(mResource.getId("dena_store_account_close"));
        mDenaIdIv = (ImageView) findViewById(mResource.getId("dena_store_account_iv_id"));
        mDenaIdTextTv = (TextView) findViewById(mResource.getId("dena_store_account_tv_id_text"));
        mDenaIdTv = (TextView) findViewById(mResource.getId("dena_store_account_tv_id"));
        mCopyIv = (ImageView) findViewById(mResource.getId("dena_store_account_iv_copy"));
        mGridView = (GridView) findViewById(mResource.getId("dena_store_account_gridview"));
        // The request starts only after every view is looked up, since both result handlers touch
        // mCloseIv and the grid views.
        getUserInfo();
    }

    private void initListener() {
        mCloseIv.setOnClickListener(this);
        mCopyIv.setOnClickListener(this);
        mTitleTv.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mCloseIv.getId()) {
            dismiss();
            // Stops the tap-counting timer too; onStop repeats this, which is harmless because
            // cancelTimer checks for null.
            cancelTimer();
        } else if (id == mCopyIv.getId()) {
            AppUtil.copyToClipboard(mActivity, mEntity.getUserInfo().getUserId());
            ToastUtils.showLongToast(mActivity, LCXResources.getInstance(mActivity).getString("settings_common_copy_to_clipboard"));
        } else if (id == mTitleTv.getId()) {
            // Taps count only when AccountUtils.isDebugModel() is false. Starting the timer and
            // incrementing under one lock means the timer's immediate first run cannot read the
            // count before this tap is added.
            if (!AccountUtils.isDebugModel()) {
                synchronized (this) {
                    startTimer();
                    mClickTimes++;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        handleItemClicked(position);
    }

    private void handleItemClicked(int position) {
        LCXLog.e("position: " + position);
        // position indexes mEntity's item list, the same list object handed to the adapter by
        // getItemList, so cells and codes line up.
        AccountResult.Item item = mEntity.getItemList().get(position);
        // Codes not listed fall to the default branch and do nothing.
        switch (item.getItemCode()) {
            case "password":
                showPasswordDialog(item);
                break;
            case "phone":
                showPhoneDialog(item);
                break;
            case "email":
                showEmailDialog(item);
                break;
            case "bindAccount":
                BindThirdPartyAccountDialog dialog = new BindThirdPartyAccountDialog(mActivity, mEntity, callback);
                dialog.show();
                break;
            case "cancellation":
                CsUtils.showAccountCancellation(mActivity);
                break;
            case "inherit":
                AccountInheritUtils.inheritAccount(mActivity, mEntity, callback);
                break;
            case "scan":
                AuthUtils.scanCode(mActivity);
                break;
            case "privatePolicy":
                MenuBarController.openWebDialog(mActivity, "com.obtarel.lcm.privacy_agreement");
                break;
            case "userAgreement":
                MenuBarController.openWebDialog(mActivity, "com.obtarel.lcm.user_agreement");
                break;
            case "logout":
                // This dialog is dismissed before the logout prompt; the prompt's cancel path
                // shows it again.
                dismiss();
                showLogoutDialog();
                break;
            default:
                break;
        }
    }

    private void showPasswordDialog(AccountResult.Item item) {
        // Status 0 means no password is set yet, so the set-password dialog opens instead of the
        // modify one.
        if (item.getStatus() == 0) {
            new SetPasswordDialog(mActivity, mEntity, callback).show();
        } else {
            new ModifyPasswordDialog(mActivity).show();
        }
    }

    private void showEmailDialog(AccountResult.Item item) {
        // Binding or changing an email needs a password first; without one (see hasPassword) the
        // set-password dialog opens instead.
        if (hasPassword()) {
            if (item.getStatus() == 0) {
                new BindEmailDialog(mActivity, mEntity, callback, false).show();
            } else {
                new ModifyEmailDialog(mActivity, mEntity, callback).show();
            }
        } else {
            new SetPasswordDialog(mActivity, mEntity, callback).show();
        }
    }

    private void showPhoneDialog(AccountResult.Item item) {
        // Same password gate as showEmailDialog, leading to the mobile dialogs.
        if (hasPassword()) {
            if (item.getStatus() == 0) {
                new BindMobileDialog(mActivity, mEntity, callback, false).show();
            } else {
                new ModifyMobileDialog(mActivity, mEntity, callback).show();
            }
        } else {
            new SetPasswordDialog(mActivity, mEntity, callback).show();
        }
    }

    private void showLogoutDialog(){
        LogoutUtils.showLogoutDialog(mActivity, new LogoutDialog.OnLogoutListener() {
            @Override
            public void onLogout() {
                // Logout uses the provider's static current login method and listener.
                AuthUtils.logout(DenaAuthProvider.mCurrentLoginMethod, mActivity, DenaAuthProvider.mLogoutListener);
            }

            @Override
            public void onCancel() {
                // Re-shows this dialog, which was dismissed before the prompt opened.
                show();
            }
        });
    }

    private void applySkin() {
        // Pairs each view with a skin style; runs once from the constructor, so it covers views
        // that are still hidden before the data arrives.
        Skin.apply(mActivity, new Skin.Styleable[]{
                new Skin.Styleable(mContainer, Skin.Style.DIALOG_B),
                new Skin.Styleable(mCloseIv, Skin.Style.ICON_CLOSE),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_A),
                new Skin.Styleable(mDenaIdIv, Skin.Style.ICON_ACCOUNT),
                new Skin.Styleable(mCopyIv, Skin.Style.ICON_COPY),
                new Skin.Styleable(mDenaIdTextTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mDenaIdTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mIdLayout, Skin.Style.SUBAREA),
                new Skin.Styleable(mGridParent, Skin.Style.SUBAREA)
        });
    }

    private void initData(String response) {
        try {
            // The close button is revealed before parsing so it appears even if parsing throws;
            // onError does the same.
            mCloseIv.setVisibility(View.VISIBLE);
            mEntity = new Gson().fromJson(response, AccountResult.class);
            // A null parse result leaves the ID row and grid hidden.
            if (mEntity != null) {
                if (isIdLayoutVisible()) {
                    mDenaIdTv.setText(mEntity.getUserInfo().getUserId());
                    mIdLayout.setVisibility(View.VISIBLE);
                }
                List<AccountResult.Item> itemLst = getItemList();
                mAdapter = new AccountAdapter(mActivity, itemLst);
                // Grid margins depend on whether the ID row is shown; see getGridLayoutParams.
                mGridParent.setLayoutParams(getGridLayoutParams(isIdLayoutVisible()));
                mGridParent.setVisibility(View.VISIBLE);
                mGridView.setAdapter(mAdapter);
            }
        } catch (Exception e) {
            // Any exception, from parsing or from a missing field, is only logged; views already
            // changed stay as they are.
            StoreLog.e("parse json error: " + e);
        }
    }

    private boolean isIdLayoutVisible(){
        return mEntity != null&& mEntity.getUserInfo() != null && mEntity.getUserInfo().getVisible();
    }

    private LinearLayout.LayoutParams getGridLayoutParams(boolean isIdLayoutVisible){
        int left = 0;
        int right = 0;
        // Example: with the ID row visible the grid gets 10 dp top and 0 dp bottom, otherwise 30
        // dp top and 20 dp bottom, each converted to pixels for this device.
        int top = DeviceUtil.dip2px(getContext(), isIdLayoutVisible ? 10 : 30);
        int bottom = DeviceUtil.dip2px(getContext(), isIdLayoutVisible ? 0 : 20);
        // -1 is MATCH_PARENT for both width and height.
        int width = -1;
        int height = -1;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.setMargins(left, top, right, bottom);
        return layoutParams;
    }

    private List<AccountResult.Item> getItemList() {
        // A null or empty server list is replaced by items built from the default codes and stored
        // back into mEntity, so handleItemClicked and hasPassword read the same list the adapter
        // shows.
        if (mEntity.getItemList() == null || mEntity.getItemList().isEmpty()) {
            List<AccountResult.Item> items = new ArrayList<>();
            String[] itemCodes = AccountUtils.getDefaultItemCodes(mActivity);
            for (String code : itemCodes) {
                AccountResult.Item item = new AccountResult.Item();
                item.setItemCode(code);
                items.add(item);
            }
            mEntity.setItemList(items);
        }
        return mEntity.getItemList();
    }

    private boolean hasPassword() {
        List<AccountResult.Item> items = mEntity.getItemList();
        // The first item with code "password" decides: a nonzero status means a password is set.
        // With no such item the result is false, sending email and phone actions to the
        // set-password dialog.
        for (AccountResult.Item item : items) {
            if ("password".equals(item.getItemCode())) {
                return item.getStatus() != 0;
            }
        }
        return false;
    }

    private synchronized void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    synchronized (AccountDialog.this) {
                        // Trace: the first tap starts the timer, whose first run fires at once,
                        // sees count 1 (value 2) and resets to 0. At each later 3-second tick the
                        // count plus one is checked, so 4 taps within one period give 5 and open
                        // the debug tool; fewer taps are discarded by the reset.
                        int value = mClickTimes + 1;
                        if (value >= MAX_TRIGGER_TIMES) {
                            AccountUtils.openDebugTool(mActivity);
                            // The timer is cancelled from inside its own task; the next title tap
                            // starts a new one.
                            cancelTimer();
                        }
                        mClickTimes = 0;
                    }
                }
            };
            // Delay 0, period 3000 ms; the task keeps running every period until cancelTimer is
            // called.
            mTimer.schedule(task, 0, 3000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stopped dialog must not leave the timer thread counting taps.
        cancelTimer();
    }

    private synchronized void cancelTimer(){
        if (mTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is nulled to let
            // startTimer create a fresh one.
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void getUserInfo() {
        SettingsTask.getUserInfo(new SettingsTask.OnGetUserInfoListener() {
            @Override
            public void onSuccess(String result) {
                initData(result);
            }

            @Override
            public void onError(HttpError e) {
                // On failure mEntity stays null and the grid stays hidden; only the close button
                // is revealed.
                mCloseIv.setVisibility(View.VISIBLE);
                StoreLog.e("Failed to get account info data: " + e);
            }
        });
    }

    public interface FunctionCallback {
        /**
         * The operation is complete
         *
         * @param entity the data of interface response
         */
        void onComplete(AccountResult entity);
    }

    /**
     * Sub-dialogs report their result here. It replaces mEntity and rebuilds the grid's adapter.
     */
    private final FunctionCallback callback = new FunctionCallback() {
        @Override
        public void onComplete(AccountResult entity) {
            // getItemList runs again so an entity returned with an empty list still gets the
            // default items.
            mEntity = entity;
            mAdapter = new AccountAdapter(mActivity, getItemList());
            mGridView.setAdapter(mAdapter);
        }
    };
}
