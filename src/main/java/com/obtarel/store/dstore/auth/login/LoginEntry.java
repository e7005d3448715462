/*
 * Builds the bottom strip of a login dialog, offering up to two login methods other than the one
 * the dialog is for, as a left and a right button. init stores the context, dialog and current
 * method. initView then inflates the strip, places the methods and adds the strip to the root.
 * applySkin belongs after initView, since it styles only the sides initView filled. Password and
 * mobile buttons hand over to another entry dialog through LoginEntryManager; other methods log in
 * directly, but only after setAgreementChecked(true).
 */
package com.obtarel.store.dstore.auth.login;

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

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.dstore.auth.LoginManager;
import com.obtarel.store.dstore.auth.login.bean.LoginTypeBean;
import com.obtarel.store.dstore.auth.utils.LoginUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginEntry implements LoginEntryInterface {

    /**
     * Every configured login method, including the current one; their order decides placement.
     */
    private final List<LoginTypeBean> mLoginTypeData;

    private Context mContext;
    private Dialog mDialog;
    private ImageView mIconLeft;
    private ImageView mIconRight;
    private TextView mTextLeft;
    private TextView mTextRight;
    /**
     * R Object to get res.
     */
    private LCXResources R;
    /**
     * Method shown on each side, null while that side is hidden; set in initView and read by
     * applySkin.
     */
    private String mLeftMethod;
    private String mRightMethod;
    private String mCurrentMethod;
    /**
     * Set from outside through setAgreementChecked; it gates the direct logins of non-entry
     * methods.
     */
    private boolean mAgreementChecked;

    public LoginEntry(List<LoginTypeBean> data) {
        mLoginTypeData = data;
    }

    @Override
    public void init(Context context, Dialog dialog, String method) {
        mContext = context;
        mDialog = dialog;
        R = LCXResources.getInstance(context);
        mCurrentMethod = method;
    }

    @Override
    public void initView(ViewGroup rootView) {

        View view = R.getLayout("dena_store_auth_login_entry_view");

        LinearLayout layoutLeft = view.findViewById(R.getId("login_layout_left"));
        mIconLeft = layoutLeft.findViewById(R.getId("login_icon_left"));
        mTextLeft = layoutLeft.findViewById(R.getId("login_text_left"));

        LinearLayout layoutRight = view.findViewById(R.getId("login_layout_right"));
        mIconRight = layoutRight.findViewById(R.getId("login_icon_right"));
        mTextRight = layoutRight.findViewById(R.getId("login_text_right"));

        // With no other method, both sides stay hidden; with exactly one, it goes on the left,
        // centred.
        List<String> methods = getOtherLoginMethods(mCurrentMethod);
        int size = methods.size();

        if (size == 1) {
            mLeftMethod = methods.get(0);
            mRightMethod = null;
            setLoginTypeLayout(layoutLeft, mIconLeft, mTextLeft, mLeftMethod);
            layoutLeft.setGravity(Gravity.CENTER);

        } else if (size > 1) {
            for (String method : methods) {
                boolean entryType = "pwd".equals(method) || "mobile".equals(method);
                // Password and mobile lean right and other methods lean left; an entry method
                // takes the left only once the right is taken and the left is still free. For
                // example, [pwd, google] gives left google, right pwd, and [pwd, mobile] gives
                // right pwd, left mobile. Methods arriving after both sides are filled are
                // dropped.
                if (entryType ? (mRightMethod != null && mLeftMethod == null) : mLeftMethod == null) {
                    mLeftMethod = method;
                    setLoginTypeLayout(layoutLeft, mIconLeft, mTextLeft, mLeftMethod);

                } else if (mRightMethod == null) {
                    mRightMethod = method;
                    setLoginTypeLayout(layoutRight, mIconRight, mTextRight, mRightMethod);
                }
            }
            layoutLeft.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            layoutRight.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }

        // Overrides the VISIBLE set in setLoginTypeLayout, hiding any side left without a method.
        layoutLeft.setVisibility(mLeftMethod == null ? View.GONE : View.VISIBLE);
        layoutRight.setVisibility(mRightMethod == null ? View.GONE : View.VISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pinned full-width to the bottom; the rule takes effect only when the root is a
        // RelativeLayout.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootView.addView(view, params);


    }

    /**
     * Keeps the configured order and any duplicates. The match is case-sensitive, and method must
     * be non-null.
     */
    private List<String> getOtherLoginMethods(String method) {
        List<String> result = new ArrayList<>();
        for (LoginTypeBean data : mLoginTypeData) {
            if (!method.equals(data.getLoginMethod())) {
                result.add(data.getLoginMethod());
            }
        }
        return result;
    }

    private void setLoginTypeLayout(final View typeLayout, final ImageView icon, final TextView text, final String method) {
        typeLayout.setVisibility(View.VISIBLE);
        icon.setImageResource(LoginUtils.getLoginIconId(R, method));
        // The label key is built from the lowercased method, so "Google" reads
        // "dena_store_auth_login_type_google".
        text.setText(R.getString("dena_store_auth_login_type_"+method.toLowerCase()));

        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginCallBack loginCallBack = LoginEntryManager.getInstance().getLoginCallBack();
                if ("pwd".equals(method) || "mobile".equals(method)) {
                    // This dialog is dismissed only when the manager reports that the entry dialog
                    // was shown.
                    if (LoginEntryManager.getInstance().showEntryDialog(mContext, mCurrentMethod, method, loginCallBack)) {
                        mDialog.dismiss();
                    }
                } else {
                    if (mAgreementChecked) {
                        // The context is cast here, so it must be an Activity.
                        LoginManager.getInstance().login((Activity) mContext, method, loginCallBack);
                    } else {
                        ToastUtils.showShortToast(mContext, R.getString("dena_store_auth_agreement_confirm_warning"));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void goBack() {
        // Dismisses only when the manager reports it handled the back step.
        if (LoginEntryManager.getInstance().entryBack(mContext, mCurrentMethod, null)) {
            mDialog.dismiss();
        }
    }

    @Override
    public boolean canGoBack() {
        return LoginEntryManager.getInstance().canEntryBack(mCurrentMethod);
    }

    @Override
    public void applySkin() {
        // Only the sides initView filled are styled, so calling this before initView styles
        // nothing.
        List<Skin.Styleable> styleables = new ArrayList<>();
        if (mLeftMethod != null) {
            LoginUtils.applyLoginIconSkin(mContext, mIconLeft , mLeftMethod);
            styleables.add(new Skin.Styleable(mTextLeft, Skin.Style.TITLE_B2));
        }
        if (mRightMethod != null) {
            LoginUtils.applyLoginIconSkin(mContext, mIconRight , mRightMethod);
            styleables.add(new Skin.Styleable(mTextRight, Skin.Style.TITLE_B2));
        }
        Skin.apply(mContext, styleables);
    }

    @Override
    public void setAgreementChecked(boolean agreementChecked) {
        mAgreementChecked = agreementChecked;
    }
}
