/*
 * Builds the row of alternative login options shown under a login dialog, with two slots, left and
 * right. One of the two init overloads must run first to record the context, the host (a plain
 * Dialog or a MobileAuthDialogInterface) and the current method. initView then lists the other
 * configured methods, fills the slots and attaches the row to the host's layout. Tapping a slot
 * either switches to another entry dialog through LoginEntryManager, or starts another login
 * through LoginManager once setAgreementChecked has set the agreement flag. dismissDialog closes
 * whichever host was given.
 */
package com.bellefen.store.fcstore.auth.login.mobileauth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.interfaces.LoginEntryInterface;
import com.bellefen.store.common.utils.ViewClickUtils;
import com.bellefen.store.fcstore.auth.LoginManager;
import com.bellefen.store.fcstore.auth.login.LoginEntryManager;
import com.bellefen.store.fcstore.auth.login.bean.LoginTypeBean;
import com.bellefen.store.fcstore.auth.utils.LoginUtils;

import java.util.ArrayList;
import java.util.List;

public class MobileAuthLoginEntry implements LoginEntryInterface {

    /**
     * Every configured login type; the current method is filtered out when the row is built.
     */
    private final List<LoginTypeBean> mLoginTypeData;

    private Context mContext;
    /**
     * Set in initData from FCResources.getInstance, so it is null until one of the init methods
     * runs.
     */
    private FCResources R;
    /**
     * Only one of these two hosts is set, depending on which init overload was called; the other
     * stays null.
     */
    private Dialog mDialog;
    private MobileAuthDialogInterface mMobileAuthDialog;
    private String mCurrentMethod;
    /**
     * Methods placed in the two slots; null means the slot is hidden and applySkin skips it.
     */
    private String mLeftMethod;
    private String mRightMethod;
    private ImageView mIconLeft;
    private TextView mTextLeft;
    private ImageView mIconRight;
    private TextView mTextRight;

    /**
     * The host pushes this in through setAgreementChecked, and it is read at tap time, so a later
     * change applies to the next tap.
     */
    private boolean mAgreementChecked;

    public MobileAuthLoginEntry(List<LoginTypeBean> loginTypeData) {
        mLoginTypeData = loginTypeData;
    }

    @Override
    public void init(Context context, Dialog dialog, String currentMethod) {
        initData(context, dialog, null, currentMethod);
    }

    @Override
    public void init(Context context, MobileAuthDialogInterface mobileAuthDialog, String currentMethod) {
        initData(context, null, mobileAuthDialog, currentMethod);
    }

    private void initData(Context context, Dialog dialog, MobileAuthDialogInterface mobileAuthDialog, String currentMethod) {
        mContext = context;
        mDialog = dialog;
        mMobileAuthDialog = mobileAuthDialog;
        R = FCResources.getInstance(context);
        mCurrentMethod = currentMethod;
    }

