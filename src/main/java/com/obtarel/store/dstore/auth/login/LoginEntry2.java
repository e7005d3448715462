/*
 * Builds a centred row of icon buttons at the bottom of a login dialog, one for each login method
 * other than the current one. init filters the configured methods, ignoring case, into
 * mEntryDataList. initView turns these into icons, collapsing long lists into three icons plus a
 * "more" button that opens LoginEntryMethodsDialog with the rest. Password, mobile and inherit
 * switch to another entry dialog through LoginEntryManager; every other method logs in directly,
 * but only after setAgreementChecked(true).
 */
package com.obtarel.store.dstore.auth.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.DeviceUtil;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.dstore.auth.LoginManager;
import com.obtarel.store.dstore.auth.login.bean.LoginTypeBean;
import com.obtarel.store.dstore.auth.utils.LoginUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginEntry2 implements LoginEntryInterface {

    private Context mContext;
    /**
     * R Object to get res.
     */
    private LCXResources R;
    private String mCurrentMethod;
    private Dialog mDialog;
    /**
     * Methods other than the current one, in configured order. Index 3 onward is what the "more"
     * dialog lists.
     */
    private List<LoginTypeBean> mEntryDataList;
    private final List<LoginTypeBean> mLoginDataList;
    private boolean mAgreementChecked;

    public LoginEntry2(List<LoginTypeBean> data) {
        mLoginDataList = data;
    }

    @Override
    public void init(Context context, Dialog dialog, String method) {
        mContext = context;
        mDialog = dialog;
        R = LCXResources.getInstance(context);
        mCurrentMethod = method;
        mEntryDataList = new ArrayList<>();
        // A null method list leaves the entry list empty, so no icons appear; mCurrentMethod must
        // be non-null for the comparison.
        if (mLoginDataList != null) {
            for (LoginTypeBean data : mLoginDataList) {
                if (!mCurrentMethod.equalsIgnoreCase(data.getLoginMethod())) {
                    mEntryDataList.add(data);
                }
            }
        }
    }

    @Override
    public void initView(ViewGroup rootView) {

        LinearLayout view = new LinearLayout(mContext);
        view.setOrientation(LinearLayout.HORIZONTAL);

        List<String> methods = getEntryMethods();
        for (String method : methods) {
            View icon = getIconView(method);
            // Methods with no icon resource are left out of the row.
            if (icon != null) {
                view.addView(icon);
            }
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The negative bottom margin lowers the row by 10dp, the same amount as each icon's
        // padding.
        params.setMargins(0, 0, 0, DeviceUtil.dip2px(mContext, 10) * -1);

        rootView.addView(view, params);
    }

    private ImageView getIconView(final String method) {
        int imgId = LoginUtils.getLoginIconId(R, method);
        // An id of 0 means no drawable was resolved for the method.
        if (imgId == 0) {
            return null;
        }
        // Each icon is a 38dp square with 10dp padding and 9dp margins on both sides, so it takes
        // 56dp of row width.
        int iconSize = DeviceUtil.dip2px(mContext, 38);
        int iconPadding = DeviceUtil.dip2px(mContext, 10);
        int iconMargin = DeviceUtil.dip2px(mContext, 9);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
        params.setMarginStart(iconMargin);
        params.setMarginEnd(iconMargin);
        ImageView icon = new ImageView(mContext);
        icon.setImageResource(imgId);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        icon.setLayoutParams(params);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginCallBack loginCallBack = LoginEntryManager.getInstance().getLoginCallBack();
                if ("pwd".equals(method) || "mobile".equals(method) || "inherit".equals(method)) {
                    if (LoginEntryManager.getInstance().showEntryDialog(mContext, mCurrentMethod, method, loginCallBack)) {
                        mDialog.dismiss();
                    }
                } else if ("more".equals(method)) {
                    // 弹更多登录方式的窗口
                    if (mEntryDataList.size() > 3) {
                        LoginEntryMethodsDialog entryMethodsDialog = new LoginEntryMethodsDialog(
                                mContext,
                                mEntryDataList.subList(3,mEntryDataList.size()),
                                mCurrentMethod);
                        LoginEntryManager.getInstance().setEntryMethodsDialog(entryMethodsDialog);
                        entryMethodsDialog.show();
                        mDialog.dismiss();
                    }
                } else {
                    if (mAgreementChecked) {
                        LoginManager.getInstance().login((Activity) mContext, method, loginCallBack);
                    } else {
                        ToastUtils.showShortToast(mContext, R.getString("dena_store_auth_agreement_confirm_warning"));
                    }
                }

            }
        });
        // Each icon is skinned as it is built, so applySkin has nothing left to do.
        LoginUtils.applyLoginIconSkin(mContext, icon, method);
        return icon;
    }

    private List<String> getEntryMethods() {
        List<String> result = new ArrayList<>();
        if (mEntryDataList == null) {
            return result;
        }
        int count = 0;
        for (LoginTypeBean data : mEntryDataList) {
            // Up to four methods are all listed. On reaching a fifth, the fourth is replaced by
            // "more" and the loop stops. For example, [a,b,c,d,e] yields [a,b,c,more], and "more"
            // then opens [d,e].
            if (count > 3) {
                result.remove(3);
                result.add("more");
                break;
            } else {
                result.add(data.getLoginMethod());
            }
            count++;
        }
        return result;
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

    }

    @Override
    public void setAgreementChecked(boolean agreementChecked) {
        mAgreementChecked = agreementChecked;
    }
}
