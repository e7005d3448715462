/*
 * Builds the horizontal row of alternative login-method icons at the bottom of a mobile-auth login
 * screen, and routes taps on them. One of the two init overloads must run first. initData stores
 * the host, either a plain Dialog or a MobileAuthDialogInterface with the other left null, and
 * copies the supplied methods, minus the current one, into mEntryDataList. initView then asks
 * getEntryMethods for the visible method names, turns each into a clickable icon through
 * getIconView and adds the row to the parent. The host passes the agreement state in through
 * setAgreementChecked, which gates direct logins; taps that switch entries or open the overflow
 * list close the host through dismissDialog.
 */
package com.bellefen.store.fcstore.auth.login.mobileauth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.ActivityStackManager;
import com.bellefen.fcsdk.sdk.common.utils.DeviceUtil;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.interfaces.LoginEntryInterface;
import com.bellefen.store.common.utils.ViewClickUtils;
import com.bellefen.store.fcstore.auth.LoginManager;
import com.bellefen.store.fcstore.auth.login.LoginEntryManager;
import com.bellefen.store.fcstore.auth.login.LoginEntryMethodsDialog;
import com.bellefen.store.fcstore.auth.login.bean.LoginTypeBean;
import com.bellefen.store.fcstore.auth.utils.LoginUtils;

import java.util.ArrayList;
import java.util.List;

public class MobileAuthLoginEntry2 implements LoginEntryInterface {
    private FCResources R;
    private Context mContext;

    private LoginEntryInterface.MobileAuthDialogInterface mMobileAuthDialog;

    private Dialog mDialog;
    /**
     * Full method list given at construction; it is kept as is, while mEntryDataList holds the
     * filtered copy that initData builds from it.
     */
    private final List<LoginTypeBean> mLoginDataList;
    private List<LoginTypeBean> mEntryDataList;
    private String mCurrentMethod;
    /**
     * Defaults to false, so direct logins are refused with a toast until the host calls
     * setAgreementChecked(true).
     */
    private boolean mAgreementChecked;

    /**
     * 可以完全显示在页面上的登录方式最大数量,
     *     default 3;
     */
    private final int maxLoginMethodCount = 3;    // 可以显示的登录方式的最大数量(包括 more，最后的 more 固定不改)

    public MobileAuthLoginEntry2(List<LoginTypeBean> loginDataList) {
        this.mLoginDataList = loginDataList;
    }

    @Override
    public void init(Context context, Dialog dialog, String currentMethod) {
        this.initData(context, dialog, null, currentMethod);
    }

    @Override
    public void init(Context context, LoginEntryInterface.MobileAuthDialogInterface authDialog, String currentMethod) {
        this.initData(context, null, authDialog, currentMethod);
    }