    @Override
    public void initView(ViewGroup parentView) {
        View loginEntryView = R.getLayout("bellefen_store_auth_login_entry_view");
        LinearLayout layoutLeft = loginEntryView.findViewById(R.getId("login_layout_left"));
        mIconLeft = layoutLeft.findViewById(R.getId("login_icon_left"));
        mTextLeft = layoutLeft.findViewById(R.getId("login_text_left"));

        LinearLayout layoutRight = loginEntryView.findViewById(R.getId("login_layout_right"));
        mIconRight = layoutRight.findViewById(R.getId("login_icon_right"));
        mTextRight = layoutRight.findViewById(R.getId("login_text_right"));

        // getOtherLoginMethods calls equals on mCurrentMethod, so the method passed to init must
        // be non-null.
        List<String> loginMethods = getOtherLoginMethods(mCurrentMethod);
        int loginCount = loginMethods.size();
        // A single remaining method goes to the left slot and is centered; with no remaining
        // methods, both slots end up hidden.
        if (loginCount == 1) {
            mLeftMethod = loginMethods.get(0);
            mRightMethod = null;
            setLoginTypeLayout(layoutLeft, mIconLeft, mTextLeft, mLeftMethod);
            layoutLeft.setGravity(Gravity.CENTER);
        } else if (loginCount > 1) {
            for (String loginMethod : loginMethods) {
                // These four methods open another entry dialog instead of calling
                // LoginManager.login.
                boolean entryType = "pwd".equals(loginMethod) || "mobile".equals(loginMethod) || "inherit".equals(loginMethod) || "mobileAuth".equals(loginMethod);
                // Entry-dialog methods prefer the right slot and take the left only after the
                // right is filled, while other methods prefer the left. For pwd then wechat, pwd
                // goes right and wechat left; for pwd then mobile, pwd goes right and mobile left.
                // Once both slots are taken, later methods are dropped. The loop relies on both
                // fields still being null.
                if (entryType ? (mRightMethod != null && mLeftMethod == null) : mLeftMethod == null) {
                    mLeftMethod = loginMethod;
                    setLoginTypeLayout(layoutLeft, mIconLeft, mTextLeft, loginMethod);
                } else if (mRightMethod == null) {
                    mRightMethod = loginMethod;
                    setLoginTypeLayout(layoutRight, mIconRight, mTextRight, loginMethod);
                }
            }
            layoutLeft.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
            layoutRight.setGravity(Gravity.CENTER_VERTICAL|Gravity.END);
        }
        layoutLeft.setVisibility(mLeftMethod == null ? View.GONE : View.VISIBLE);
        layoutRight.setVisibility(mRightMethod == null ? View.GONE : View.VISIBLE);

        // The row goes under the one-tap view when a MobileAuthDialogInterface host was given, and
        // otherwise under the submit button; if the anchor view is not found, the row is never
        // added.
        if (mMobileAuthDialog != null) {
            // 阿里一键登录页面
            View aliView = parentView.findViewById(R.getId("authsdk_login_view"));
            if (aliView != null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.BELOW, aliView.getId());
                // 25dp margins at the sides and bottom on the one-tap page; the SMS page uses no
                // margins and fills the parent.
                layoutParams.setMargins(AppUtil.dp2px(mContext, 25.0F), 0, AppUtil.dp2px(mContext, 25.0F), AppUtil.dp2px(mContext, 25.0F));
                parentView.addView(loginEntryView, layoutParams);
            }
        } else {
            // 手机短信登录页面
            View submitButton = parentView.findViewById(R.getId("submit_button"));
            if (submitButton != null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.BELOW, submitButton.getId());
                parentView.addView(loginEntryView, layoutParams);
            }
        }
    }

    /**
     * Closes whichever host init recorded; the interface host is told through
     * onAliQuickDialogDismiss instead of a dismiss call.
     */
    private void dismissDialog() {
        if (mMobileAuthDialog != null) {
            mMobileAuthDialog.onAliQuickDialogDismiss();
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private List<String> getOtherLoginMethods(String exceptLoginMethod) {
        List<String> list = new ArrayList<>();
        for (LoginTypeBean loginType : mLoginTypeData) {
            // Keeps the configured order, which decides slot placement in initView; duplicates are
            // kept and matching is case-sensitive.
            if (!exceptLoginMethod.equals(loginType.getLoginMethod())) {
                list.add(loginType.getLoginMethod());
            }
        }
        return list;
    }

    private void setLoginTypeLayout(View layout, ImageView icon, TextView text, String loginMethod) {
        layout.setVisibility(View.VISIBLE);

        int iconId = LoginUtils.getLoginIconId(R, loginMethod);
        icon.setImageResource(iconId);
        // The string key uses the lowercased method name, e.g. "mobileAuth" becomes
        // "bellefen_store_auth_login_type_mobileauth".
        String str = R.getString("bellefen_store_auth_login_type_" + loginMethod.toLowerCase());
        text.setText(str);

        // The callback is fetched from LoginEntryManager when the slot is tapped, not when the row
        // is built.
        ViewClickUtils.clicks(layout).call(v -> {
            LoginCallBack loginCallBack = LoginEntryManager.getInstance().getLoginCallBack();
            if ("pwd".equals(loginMethod) || "mobile".equals(loginMethod) || "inherit".equals(loginMethod) || "mobileAuth".equals(loginMethod)) {
                // The current dialog is dismissed only when showEntryDialog returns true, so on
                // false the user stays on this page.
                if (LoginEntryManager.getInstance().showEntryDialog(mContext, mCurrentMethod, loginMethod, loginCallBack)) {
                    dismissDialog();
                }
            } else {
                if (mAgreementChecked) {
                    // Casts the context to Activity, so a context passed to init that is not an
                    // Activity fails at this call.
                    LoginManager.getInstance().login((Activity) mContext, loginMethod, loginCallBack);
                } else {
                    // The hint text depends on the host: the one-tap page and the SMS page show
                    // different agreement messages.
                    if (mMobileAuthDialog != null) {
                        ToastUtils.showShortToast(mContext, R.getString("bellefen_store_auth_mobile_auth_agreement_click_hint"));
                    } else {
                        ToastUtils.showShortToast(mContext, R.getString("bellefen_store_auth_agreement_confirm_warning"));
                    }
                }
            }
        });
    }

    @Override
    public boolean canGoBack() {
        // Back navigation is decided by LoginEntryManager from the current method alone.
        return LoginEntryManager.getInstance().canEntryBack(mCurrentMethod);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void goBack() {
        // The host is dismissed only when entryBack returns true.
        if (LoginEntryManager.getInstance().entryBack(mContext, mCurrentMethod, null)) {
            dismissDialog();
        }
    }

    @Override
    public void setAgreementChecked(boolean checked) {
        mAgreementChecked = checked;
    }

    @Override
    public void applySkin() {
        // Only filled slots are styled, and Skin.apply is still called when both slots are empty.
        List<Skin.Styleable> ssList = new ArrayList<>();
        if (mLeftMethod != null) {
            LoginUtils.applyLoginIconSkin(mContext, mIconLeft, mLeftMethod);
            ssList.add(new Skin.Styleable(mTextLeft, Skin.Style.TITLE_B2));
        }
        if (mRightMethod != null) {
            LoginUtils.applyLoginIconSkin(mContext, mIconRight, mRightMethod);
            ssList.add(new Skin.Styleable(mTextRight, Skin.Style.TITLE_B2));
        }
        Skin.apply(mContext, ssList);
    }
}
