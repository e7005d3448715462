/*
 * Dialog that lists the available login methods in a grid and starts the one the user picks.
 * Picking mobile, pwd or inherit hands off to LoginEntryManager.showEntryDialog and closes this
 * grid once that dialog is shown. Any other method logs in directly through LoginManager, but only
 * after the agreement is accepted. The agreement row, back button, skinning and progress spinner
 * follow the same pattern as LoginEntryDialog, except that the agreement here does not depend on a
 * login entry and back reopens the method this grid was opened from. Neither the back key nor a
 * touch outside closes it.
 */
package com.obtarel.store.dstore.auth.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.DeviceUtil;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.common.ui.CommonProgressDialog;
import com.obtarel.store.common.utils.StoreLog;
import com.obtarel.store.dstore.auth.LoginManager;
import com.obtarel.store.dstore.auth.login.adapter.LoginEntryMethodsAdapter;
import com.obtarel.store.dstore.auth.login.bean.LoginTypeBean;
import com.obtarel.store.dstore.menubar.MenuBarController;
import com.obtarel.store.dstore.menubar.ui.MenuBarAgreementDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginEntryMethodsDialog extends Dialog implements View.OnClickListener {
    private final Context mContext;
    private final LCXResources R;

    //Data
    private final List<LoginTypeBean> mData;
    /**
     * The method whose dialog led here. When it is non-empty it enables the back button, and it is
     * passed on as the back-stack entry for the next dialog.
     */
    private final String mLastMethod;
    /**
     * True when the agreement row is hidden; otherwise it starts false and blocks direct logins in
     * the grid's click handler.
     */
    private boolean mAgreementChecked;

    //UI
    private RelativeLayout dialogLayout;
    private TextView title;
    private ImageView backButton;
    private View checkboxLayout;
    private CheckBox checkbox;
    private TextView agreementText1;
    private TextView agreementText2;
    private TextView agreement1;
    private TextView agreement2;
    private CommonProgressDialog mProgressDialog;

    /**
     * Keeps the caller's list as given. The adapter and the click handler both index into it, so
     * positions match only while the list is unchanged.
     */
    public LoginEntryMethodsDialog(Context context, List<LoginTypeBean> loginTypes, String lastMethod) {
        super(context, LCXResources.getInstance(context).getStyleId("LCMBaseTransparentDialog"));
        mContext = context;
        R = LCXResources.getInstance(context);
        mData = loginTypes;
        mLastMethod = lastMethod;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // initView must run before applySkin, which skins the views that initView looks up.
        initView();
        applySkin();
    }

    @Override
    public void show() {
        // The window type is chosen on every show, so it follows whether a rating UI is showing at
        // that moment.
        setWindowType();
        super.show();
    }

    private void setWindowType() {
        Window w = getWindow();
        // Without a window, the type is left unchanged.
        if (w != null) {
            // use a higher window layer while a rating UI is showing.
            if (CommonCapabilities.getInstance().isRatingShowing()) {
                w.setType(WindowManager.LayoutParams.LAST_SUB_WINDOW);
            } else {
                w.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
            }
        }
    }

    private void initView() {
        setContentView(R.getLayoutId("dena_store_auth_login_entry_methods_dialog"));
        dialogLayout = (RelativeLayout) findViewById(R.getId("dialog_layout"));
        title = (TextView) findViewById(R.getId("title"));
        backButton = (ImageView) findViewById(R.getId("back_button"));

        // Back is offered only when there is a method to return to.
        if (!TextUtils.isEmpty(mLastMethod)) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
        //agreement
        setAgreementLayout();
        //grid
        View gridLayout = this.findViewById(R.getId("grid_layout"));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gridLayout.getLayoutParams();
        // Fewer than nine methods get a 22dp bottom margin, converted to device pixels; for
        // example, 8 methods give 22dp, and 9 or more give 0.
        lp.bottomMargin = mData.size() < 9 ? DeviceUtil.dip2px(mContext, 22.0F) : 0;
        gridLayout.setLayoutParams(lp);
        GridView gridView = (GridView) findViewById(R.getId("grid_view"));
        LoginEntryMethodsAdapter adapter = new LoginEntryMethodsAdapter(mContext, mData);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reuses the callback stored in LoginEntryManager, so the grid never supplies a
                // different one.
                LoginCallBack callBack = LoginEntryManager.getInstance().getLoginCallBack();
                String loginMethod = mData.get(position).getLoginMethod();
                // No agreement check is made for these three methods; the grid closes only when
                // showEntryDialog returns true.
                if ("pwd".equals(loginMethod)
                        || "mobile".equals(loginMethod)
                        || "inherit".equals(loginMethod)) {
                    boolean loginMethodShowed = LoginEntryManager.getInstance().showEntryDialog(mContext,
                            mLastMethod, loginMethod, callBack);
                    if (loginMethodShowed) dismiss();
                } else if (mAgreementChecked) {
                    // mContext must be an Activity here, otherwise the cast throws
                    // ClassCastException.
                    LoginManager.getInstance().login((Activity) mContext, loginMethod, callBack);
                } else {
                    ToastUtils.showShortToast(mContext, R.getString("dena_store_auth_agreement_confirm_warning"));
                }
            }
        });
    }

    /**
     * Reopens the previous method with a null lastMethod and a null callback, so nothing is pushed
     * onto the back stack and the stored callback is kept.
     */
    private void goBack() {
        boolean methodShowed = LoginEntryManager.getInstance().showEntryDialog(mContext, null, mLastMethod, null);
        if (methodShowed) dismiss();
    }

    /**
     * Unlike LoginEntryDialog, no login entry is needed: the CN region plus an available agreement
     * interface is enough.
     */
    private boolean showAgreementLayout() {
        return CommonCapabilities.getInstance().isRegionCN()
                && MenuBarController.getAgreementInterface() != null
                && MenuBarController.getAgreementInterface().agreementAvailable();
    }

    /**
     * The same layout handling as LoginEntryDialog, but the flag stays local because there is no
     * entry to tell.
     */
    private void setAgreementLayout() {
        if (!showAgreementLayout()) {
            mAgreementChecked = true;
            //invisible rather than gone.
            this.findViewById(R.getId("agreement_layout")).setVisibility(View.INVISIBLE);
        } else {
            mAgreementChecked = false;
            //setup view
            checkboxLayout = this.findViewById(R.getId("checkbox_layout"));
            checkbox = (CheckBox) findViewById(R.getId("agreement_checkbox"));
            checkbox.setClickable(false);
            checkbox.setChecked(mAgreementChecked);
            agreementText1 = (TextView) findViewById(R.getId("agreement_text_1"));
            agreementText2 = (TextView) findViewById(R.getId("agreement_text_2"));
            agreement1 = (TextView) findViewById(R.getId("agreement_1"));
            agreement1.setOnClickListener(this);
            agreement2 = (TextView) findViewById(R.getId("agreement_2"));
            agreement2.setOnClickListener(this);
            checkboxLayout.setOnClickListener(this);
        }
    }

    /**
     * Flips the flag that the grid's click handler reads; the row is disabled while the checkbox
     * is updated.
     */
    private void onCheckboxClicked() {
        checkboxLayout.setEnabled(false);
        mAgreementChecked = !mAgreementChecked;
        checkbox.setChecked(mAgreementChecked);
        checkboxLayout.setEnabled(true);
    }

    /**
     * Any open agreement dialog is closed before a new one opens: index 0 for privacy, 1 for user.
     * Other types do nothing, and a missing interface is only logged.
     */
    private void onAgreementClicked(String agreementType) {
        MenuBarAgreementDialog.close();
        if (MenuBarController.getAgreementInterface() != null) {
            if (MenuBarController.getAgreementInterface().agreementAvailable()) {
                if ("com.obtarel.lcm.privacy_agreement".equals(agreementType)) {
                    MenuBarController.getAgreementInterface().showAgreement(mContext, 0);
                } else if ("com.obtarel.lcm.user_agreement".equals(agreementType)) {
                    MenuBarController.getAgreementInterface().showAgreement(mContext, 1);
                }
            }
        } else {
            StoreLog.e("Failed to show agreement.");
        }
    }

    /**
     * All skinning is skipped when Skin.available is false; the agreement views are included only
     * under the same condition that assigned them.
     */
    private void applySkin() {
        if (Skin.available(mContext)) {
            List<Skin.Styleable> styleables = new ArrayList<>();
            styleables.add(new Skin.Styleable(dialogLayout, Skin.Style.DIALOG_B));
            styleables.add(new Skin.Styleable(title, Skin.Style.TITLE_B1));
            styleables.add(new Skin.Styleable(backButton, Skin.Style.ICON_BACK));
            if (showAgreementLayout()) {
                styleables.addAll(Arrays.asList(
                        new Skin.Styleable(checkbox, Skin.Style.CHECKBOX),
                        new Skin.Styleable(agreementText1, Skin.Style.CONTENT_C1),
                        new Skin.Styleable(agreementText2, Skin.Style.CONTENT_C1),
                        new Skin.Styleable(agreement1, Skin.Style.CONTENT_C2),
                        new Skin.Styleable(agreement2, Skin.Style.CONTENT_C2)
                ));
            }
            Skin.apply(mContext, styleables);
        }
    }

    /**
     * Created once, not cancelable, and reused; LoginEntryManager stops it on both login success
     * and failure.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new CommonProgressDialog(mContext);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    /**
     * Does nothing if the spinner was never created or is not showing.
     */
    public void dismissProgressDialog() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the agreement row and links are registered with this listener. Back has its own
        // listener, and grid items go through the item click handler.
        int vId = v.getId();
        if (checkboxLayout != null && vId == checkboxLayout.getId()) {
            onCheckboxClicked();
        } else if (agreement1 != null && vId == agreement1.getId()) {
            onAgreementClicked("com.obtarel.lcm.privacy_agreement");
        } else if (agreement2 != null && vId == agreement2.getId()) {
            onAgreementClicked("com.obtarel.lcm.user_agreement");
        }
    }
}
