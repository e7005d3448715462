/*
 * A dialog that lets the user pick a previously used login account and then either continue with
 * it or choose another login method. On creation it inflates the layout, wires the clicks and
 * loads the saved histories through HistoryUtils. The first saved entry becomes the selected
 * account, and the remaining entries fill the dropdown list. Two lists are kept: mHistoryBeanList
 * holds every saved entry and is what gets persisted after deletions, while mHistoryItemList holds
 * only the entries other than the current selection and backs the adapter. Clicks on the submit
 * and switch buttons are reported to a HistoryViewListener.
 */
package com.bellefen.store.fcstore.auth.history;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.DeviceUtil;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.common.widgets.FCStyle;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.store.fcstore.auth.utils.LoginUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Login history dialog.
 */
public class LoginHistoryDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;
    private final FCResources R;
    /**
     * Read once from the manifest meta-data flag "fcsdk_account_icon_hidden", defaulting to false;
     * when true, onItemSelected hides the left login-method icon for password logins.
     */
    private final boolean accountIconHidden;

    private View dialogLayout;

    private TextView titleText;

    /**
     * Container for the second account row and the history list; it is shown only while the list
     * is expanded, and accountLayout is hidden in its place.
     */
    private View accountLayoutExpanded;

    private ImageView accountIconLeft;
    private TextView accountText;
    private TextView accountHint;
    /**
     * Collapsed row showing the current account; clicking it expands the history list.
     */
    private View accountLayout;

    private ImageView accountIconLeft2;
    private ImageView accountIconRight2;
    private TextView accountText2;
    private TextView accountHint2;
    /**
     * Header row inside the expanded container, mirroring the current account; clicking it
     * collapses the list.
     */
    private View accountLayout2;
    private ImageView accountIconRight;

    private TextView submitButton;
    private TextView switchMethodButton;

    private ListView mHistoryListView;
    private HistoryAdapter mHistoryAdapter;

    private HistoryViewListener mListener;

    /**
     * All saved entries in stored order; deletions are applied here and then this list is saved,
     * so it must match what is persisted.
     */
    private final List<HistoryBean> mHistoryBeanList = new ArrayList<>();
    /**
     * Adapter's backing list: mHistoryBeanList minus the current selection. The adapter holds this
     * same instance, so it is always cleared and refilled, never reassigned.
     */
    private final List<HistoryBean> mHistoryItemList = new ArrayList<>();

    /**
     * Null until updateHistory finds at least one saved entry; onClick reads it for both the
     * submit and switch buttons.
     */
    private HistoryBean mCurrentHistoryBean;

    public LoginHistoryDialog(Context context) {
        this(context, FCResources.getInstance(context).getStyleId("FCBaseTransparentDialog"));
    }

    public LoginHistoryDialog(Context context, int themeId) {
        super(context, themeId);
        mContext = context;
        // R here is the FCResources instance, not the generated Android R class; every layout, id,
        // drawable and string below is looked up by name through it.
        R = FCResources.getInstance(mContext);
        accountIconHidden = isAccountIconHidden(context);
    }

    private boolean isAccountIconHidden(Context context) {
        return AppUtil.getMetaDataBoolean(context, "fcsdk_account_icon_hidden", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither the back key nor an outside touch closes the dialog, so it closes only when code
        // dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
        // Skinning runs after initView because it styles the views that initView looks up.
        applySkin();
    }

    private void applySkin() {
        Skin.apply(mContext,
                new Skin.Styleable(dialogLayout, Skin.Style.DIALOG_B),

                new Skin.Styleable(titleText, Skin.Style.TITLE_A),

                new Skin.Styleable(accountLayout, Skin.Style.INPUT_BG),
                new Skin.Styleable(accountLayout2, Skin.Style.INPUT_BG),
                new Skin.Styleable(accountText, Skin.Style.INPUT),
                new Skin.Styleable(accountText2, Skin.Style.INPUT),
                new Skin.Styleable(accountHint, Skin.Style.INPUT_HINT),
                new Skin.Styleable(accountHint2, Skin.Style.INPUT_HINT),

                new Skin.Styleable(switchMethodButton, Skin.Style.CONTENT_C2),

                new Skin.Styleable(submitButton, Skin.Style.BUTTON_LONG)
        );
    }

    /**
     * Uses LAST_SUB_WINDOW while CommonCapabilities reports a rating as showing, and otherwise a
     * plain application window.
     */
    private void setWindowType() {
        if (getWindow() != null) {
            if (CommonCapabilities.getInstance().isRatingShowing()) {
                getWindow().setType(WindowManager.LayoutParams.LAST_SUB_WINDOW);
            } else {
                getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
            }
        }
    }

    private void initView() {
        setContentView(R.getLayout("bellefen_store_auth_login_history_dialog"), FCStyle.DialogStyle.B.getLayoutParams(getContext()));

        dialogLayout = findViewById(R.getId("dialog_layout"));
        titleText = findViewById(R.getId("title"));

        accountIconLeft2 = findViewById(R.getId("account_icon_left_2"));
        accountIconRight2 = findViewById(R.getId("account_icon_right_2"));
        accountText2 = findViewById(R.getId("account_text_2"));
        accountHint2 = findViewById(R.getId("account_hint_2"));
        accountLayout2 = findViewById(R.getId("account_layout_2"));
        mHistoryListView = findViewById(R.getId("account_list_view"));
        accountLayoutExpanded = findViewById(R.getId("account_layout_expanded"));
        accountLayout2.setOnClickListener(this);

        // current account
        accountIconLeft = findViewById(R.getId("account_icon_left"));
        accountIconRight = findViewById(R.getId("account_icon_right"));
        accountText = findViewById(R.getId("account_text"));
        accountHint = findViewById(R.getId("account_hint"));

        accountLayout = findViewById(R.getId("account_layout"));
        accountLayout.setOnClickListener(this);

        submitButton = findViewById(R.getId("submit_button"));
        submitButton.setOnClickListener(this);

        switchMethodButton = findViewById(R.getId("switch_method_button"));
        switchMethodButton.setOnClickListener(this);

        // Starts collapsed, so only the current-account row is visible before any history is
        // loaded.
        collapseHistoryList();

        // show account history
        mHistoryAdapter = new HistoryAdapter(mContext, mHistoryItemList);
        mHistoryAdapter.setOnItemClickListener(new HistoryAdapter.OnItemClickListener() {
            @Override
            public void onCloseBtnClick(String account, int position) {
                // Position indexes mHistoryItemList, not the full list, so the removed bean is
                // matched in mHistoryBeanList by beanEquals before the full list is saved. An
                // empty list collapses because nothing is left to show.
                removeHistoryBean(mHistoryItemList.remove(position));
                HistoryUtils.saveHistories(mContext, mHistoryBeanList);
                mHistoryAdapter.notifyDataSetChanged();
                if (mHistoryItemList.size() == 0) {
                    collapseHistoryList();
                }
            }

            @Override
            public void onItemClick(String account, int position) {
                // The tapped entry becomes current and the list is rebuilt from the full list.
                // Example: full [A,B,C] with A current shows [B,C]; tapping C makes C current and
                // the list becomes [A,B].
                mCurrentHistoryBean = mHistoryItemList.get(position);
                onItemSelected();
                updateHistoryItemList();
                collapseHistoryList();
            }
        });
        mHistoryListView.setAdapter(mHistoryAdapter);
        // Runs after the adapter is attached, so the loaded entries land in the list the adapter
        // already uses.
        updateHistory();
    }

    /**
     * Expands only when at least one other account exists. Height is 36dp for one entry and 72dp
     * for two or more, so at most two rows are visible at once.
     */
    private void showHistory() {
        int count = mHistoryItemList.size();
        if (count < 1) {
            return;
        }
        //account_list_view 容器高度
        ViewGroup.LayoutParams layoutParams = mHistoryListView.getLayoutParams();
        if (count == 1) {
            layoutParams.height = DeviceUtil.dip2px(mContext, 36);
        } else {
            layoutParams.height = DeviceUtil.dip2px(mContext, 72);
        }
        mHistoryListView.setLayoutParams(layoutParams);
        if (mHistoryAdapter != null) {
            mHistoryAdapter.notifyDataSetChanged();
        }
        expandHistoryList();
    }

    /**
     * Shows the single current-account row and points the arrow down; expandHistoryList does the
     * reverse.
     */
    private void collapseHistoryList() {
        accountLayoutExpanded.setVisibility(View.GONE);

        accountLayout.setVisibility(View.VISIBLE);

        accountIconRight2.setImageResource(R.getDrawableId("bellefen_store_icon_down"));
    }

    private void expandHistoryList() {
        accountLayout.setVisibility(View.GONE);

        accountLayoutExpanded.setVisibility(View.VISIBLE);
        accountIconRight2.setImageResource(R.getDrawableId("bellefen_store_icon_up"));
    }

    /**
     * Writes the current bean into both the collapsed and the expanded rows, so whichever is
     * visible shows the same account, icon, tint and hint.
     */
    private void onItemSelected() {
        String account = mCurrentHistoryBean.getShowedAccount();
        int iconRes = LoginUtils.getLoginIconId(R, mCurrentHistoryBean.getLoginMethod());
        accountIconLeft.setImageResource(iconRes);
        accountIconLeft2.setImageResource(iconRes);
        accountText.setText(account);
        accountText2.setText(account);

        // change icon color
        LoginUtils.applyLoginIconSkin(mContext, accountIconLeft, mCurrentHistoryBean.getLoginMethod());
        LoginUtils.applyLoginIconSkin(mContext, accountIconLeft2, mCurrentHistoryBean.getLoginMethod());

        String hintText = R.getString("bellefen_store_auth_last_login_text");
        HistoryUtils.setItemHint(accountHint, accountHint2, hintText, mCurrentHistoryBean);

        // Visibility is changed only when the flag is set. Example: method "PWD" matches "pwd"
        // case-insensitively, so both icons become INVISIBLE and keep their space.
        if (accountIconHidden) {
            if ("pwd".equalsIgnoreCase(mCurrentHistoryBean.getLoginMethod())) {
                accountIconLeft.setVisibility(View.INVISIBLE);
                accountIconLeft2.setVisibility(View.INVISIBLE);
            } else {
                accountIconLeft.setVisibility(View.VISIBLE);
                accountIconLeft2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reloads the saved histories. A null or empty result changes nothing and keeps the previous
     * lists and selection. Otherwise the first entry becomes current and is also stored in
     * HistoryUtils.mLastLoginBean, and the rest fill the list.
     */
    public void updateHistory() {
        List<HistoryBean> histories = HistoryUtils.getHistories(mContext);
        if (histories != null && histories.size() > 0) {
            StoreLog.d("update account history: " + histories.size());
            mHistoryBeanList.clear();
            mHistoryBeanList.addAll(histories);
            setHistoryItemList(histories);
            mCurrentHistoryBean = histories.get(0);
            HistoryUtils.mLastLoginBean = histories.get(0);
            onItemSelected();
        }
    }

    /**
     * Removes only the first entry equal to the bean.
     */
    private void removeHistoryBean(HistoryBean bean) {
        for (int i = 0; i < mHistoryBeanList.size(); i++) {
            if (HistoryUtils.beanEquals(mHistoryBeanList.get(i), bean)) {
                mHistoryBeanList.remove(i);
                break;
            }
        }
    }

    /**
     * Copies entries from index 1 onward, so [A,B,C] gives [B,C], and a list of size 0 or 1 gives
     * an empty list.
     */
    private void setHistoryItemList(List<HistoryBean> list) {
        mHistoryItemList.clear();
        if (list.size() >= 2) {
            for (int i = 1; i < list.size(); i++) {
                mHistoryItemList.add(list.get(i));
            }
        }
    }

    /**
     * Drops every entry equal to the current bean; with no current bean, the list is left
     * unchanged.
     */
    private void updateHistoryItemList() {
        if (mCurrentHistoryBean == null) {
            return;
        }
        mHistoryItemList.clear();
        for (HistoryBean bean : mHistoryBeanList) {
            if (!HistoryUtils.beanEquals(mCurrentHistoryBean, bean)) {
                mHistoryItemList.add(bean);
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Matches the clicked view's id against the ids of the stored views.
        if (id == accountLayout.getId()) {
            // expanded history
            showHistory();
        } else if (id == accountLayout2.getId()) {
            // collapse history
            collapseHistoryList();
        } else if (id == submitButton.getId()) {
            if (mListener != null) {
                // which is 0 for submit and 1 for switching method; both pass the current bean's
                // login method, SSO token and account.
                mListener.onItemClick(this, 0, mCurrentHistoryBean.getLoginMethod(),
                        mCurrentHistoryBean.getSsoToken(), mCurrentHistoryBean.getAccount());
            }
        } else if (id == switchMethodButton.getId()) {
            if (mListener != null) {
                mListener.onItemClick(this, 1, mCurrentHistoryBean.getLoginMethod(),
                        mCurrentHistoryBean.getSsoToken(), mCurrentHistoryBean.getAccount());
            }
        }
    }

    @Override
    public void show() {
        // The type is recomputed on every show and set before super.show() adds the window.
        setWindowType();
        super.show();
    }

    public void setHistoryViewListener(HistoryViewListener listener) {
        mListener = listener;
    }

    public interface HistoryViewListener {

        /**
         * history dialog item click.
         *
         * @param dialog
         * @param which  0:Submit, 1:SwitchMethod
         */
        void onItemClick(DialogInterface dialog, int which, String loginMethod, String ssoToken, String account);

        /**
         * history is clear.
         *
         * @param dialog
         */
        void onHistoryClear(DialogInterface dialog);
    }
}
