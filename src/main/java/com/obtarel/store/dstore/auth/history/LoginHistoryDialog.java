/*
 * Shows a dialog that offers the first saved login entry as the current choice, with a collapsible
 * list of the other entries. onCreate calls initView, which binds the views, wires a
 * HistoryAdapter over mHistoryItemList and calls updateHistory to load entries and fill the rows;
 * applySkin then styles the views. Picking a list row makes it current and rebuilds the list
 * without it. Its close icon deletes that entry and saves the shortened list. The submit and
 * switch buttons report the current entry to the HistoryViewListener with position 0 or 1.
 */
package com.obtarel.store.dstore.auth.history;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.DeviceUtil;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.store.common.utils.StoreLog;
import com.obtarel.store.dstore.auth.utils.LoginUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * login history dialog
 *
 */
public class LoginHistoryDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;
    private final LCXResources R;

    private final boolean accountIconHidden;

    /**
     * Every loaded entry in stored order; after a deletion it is written back as the saved
     * history.
     */
    private final List<HistoryBean> mHistoryBeanList = new ArrayList<>();
    /**
     * Entries in the drop-down: every loaded entry except the current one. The adapter holds this
     * same list, so it is cleared and refilled in place, never replaced.
     */
    private final List<HistoryBean> mHistoryItemList = new ArrayList<>();

    private HistoryViewListener mListener;
    /**
     * Entry shown in both account rows and reported by the buttons; null until updateHistory finds
     * a non-empty history.
     */
    private HistoryBean mCurrentHistoryBean;

    private View dialogLayout;
    private TextView titleText;
    private ImageView accountIconLeft, accountIconLeft2;
    private ImageView accountIconRight, accountIconRight2;
    private TextView accountText, accountText2;
    private TextView accountHint, accountHint2;
    /**
     * accountLayout is the collapsed row; accountLayout2 is the header of accountLayoutExpanded,
     * the panel that holds the list. Only one of accountLayout and accountLayoutExpanded is
     * visible at a time.
     */
    private View accountLayout, accountLayout2, accountLayoutExpanded;
    private TextView submitButton, switchMethodButton;
    private ListView mHistoryListView;
    private HistoryAdapter mHistoryAdapter;


    public LoginHistoryDialog(Context context) {
        // Default theme looked up by style name.
        this(context, LCXResources.getInstance(context).getStyleId("LCMBaseTransparentDialog"));
    }

    public LoginHistoryDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        R = LCXResources.getInstance(context);
        accountIconHidden = isAccountIconHidden(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither the back key nor an outside tap dismisses it, so it stays until code dismisses
        // it.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        initView();
        applySkin();
    }

    @Override
    public void show() {
        // The type is chosen on every show, not once at creation, so it follows what
        // CommonCapabilities reports at that moment.
        setWindowType();
        super.show();
    }

    private void setWindowType() {
        Window window = getWindow();
        if (window != null) {
            if (CommonCapabilities.getInstance().isRatingShowing()) {
                window.setType(WindowManager.LayoutParams.LAST_SUB_WINDOW);
            } else {
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
            }

        }
    }

    private void applySkin() {
        Skin.apply(mContext, new Skin.Styleable[]{
                new Skin.Styleable(dialogLayout, Skin.Style.DIALOG_B),
                new Skin.Styleable(titleText, Skin.Style.TITLE_A),
                new Skin.Styleable(accountLayout, Skin.Style.INPUT_BG),
                new Skin.Styleable(accountLayout2, Skin.Style.INPUT_BG),
                new Skin.Styleable(accountText, Skin.Style.INPUT),
                new Skin.Styleable(accountText2, Skin.Style.INPUT),
                new Skin.Styleable(accountHint, Skin.Style.INPUT_HINT),
                new Skin.Styleable(accountHint2, Skin.Style.INPUT_HINT),
                new Skin.Styleable(switchMethodButton, Skin.Style.CONTENT_C2),
                new Skin.Styleable(submitButton, Skin.Style.BUTTON_LONG)});
    }

    private void initView() {
        setContentView(R.getLayoutId("dena_store_auth_login_history_dialog"));
        dialogLayout = findViewById(R.getId("dialog_layout"));
        titleText = (TextView) findViewById(R.getId("title"));

        accountIconLeft2 = (ImageView) findViewById(R.getId("account_icon_left_2"));
        accountIconRight2 = (ImageView) findViewById(R.getId("account_icon_right_2"));
        accountText2 = (TextView) findViewById(R.getId("account_text_2"));
        accountHint2 = (TextView) findViewById(R.getId("account_hint_2"));
        accountLayout2 = findViewById(R.getId("account_layout_2"));
        mHistoryListView = (ListView) findViewById(R.getId("account_list_view"));
        accountLayoutExpanded = findViewById(R.getId("account_layout_expanded"));
        accountLayout2.setOnClickListener(this);

        accountIconLeft = (ImageView) findViewById(R.getId("account_icon_left"));
        accountIconRight = (ImageView) findViewById(R.getId("account_icon_right"));
        accountText = (TextView) findViewById(R.getId("account_text"));
        accountHint = (TextView) findViewById(R.getId("account_hint"));
        accountLayout = findViewById(R.getId("account_layout"));
        accountLayout.setOnClickListener(this);

        submitButton = (TextView) findViewById(R.getId("submit_button"));
        submitButton.setOnClickListener(this);

        switchMethodButton = (TextView) findViewById(R.getId("switch_method_button"));
        switchMethodButton.setOnClickListener(this);

        // Starts collapsed before any data is loaded.
        collapseHistoryList();

        mHistoryAdapter = new HistoryAdapter(mContext, mHistoryItemList);
        mHistoryAdapter.setOnItemClickListener(new HistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String account, int positon) {
                // positon indexes mHistoryItemList, the list the adapter renders.
                mCurrentHistoryBean = mHistoryItemList.get(positon);
                onItemSelected();
                // Order matters: the rows are filled from the new current entry, and then the list
                // is rebuilt without it. With A, B, C loaded and A current, picking C leaves A, B.
                // The adapter is notified later by showHistory, before the panel reopens.
                updateHistoryItemList();
                collapseHistoryList();
            }

            @Override
            public void onCloseBtnClick(String account, int positon) {
                // Removes the row's entry from the drop-down and the first entry with the same
                // account and method from the full list, then saves the full list so the deletion
                // persists. The current entry is never in the drop-down, so it cannot be deleted
                // here.
                removeHistoryBean(mHistoryItemList.remove(positon));
                HistoryUtils.saveHistories(mContext, mHistoryBeanList);
                mHistoryAdapter.notifyDataSetChanged();
                // Closes the panel when nothing is left; showHistory then refuses to reopen it.
                if (mHistoryItemList.size() == 0) {
                    collapseHistoryList();
                }
            }
        });
        mHistoryListView.setAdapter(mHistoryAdapter);
        updateHistory();
    }

    private void expandHistoryList() {
        accountLayout.setVisibility(View.GONE);
        accountLayoutExpanded.setVisibility(View.VISIBLE);
        accountIconRight2.setImageResource(R.getDrawableId("dena_store_icon_up"));
    }

    private void collapseHistoryList() {
        accountLayoutExpanded.setVisibility(View.GONE);
        accountLayout.setVisibility(View.VISIBLE);
        accountIconRight2.setImageResource(R.getDrawableId("dena_store_icon_down"));
    }

    /**
     * Copies every entry except the first, which updateHistory makes current. Fewer than two
     * entries leave the drop-down empty; [A, B, C] gives [B, C].
     */
    private void setHistoryItemList(List<HistoryBean> list) {
        mHistoryItemList.clear();
        if (list.size() < 2) {
            return;
        }
        for (int i = 1; i < list.size(); i++) {
            mHistoryItemList.add(list.get(i));
        }
    }

    private void updateHistoryItemList() {
        // Does nothing until a current entry exists. Entries are left out by beanEquals, so every
        // entry with the current account and method is excluded.
        if (mCurrentHistoryBean != null) {
            mHistoryItemList.clear();
            for (HistoryBean bean : mHistoryBeanList) {
                if (!HistoryUtils.beanEquals(mCurrentHistoryBean, bean)) {
                    mHistoryItemList.add(bean);
                }
            }
        }
    }

    /**
     * Removes only the first match by account and method.
     */
    private void removeHistoryBean(HistoryBean bean) {
        for (int i = 0; i < mHistoryBeanList.size(); i++) {
            if (HistoryUtils.beanEquals(mHistoryBeanList.get(i), bean)) {
                mHistoryBeanList.remove(i);
                return;
            }
        }
    }

    /**
     * Can be called again to reload. A missing or empty history leaves the lists, current entry
     * and views unchanged.
     */
    public void updateHistory() {
        List<HistoryBean> list = HistoryUtils.getHistories(mContext);
        if (list != null && list.size() > 0) {
            StoreLog.d("update account history: " + list.size());
            mHistoryBeanList.clear();
            mHistoryBeanList.addAll(list);
            setHistoryItemList(list);
            mCurrentHistoryBean = list.get(0);
            // The first entry also becomes the static last-login entry that the hint calls in
            // onItemSelected and the adapter rows are matched against.
            HistoryUtils.mLastLoginBean = list.get(0);
            onItemSelected();
        }
    }

    /**
     * Needs mCurrentHistoryBean set. It writes the same icon, text and hint to the collapsed row
     * and the expanded header so both show the same entry.
     */
    private void onItemSelected() {
        String account = mCurrentHistoryBean.getShowedAccount();
        int drawableId = LoginUtils.getLoginIconId(R, mCurrentHistoryBean.getLoginMethod());
        accountIconLeft.setImageResource(drawableId);
        accountIconLeft2.setImageResource(drawableId);
        accountText.setText(account);
        accountText2.setText(account);
        LoginUtils.applyLoginIconSkin(mContext, accountIconLeft, mCurrentHistoryBean.getLoginMethod());
        LoginUtils.applyLoginIconSkin(mContext, accountIconLeft2, mCurrentHistoryBean.getLoginMethod());
        String hintText = R.getString("dena_store_auth_last_login_text");

        HistoryUtils.setItemHint(accountHint, accountHint2, hintText, mCurrentHistoryBean);
        // Both branches set visibility so that an icon hidden for a "pwd" entry reappears when
        // another entry is selected.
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

    public void setHistoryViewListener(HistoryViewListener listener) {
        this.mListener = listener;
    }

    public interface HistoryViewListener {
        /**
         * position is 0 for the submit button and 1 for the switch-method button, not a list
         * index.
         */
        void onItemClick(DialogInterface dialog, int position, String loginType,
                         String ssoToken, String account);

        void onHistoryClear(DialogInterface dialog);
    }

    /**
     * Sizes the list to 36dp for one entry and 72dp for two or more, so longer lists scroll within
     * that height. The adapter is then refreshed and the panel opened.
     */
    private void showHistory() {

        int size = mHistoryItemList.size();
        // With no other entries the panel stays closed.
        if (size < 1) {
            return;
        }
        ViewGroup.LayoutParams params = mHistoryListView.getLayoutParams();
        if (size == 1) {
            params.height = DeviceUtil.dip2px(mContext, 36.0F);
        } else {
            params.height = DeviceUtil.dip2px(mContext, 72.0F);
        }
        mHistoryListView.setLayoutParams(params);
        if (mHistoryAdapter != null) {
            mHistoryAdapter.notifyDataSetChanged();
        }
        expandHistoryList();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Views are told apart by id, so these four ids must differ in the layout.
        if (id == accountLayout.getId()) {
            showHistory();
        } else if (id == accountLayout2.getId()) {
            collapseHistoryList();
        } else if (id == submitButton.getId()) {
            if (mListener != null) {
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

    private boolean isAccountIconHidden(Context context) {
        // Reads the "lcx_account_icon_hidden" app flag with a default of false. It is read once,
        // in the constructor, so later changes do not reach the dialog.
        return AppUtil.getMetaDataBoolean(context, "lcx_account_icon_hidden", false);
    }

}