    /**
     * Closes whichever host was passed to init; the interface host is notified through
     * onAliQuickDialogDismiss instead of being dismissed directly.
     */
    private void dismissDialog() {
        if (mMobileAuthDialog != null) {
            mMobileAuthDialog.onAliQuickDialogDismiss();
        }

        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     *  获取要显示的登录方式的数据
     * @return 返回要显示的登录方式的数据
     */
    private List<String> getEntryMethods() {
        List<String> methods = new ArrayList<>();

        if (mEntryDataList != null) {
            int i = 0;
            for (LoginTypeBean entry : mEntryDataList) {
                // i counts names already added, so up to four names (i = 0..3) are added before
                // this test can pass. With four entries all four show and there is no "more". With
                // five or more, the fifth pass drops the fourth name and appends "more", so
                // [a,b,c,d,e] gives [a,b,c,more].
                if (i > maxLoginMethodCount) {
                    methods.remove(3);
                    methods.add("more");
                    break;
                } else {
                    methods.add(entry.getLoginMethod());
                    i++;
                }
            }
        }

        return methods;
    }

    /**
     *  获取登录方式的 ImageView
     */
    private ImageView getIconView(final String method) {
        // A zero id means the lookup found no icon; returning null makes initView skip the method,
        // so any method whose lookup yields 0, "more" included, is not shown.
        int iconId = LoginUtils.getLoginIconId(R, method);
        if (iconId == 0) {
            return null;
        }

        // Each icon is a 38dp square with 10dp padding and a 9dp margin on each side, converted to
        // pixels for this device.
        int width = DeviceUtil.dip2px(mContext, 38F);
        int padding = DeviceUtil.dip2px(mContext, 10F);
        int margin = DeviceUtil.dip2px(mContext, 9F);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        params.setMarginStart(margin);
        params.setMarginEnd(margin);

        ImageView iconView = new ImageView(mContext);
        iconView.setImageResource(iconId);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconView.setPadding(padding, padding, padding, padding);
        iconView.setLayoutParams(params);

        ViewClickUtils.clicks(iconView).call(o -> {
            LoginCallBack callBack = LoginEntryManager.getInstance().getLoginCallBack();
            // Methods with their own entry screen: the manager shows that entry's dialog, and this
            // host is closed only when showEntryDialog returns true.
            if ("pwd".equals(method) || "mobile".equals(method) || "inherit".equals(method)
                    || "mobileAuth".equalsIgnoreCase(method)) {
                // 当前登录入口 或 快速登录入口，显示新的登录方式对话框，同时关闭自己
                if (LoginEntryManager.getInstance().showEntryDialog(mContext, mCurrentMethod, method, callBack)) {
                    dismissDialog();
                }
            } else if ("more".equals(method)) {
                // 点击更多时，直接弹出 LoginEntryMethodsDialog
                if (mEntryDataList.size() > maxLoginMethodCount) {
                    LoginEntryMethodsDialog dialog = new LoginEntryMethodsDialog(mContext, mEntryDataList.subList(maxLoginMethodCount, mEntryDataList.size()), mCurrentMethod);
                    LoginEntryManager.getInstance().setEntryMethodsDialog(dialog);
                    dialog.show();
                    dismissDialog();
                }
            } else {
                // Any other method logs in directly from the top activity, but only once the
                // agreement is accepted; otherwise a toast is shown, and its text depends on which
                // kind of host was given.
                if (mAgreementChecked) {
                    Activity activity = ActivityStackManager.getInstance().getTopActivity();
                    LoginManager.getInstance().login(activity, method, callBack);
                } else {
                    if (mMobileAuthDialog != null) {
                        ToastUtils.showShortToast(mContext, R.getString("bellefen_store_auth_mobile_auth_agreement_click_hint"));
                    } else {
                        ToastUtils.showShortToast(mContext, R.getString("bellefen_store_auth_agreement_confirm_warning"));
                    }
                }
            }
        });

        // 是否需要所有登录方式都换肤？
        LoginUtils.applyLoginIconSkin(mContext, iconView, method);
        return iconView;
    }

    @Override
    public void initView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        List<String> loginMethods = getEntryMethods();

        for (String method : loginMethods) {
            ImageView imageView = getIconView(method);
            if (imageView != null) {
                layout.addView(imageView);
            }
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The interface host keeps the row 10dp above the parent's bottom edge. A plain Dialog
        // host gets the same amount as a negative margin, which pushes the row 10dp past that
        // edge.
        if (mMobileAuthDialog != null) {
            params.setMargins(0, 0, 0, DeviceUtil.dip2px(mContext, 10F));
        } else {
            // 整体图标下移 10dp
            params.setMargins(0, 0, 0, DeviceUtil.dip2px(mContext, 10F) * -1);
        }

        parent.addView(layout, params);
    }

    @Override
    public void applySkin() {
        // 图标换肤在 getIconView() 中通过 applyLoginIconSkin() 完成
    }

    @Override
    public void onClick(View v) {
        // 图标点击事件在 getIconView() 中设置
    }

    /**
     * Both init overloads end here with at most one host non-null. mCurrentMethod must be non-null
     * whenever a method list was given, because equalsIgnoreCase is called on it. The comparison
     * ignores case, so a current method of "MobileAuth" also removes "mobileAuth".
     */
    private void initData(Context context, Dialog dialog, LoginEntryInterface.MobileAuthDialogInterface authDialog, String currentMethod) {
        mContext = context;
        mDialog = dialog;
        mMobileAuthDialog = authDialog;
        R = FCResources.getInstance(context);

        mCurrentMethod = currentMethod;  // 当前的登录方式
        // 初始化要显示的其他 icon 图标信息
        mEntryDataList = new ArrayList<>();
        if (mLoginDataList != null) {
            for (LoginTypeBean entry : mLoginDataList) {
                if (!mCurrentMethod.equalsIgnoreCase(entry.getLoginMethod())) {
                    mEntryDataList.add(entry);
                }
            }
        }
    }

    /**
     * Back navigation is delegated to the manager, keyed by the current method.
     */
    @Override
    public boolean canGoBack() {
        return LoginEntryManager.getInstance().canEntryBack(mCurrentMethod);
    }

    @Override
    public void goBack() {
        // The host is closed only when entryBack reports that it handled the switch.
        if (LoginEntryManager.getInstance().entryBack(mContext, mCurrentMethod, null)) {
            dismissDialog();
        }
    }

    @Override
    public void setAgreementChecked(boolean checked) {
        mAgreementChecked = checked;
    }
}
