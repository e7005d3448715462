/*
 * Shows the account settings dialog: construction inflates the layout, requests the user's account
 * info through SettingsTask and, once the JSON arrives, parses it into an AccountResult held in
 * mEntity. The dialog then shows an optional user-ID row and a grid of account items. A grid tap
 * is routed by item code to a sub-dialog or action. Sub-dialogs report back through a
 * FunctionCallback that replaces mEntity and refreshes the grid. Separately, repeated taps on the
 * title drive a three-second Timer that opens a debug tool, and the timer is cancelled on close
 * and on stop.
 */
package com.bellefen.store.fcstore.auth.settings;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.DeviceUtil;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.fcsdk.sdk.common.widgets.FCAlertDialog;
import com.bellefen.fcsdk.sdk.common.widgets.FCStyle;
import com.bellefen.http.okhttp.exception.HttpError;
import com.bellefen.store.common.event.StoreEventLogger;
import com.bellefen.store.common.event.StoreLogEvent;
import com.bellefen.store.common.utils.CsUtils;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.store.fcstore.auth.FCAuthProvider;
import com.bellefen.store.fcstore.auth.model.AccountResult;
import com.bellefen.store.fcstore.auth.settings.bind.BindThirdPartyAccountDialog;
import com.bellefen.store.fcstore.auth.settings.email.BindEmailDialog;
import com.bellefen.store.fcstore.auth.settings.email.ModifyEmailDialog;
import com.bellefen.store.fcstore.auth.settings.inherit.AccountInheritUtils;
import com.bellefen.store.fcstore.auth.settings.logout.LogoutDialog;
import com.bellefen.store.fcstore.auth.settings.logout.LogoutUtils;
import com.bellefen.store.fcstore.auth.settings.mobile.BindMobileDialog;
import com.bellefen.store.fcstore.auth.settings.mobile.ModifyMobileDialog;
import com.bellefen.store.fcstore.auth.settings.password.ModifyPasswordDialog;
import com.bellefen.store.fcstore.auth.settings.password.SetPasswordDialog;
import com.bellefen.store.fcstore.auth.utils.AccountUtils;
import com.bellefen.store.fcstore.auth.utils.AuthUtils;
import com.bellefen.store.fcstore.auth.utils.ClickUtils;
import com.bellefen.store.fcstore.menubar.MenuBarController;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AccountDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The tick checks mClickTimes + 1 against this value, so four title taps counted between two
     * ticks are enough to open the debug tool.
     */
    private final int MAX_TRIGGER_TIMES = 5;

    private final Activity mActivity;

    private ImageView mCloseIv;

    private RelativeLayout mIdLayout;

    private ImageView mFcIdIv;

    private TextView mFcIdTextTv;

    private TextView mFcIdTv;

    private ImageView mCopyIv;

    private LinearLayout mContainer;

    private GridView mGridView;

    private FrameLayout mGridParent;

    private TextView mTitleTv;

    private AccountAdapter mAdapter;

    private int mClickTimes;

    private AccountResult mEntity;

    private Timer mTimer;

    /**
     * Shared by the modify, third-party bind and inherit flows. Unlike the bind callbacks, which
     * only notify the existing adapter, it rebuilds the adapter from getItemList(), so the new
     * entity's items are defaulted and filtered again before display.
     */
    private final FunctionCallback callback = entity -> {
        mEntity = entity;
        mAdapter = new AccountAdapter(AccountDialog.this.mActivity, getItemList());
        mGridView.setAdapter(mAdapter);
    };

    private void applySkin() {
        Skin.apply(mActivity, new Skin.Styleable[]{new Skin.Styleable(mContainer, Skin.Style.DIALOG_B),
                new Skin.Styleable(mCloseIv, Skin.Style.ICON_CLOSE),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_A),
                new Skin.Styleable(mFcIdIv, Skin.Style.ICON_ACCOUNT),
                new Skin.Styleable(mCopyIv, Skin.Style.ICON_COPY),
                new Skin.Styleable(mFcIdTextTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mFcIdTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mIdLayout, Skin.Style.SUBAREA),
                new Skin.Styleable(mGridParent, Skin.Style.SUBAREA)}
        );
    }

    /**
     * A status of 0 means no email is bound yet, so the bind dialog opens and a start event is
     * logged. Success is logged only if the returned entity's email item has a non-zero status.
     * Any other status opens the modify dialog with the shared callback.
     */
    private void bindEmail(AccountResult.Item item) {
        if (item.getStatus() == 0) {
            logBindStart("email");
            new BindEmailDialog(mActivity, mEntity, entity -> {
                mEntity = entity;
                mAdapter.notifyDataSetChanged();
                if (bindSuccess("email")) {
                    logBindSuccess("email");
                }
            }, false).show();
        } else {
            new ModifyEmailDialog(mActivity, mEntity, callback).show();
        }
    }

    /**
     * Checks only the first item whose code matches and returns true when its status is non-zero.
     * A code with no matching item yields false. Despite the local name, this works for any code,
     * for example "phone".
     */
    private boolean bindSuccess(String typeCode) {
        boolean hasBindEmail = false;
        for (AccountResult.Item item : mEntity.getItemList()) {
            if (typeCode.equals(item.getItemCode())) {
                int status = item.getStatus();
                if (status != 0) {
                    hasBindEmail = true;
                }
                break;
            }
        }
        return hasBindEmail;
    }

    /**
     * The order matters: initView finds the views and starts the fetch, and listeners and skin
     * styles can only be attached after the views have been found.
     */
    public AccountDialog(Activity context) {
        super(context, FCResources.getInstance(context).getStyleId("FCBaseTransparentDialog"));
        mActivity = context;
        initView();
        initListener();
        applySkin();
    }

    /**
     * Stopping the dialog cancels the title-tap timer, so it does not keep ticking after the
     * dialog leaves the screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        cancelTimer();
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * The margins depend on the ID row. When the row is visible, the grid gets a 10dp top margin
     * and no bottom margin; when it is hidden, it gets 30dp on top and 20dp below. Both are
     * converted to pixels.
     */
    private LinearLayout.LayoutParams getGridLayoutParams(boolean idLayoutVisible) {
        int margin = DeviceUtil.dip2px(getContext(), idLayoutVisible ? 10f : 30f);
        int bottomMargin = DeviceUtil.dip2px(getContext(), idLayoutVisible ? 0f : 20f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, margin, 0, bottomMargin);
        return lp;
    }

    /**
     * If the server sent no items, the list is filled from the default item codes, with only the
     * code set on each item. Items whose display name resolves to empty are then dropped. The
     * filtered list is written back into mEntity, which keeps grid positions equal to indices in
     * mEntity.getItemList(), as handleItemClicked relies on.
     */
    private List<AccountResult.Item> getItemList() {
        if (mEntity.getItemList() == null || mEntity.getItemList().isEmpty()) {
            List<AccountResult.Item> list = new ArrayList<>();
            for (String itemCode : AccountUtils.getDefaultItemCodes(mActivity)) {
                AccountResult.Item item = new AccountResult.Item();
                item.setItemCode(itemCode);
                list.add(item);
            }
            mEntity.setItemList(list);
        }

        List<AccountResult.Item> itemList = new ArrayList<>();
        for (AccountResult.Item item : mEntity.getItemList()) {
            if (!TextUtils.isEmpty(AccountUtils.getItemNameString(mActivity, item))) {
                itemList.add(item);
            }
        }

        mEntity.setItemList(itemList);

        return mEntity.getItemList();
    }


    /**
     * The request is asynchronous. On error, only the close icon is made visible so the user can
     * leave, and the grid and ID row stay hidden.
     */
    private void getUserInfo() {
        SettingsTask.getUserInfo(new SettingsTask.OnGetUserInfoListener() {
            @Override
            public void onError(HttpError error) {
                mCloseIv.setVisibility(View.VISIBLE);
                StoreLog.e("Failed to get account info data: " + error);
            }

            @Override
            public void onSuccess(String result) {
                initData(result);
            }
        });
    }

    /**
     * Codes not listed here do nothing. For "logout", this dialog is dismissed before the logout
     * confirmation is shown, and showLogoutDialog re-shows it if the user cancels.
     */
    private void handleItemClicked(int position) {
        FCLog.e("position: " + position);
        // The position indexes the filtered list that getItemList stored in mEntity, which is the
        // same list the adapter was built from.
        AccountResult.Item item = mEntity.getItemList().get(position);
        String itemCode = item.getItemCode();
        switch (itemCode) {
            case "phone":
                showPhoneDialog(item);
                break;
            case "email":
                showEmailDialog(item);
                break;
            case "password":
                showPasswordDialog(item);
                break;
            case "scan":
                AuthUtils.scanCode(mActivity);
                break;
            case "loginManagement":
                showLoginMgrDialog();
                break;
            case "logout":
                dismiss();
                showLogoutDialog();
                break;
            case "cancellation":
                CsUtils.showAccountCancellation(mActivity);
                break;
            case "bindAccount":
                new BindThirdPartyAccountDialog(mActivity, mEntity, callback).show();
                break;
            case "privatePolicy":
                MenuBarController.openWebDialog(mActivity, "privacy_agreement");
                break;
            case "userAgreement":
                MenuBarController.openWebDialog(mActivity, "user_agreement");
                break;
            case "inherit":
                AccountInheritUtils.inheritAccount(mActivity, mEntity, callback);
                break;
        }
    }

    /**
     * Same rule as bindSuccess("password"): true only when the first "password" item has a
     * non-zero status.
     */
    private boolean hasPassword() {
        boolean hasPassword = false;
        for (AccountResult.Item item : mEntity.getItemList()) {
            if ("password".equals(item.getItemCode())) {
                int status = item.getStatus();
                if (status != 0) {
                    hasPassword = true;
                }
                break;
            }
        }
        return hasPassword;
    }

    /**
     * The close icon is shown before parsing, so it appears even when parsing fails. Parse
     * exceptions are caught and only logged. A null entity leaves the grid hidden. The ID row is
     * filled and shown only when the user info's visible flag is true.
     */
    private void initData(String result) {
        try {
            mCloseIv.setVisibility(View.VISIBLE);
            mEntity = new Gson().fromJson(result, AccountResult.class);
            if (mEntity != null) {
                if (isIdLayoutVisible()) {
                    mFcIdTv.setText(mEntity.getUserInfo().getUserId());
                    mIdLayout.setVisibility(View.VISIBLE);
                }

                List<AccountResult.Item> data = getItemList();
                mAdapter = new AccountAdapter(mActivity, data);

                mGridParent.setLayoutParams(getGridLayoutParams(isIdLayoutVisible()));
                mGridParent.setVisibility(View.VISIBLE);
                mGridView.setAdapter(mAdapter);
            }
        } catch (Exception e) {
            StoreLog.e("parse json error: " + e);
        }
    }

    private void initListener() {
        mCloseIv.setOnClickListener(this);
        mCopyIv.setOnClickListener(this);
        mTitleTv.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
        // Touching outside the dialog does not close it, so the close icon, revealed once the
        // fetch ends either way, is the exit.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Layout and view IDs are looked up by name through FCResources. The fetch starts last because
     * its callbacks write to these views.
     */
    private void initView() {
        FCResources resources = FCResources.getInstance(mActivity);
        setContentView(resources.getLayout("bellefen_store_account_dialog"), FCStyle.DialogStyle.B.getLayoutParams(mActivity));

        mContainer = findViewById(resources.getId("bellefen_store_account_container"));
        mIdLayout = findViewById(resources.getId("bellefen_store_account_layout_id"));
        mGridParent = findViewById(resources.getId("bellefen_store_account_grid_parent"));
        mTitleTv = findViewById(resources.getId("bellefen_store_account_title"));
        mCloseIv = findViewById(resources.getId("bellefen_store_account_close"));
        mFcIdIv = findViewById(resources.getId("bellefen_store_account_iv_id"));
        mFcIdTextTv = findViewById(resources.getId("bellefen_store_account_tv_id_text"));
        mFcIdTv = findViewById(resources.getId("bellefen_store_account_tv_id"));
        mCopyIv = findViewById(resources.getId("bellefen_store_account_iv_copy"));
        mGridView = findViewById(resources.getId("bellefen_store_account_gridview"));

        getUserInfo();
    }

    /**
     * Null-safe at each step, so it also returns false before the entity has loaded or when the
     * user info is absent.
     */
    private boolean isIdLayoutVisible() {
        return mEntity != null && mEntity.getUserInfo() != null && mEntity.getUserInfo().getVisible();
    }

    /**
     * Logs a JSON object with keys "type" and "source", where source is always "inner". The type
     * names differ from the item codes: phone is logged as "mobile" and password as "pwd".
     */
    private void logBindStart(String bindType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", bindType);
        params.put("source", "inner");
        StoreEventLogger.logEvent(StoreLogEvent.D_ACCOUNT_LINK_INIT, new JSONObject(params).toString());
    }

    private void logBindSuccess(String bindType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", bindType);
        params.put("source", "inner");
        StoreEventLogger.logEvent(StoreLogEvent.D_ACCOUNT_LINK_SUCCESS, new JSONObject(params).toString());
    }

    /**
     * An email can be bound only after a password exists. Without one, the set-password dialog
     * opens first. When its callback finds a password now set, it logs success and continues into
     * bindEmail with the same item. If no password was set, the email step is skipped.
     */
    private void showEmailDialog(AccountResult.Item item) {
        if (hasPassword()) {
            bindEmail(item);
        } else {
            logBindStart("pwd");
            new SetPasswordDialog(mActivity, mEntity, entity -> {
                mEntity = entity;
                mAdapter.notifyDataSetChanged();
                if (hasPassword()) {
                    logBindSuccess("pwd");
                    bindEmail(item);
                }
            }, false).show();
        }
    }

    /**
     * Asks the user to confirm. OK hands the dialog to SettingsTask.refreshTokens, while Back and
     * the close button just dismiss it.
     */
    private void showLoginMgrDialog() {
        FCResources resources = FCResources.getInstance(mActivity);
        FCAlertDialog dialog = new FCAlertDialog(mActivity, FCStyle.DialogStyle.B);
        dialog.setTitleText(resources.getString("settings_account_info_item_login_management"));
        dialog.setMessageText(resources.getString("bellefen_login_management_message"));
        dialog.setNegativeButton(FCStyle.ButtonStyle.B1, resources.getString("fcsdk_common_text_back"), view -> dialog.dismiss());
        dialog.setPositiveButton(FCStyle.ButtonStyle.SHORT1, resources.getString("fcsdk_common_text_ok"), view -> SettingsTask.refreshTokens(mActivity, dialog));
        dialog.setCloseButton(view -> dialog.dismiss());
        dialog.setMessageLineSpacing(8);
        dialog.setClickedCancelable(false);
        dialog.show();
    }

    /**
     * This dialog was already dismissed by handleItemClicked, so cancelling re-shows it.
     * Confirming logs out with the login method and logout listener held statically on
     * FCAuthProvider.
     */
    private void showLogoutDialog() {
        LogoutUtils.showLogoutDialog(mActivity, new LogoutDialog.OnLogoutListener() {
            @Override
            public void onCancel() {
                show();
            }

            @Override
            public void onLogout() {
                AuthUtils.logout(FCAuthProvider.mCurrentLoginMethod, mActivity, FCAuthProvider.mLogoutListener);
            }
        });
    }

    /**
     * An unset password (status 0) opens the set dialog and logs start and, if the returned entity
     * has a password, success. Otherwise the modify dialog opens without a callback, so mEntity is
     * not updated from it.
     */
    private void showPasswordDialog(AccountResult.Item item) {
        if (item.getStatus() == 0) {
            logBindStart("pwd");
            new SetPasswordDialog(mActivity, mEntity, entity -> {
                mEntity = entity;
                mAdapter.notifyDataSetChanged();
                if (hasPassword()) {
                    logBindSuccess("pwd");
                }
            }, false).show();
        } else {
            new ModifyPasswordDialog(mActivity).show();
        }
    }

    /**
     * The item code is "phone", but events use the type "mobile". Status 0 opens the bind flow;
     * otherwise the modify dialog opens with the shared callback.
     */
    private void showPhoneDialog(AccountResult.Item item) {
        if (item.getStatus() == 0) {
            logBindStart("mobile");
            new BindMobileDialog(mActivity, mEntity, entity -> {
                mEntity = entity;
                mAdapter.notifyDataSetChanged();
                if (bindSuccess("phone")) {
                    logBindSuccess("mobile");
                }
            }, false).show();
        } else {
            new ModifyMobileDialog(mActivity, mEntity, callback).show();
        }
    }

    /**
     * Only one timer exists at a time. The first tick runs immediately and later ticks come every
     * 3000 ms. Each tick runs on the UI thread, the same thread that increments mClickTimes, and
     * resets the count to 0. On reaching the threshold, it opens the debug tool and cancels the
     * timer.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(() -> {
                        if ((mClickTimes + 1) >= MAX_TRIGGER_TIMES) {
                            AccountUtils.openDebugTool(mActivity);
                            cancelTimer();
                        }
                        mClickTimes = 0;
                    });
                }
            };
            mTimer.schedule(task, 0, 3000);
        }
    }

    /**
     * The copy button copies the user ID from the loaded entity and shows a toast. Title taps are
     * counted only while not in debug mode, and the timer is started before the increment.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == mCloseIv.getId()) {
            dismiss();
            cancelTimer();
        } else if (id == mCopyIv.getId()) {
            AppUtil.copyToClipboard(mActivity, mEntity.getUserInfo().getUserId());
            ToastUtils.showLongToast(mActivity, FCResources.getInstance(mActivity).getString("settings_common_copy_to_clipboard"));
        } else if (id == mTitleTv.getId()) {
            if (!AccountUtils.isDebugModel()) {
                startTimer();
                mClickTimes++;
            }
        }
    }

    /**
     * The position is handled only when ClickUtils.clickable allows a click on the grid.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ClickUtils.clickable(mGridView)) {
            handleItemClicked(position);
        }
    }

    /**
     * Sub-dialogs call this with the updated AccountResult, which replaces mEntity here.
     */
    public interface FunctionCallback {
        void onComplete(AccountResult entity);
    }
}
