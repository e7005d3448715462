/*
 * Process-wide singleton that maps a login method string (mobile, pwd, inherit, mobileAuth) to a
 * login dialog and holds the shared state. That state covers the available login types, the entry
 * style, the latest callback, the open dialogs, and a stack of methods the user came from.
 * showEntryDialog builds the login entry from the entry style and records the previous method.
 * canEntryBack and entryBack read and pop that stack. onLoginSuccess closes every tracked dialog,
 * while onLoginFailure closes loadings and picks a toast from the error and method.
 */
package com.bellefen.store.fcstore.auth.login;

import android.content.Context;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.interfaces.LoginEntryInterface;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.fcstore.auth.LinkManager;
import com.bellefen.store.fcstore.auth.login.account.AccountLoginDialog;
import com.bellefen.store.fcstore.auth.login.account.error.AccountErrorMap;
import com.bellefen.store.fcstore.auth.login.account.error.MobileErrorMap;
import com.bellefen.store.fcstore.auth.login.bean.LoginTypeBean;
import com.bellefen.store.fcstore.auth.login.mobile.MobileLoginDialog;
import com.bellefen.store.fcstore.auth.login.mobileauth.MobileAuthLoginEntry;
import com.bellefen.store.fcstore.auth.login.mobileauth.MobileAuthLoginEntry2;
import com.bellefen.store.fcstore.auth.login.mobileauth.MobileAuthLoginEntryDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 登录模块管理，包含登录框、登录源、登录方式等
 */
public class LoginEntryManager {
    /**
     * These methods start the flow. canEntryBack never offers back from them, and
     * getEntryStartMethod returns the first of them found in loginTypes.
     */
    private static final String[] ENTRY_START = new String[]{"mobile", "mobileAuth"};
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile LoginEntryManager instance = null;
    private final List<LoginTypeBean> loginTypes = new ArrayList<>();
    /**
     * The head is the most recent method. Each method appears at most once, because addEntryMethod
     * removes an earlier copy before pushing.
     */
    private final LinkedList<String> methodStack = new LinkedList<>();
    private LoginEntryDialog mDialog; // 登录弹框
    private LoginEntryMethodsDialog mMethodsDialog; //< 显示登录方法弹框
    private MobileAuthLoginEntryDialog mMobileAuthLoginDialog; // 一键登录
    private LoginCallBack mLoginCallBack;
    private int mEntryType; // 登录入口弹框样式: 0 -> 不显示登录弹框；1 -> LoginEntry；2 -> LoginEntry2

    private LoginEntryManager() {
    }

    /**
     * 获取单例对象
     */
    public static LoginEntryManager getInstance() {
        if (instance == null) {
            synchronized (LoginEntryManager.class) {
                if (instance == null) {
                    instance = new LoginEntryManager();
                }
            }
        }
        return instance;
    }

    /**
     * 维护一栈，保存登录退出列表，用于判定是否展示返回按钮
     */
    public void addEntryMethod(String loginMethod) {
        // Null or empty methods are ignored, and re-adding the current top changes nothing.
        // Example: the stack [pwd, mobile] with mobile added becomes [mobile, pwd].
        if (!TextUtils.isEmpty(loginMethod) && !loginMethod.equals(methodStack.peek())) {
            methodStack.remove(loginMethod);
            methodStack.push(loginMethod);
        }
    }

    /**
     * 登录框是否可显示返回按钮
     */
    public boolean canEntryBack(String loginType) {
        // mobileAuth ignores the stack: back is allowed only on a switched page whose SDK
        // initialized without error.
        if ("mobileAuth".equals(loginType)) {
            return MobileAuthManager.getInstance().isAliQuickSwitchPage()
                    && !MobileAuthManager.getInstance().isAliQuickSDKInitError();
        }

        // Example: with mobile on top, loginType pwd gives true. mobile is never back-able, and a
        // loginType equal to the top gives false. A null loginType throws only when the stack is
        // non-empty.
        boolean canTypeBack = !Arrays.asList(ENTRY_START).contains(loginType);
        boolean canEntryBack = !methodStack.isEmpty() && !loginType.equals(methodStack.peek());
        return canTypeBack && canEntryBack;
    }

    /**
     * 是否显示登录弹框
     */
    public boolean canShowEntryDialog() {
        // Stays false until setEntryType is given a positive value.
        return mEntryType > 0;
    }

    /**
     * 登录框返回上一层
     */
    public boolean entryBack(Context context, String loginType, LoginCallBack callBack) {
        // The pop happens before any branch is chosen, so the top is removed even when the
        // mobileAuth branch runs or nothing is shown.
        String loginMethod = getLastMethod(); //< 获取上一登录模块

        // For mobileAuth with a working SDK, the mobileAuth dialog is shown again after clearing
        // the switch-page flag, and the popped method is not used.
        if ("mobileAuth".equals(loginType) && !MobileAuthManager.getInstance().isAliQuickSDKInitError()) {
            MobileAuthManager.getInstance().setAliQuickSwitchPage(false); //< 标记阿里样式一键登录不是切换页面
            return showEntryDialog(context, null, loginType, callBack); //< 使用阿里样式返回还是显示阿里样式一键登陆

        } else if (!TextUtils.isEmpty(loginMethod) && !loginMethod.equals(loginType)) {
            // Otherwise goes back to the popped method if it differs from the current one.
            // fromLoginMethod is null, so nothing is pushed. The method returns false when the
            // stack was empty or held the current method.
            return showEntryDialog(context, null, loginMethod, callBack);
        }

        return false;
    }

    /**
     * 获取当前登录弹框
     *
     * @return First Dialog
     */
    public LoginEntryDialog getDialog() {
        return mDialog;
    }

    /**
     * 获取登录方式中第一个入口登录方式
     */
    public String getEntryStartMethod() {
        // Scans loginTypes in list order and returns the first mobile or mobileAuth method, or
        // null if there is none.
        if (loginTypes.size() > 0) {
            for (LoginTypeBean bean : loginTypes) {
                if (Arrays.asList(ENTRY_START).contains(bean.getLoginMethod())) {
                    return bean.getLoginMethod();
                }
            }
        }

        return null;
    }

    /**
     * 出栈
     */
    public String getLastMethod() {
        // Removes and returns the top, returning null instead of throwing when the stack is empty.
        if (methodStack.isEmpty()) {
            return null;
        }
        return methodStack.pop();
    }

    /**
     * 获取存储端回调函数
     */
    public LoginCallBack getLoginCallBack() {
        return mLoginCallBack;
    }

    /**
     * 登录失败后，关闭 Loading 等
     */
    public void onLoginFailure(Context context, String loginType, FCStoreError error) {
        // 关闭 common loading
        if (mDialog != null) {
            mDialog.dismissProgressDialog();
        }

        // 关闭一键登录 loading
        if (mMobileAuthLoginDialog != null) {
            mMobileAuthLoginDialog.dismissProgressDialog();
        }

        // 关闭登录方法弹框 loading
        if (mMethodsDialog != null) {
            mMethodsDialog.dismissProgressDialog();
        }

        // 关闭 阿里 loading
        MobileAuthManager.getInstance().dialogDismissLoading();

        // First match wins. The STORE_AUTH_ERROR code gives the inherit or generic text. Inherit
        // and one-click error types give no toast. pwd maps the code through AccountErrorMap, and
        // inherit shows the inherit text. Other methods except the link type use MobileErrorMap,
        // with mobileAuth only on a switched page.
        if (error != null) {
            // 账号错误
            if (error.getErrorCode() == FCStoreError.DErrorType.STORE_AUTH_ERROR.getErrorCode()) {
                String secondMessage = "inherit".equals(loginType) ? FCResources.getInstance(context).getString("bellefen_store_account_inherit_failed") : FCResources.getInstance(context).getString("settings_store_auth_login_error");
                ToastUtils.toast(context.getApplicationContext(), secondMessage);
            } else if (FCStoreError.DErrorType.STORE_AUTH_INHERIT_ERROR.equals(error.getErrorType()) || FCStoreError.DErrorType.STORE_AUTH_ONE_CLICK_ERROR.equals(error.getErrorType())) {
                // nothing
            } else if ("pwd".equals(loginType)) {
                ToastUtils.toast(context.getApplicationContext(), AccountErrorMap.getInstance(context).get(error.getErrorCode()));
            } else if ("inherit".equals(loginType)) {
                ToastUtils.toast(context.getApplicationContext(), FCResources.getInstance(context).getString("bellefen_store_account_inherit_failed"));
            } else if (!LinkManager.LINK_TYPE.getName().equals(loginType)
                    && (!"mobileAuth".equals(loginType) || MobileAuthManager.getInstance().isAliQuickSwitchPage())) {
                ToastUtils.toast(context.getApplicationContext(), MobileErrorMap.getInstance(context).get(error.getErrorCode()));
            }
        }
    }

    /**
     * 登录成功后，关闭登录框等
     */
    public void onLoginSuccess() {
        // 关闭 common 登录框
        if (mDialog != null) {
            // Each field is cleared after dismissing, so later success or failure calls skip that
            // dialog.
            mDialog.dismissProgressDialog();
            mDialog.dismiss();
            mDialog = null;
        }

        // 关闭一键登录 dialog
        if (mMobileAuthLoginDialog != null) {
            mMobileAuthLoginDialog.dismissProgressDialog();
            mMobileAuthLoginDialog.dismiss();
            mMobileAuthLoginDialog = null;
        }

        // 关闭登录方法 dialog
        if (mMethodsDialog != null) {
            mMethodsDialog.dismissProgressDialog();
            mMethodsDialog.dismiss();
            mMethodsDialog = null;
        }

        // 关闭阿里 loading 和 dialog
        MobileAuthManager.getInstance().dialogDismissLoading();
        MobileAuthManager.getInstance().dialogDismissDialog();

        // 重新初始化一键登录 sdk
        MobileAuthManager.getInstance().mobileAuthSdkInit();
    }

    public void setEntryMethodsDialog(LoginEntryMethodsDialog dialog) {
        // Registered from outside so that onLoginSuccess and onLoginFailure can reach the methods
        // dialog as well.
        mMethodsDialog = dialog;
    }

    /**
     * 设置登录样式,对于不展示弹框的样式设置为0
     */
    public void setEntryType(int entryType) {
        mEntryType = entryType;
    }

    /**
     * 登录方式
     */
    public void setLoginTypes(List<LoginTypeBean> loginTypes) {
        // A null list keeps the previous types. Otherwise the contents are copied into this
        // manager's own list.
        if (loginTypes != null) {
            this.loginTypes.clear();
            this.loginTypes.addAll(loginTypes);
        }
    }

    /**
     * 根据登录方式显示登录框
     */
    public boolean showEntryDialog(Context context, String fromLoginMethod, String loginMethod, LoginCallBack callBack) {

        // A null callback keeps the one stored earlier.
        if (callBack != null) {
            mLoginCallBack = callBack;
        }

        LoginEntryInterface loginEntry = null;
        // Entry style 1 or 2 picks the entry class. Any other value leaves it null, so the dialog
        // gets no entry and fromLoginMethod is not pushed.
        if (1 == mEntryType) {
            loginEntry = new MobileAuthLoginEntry(loginTypes);
        } else if (2 == mEntryType) {
            loginEntry = new MobileAuthLoginEntry2(loginTypes);
        }

        // 标记阿里样式一键登录不是切换页面
        if (!"mobileAuth".equalsIgnoreCase(loginMethod)) {
            MobileAuthManager.getInstance().setAliQuickSwitchPage(false, false);
        }

        if ("mobile".equals(loginMethod)) {
            if (loginEntry != null) {
                addEntryMethod(fromLoginMethod);
            }
            mDialog = new MobileLoginDialog(context, loginEntry);
            mDialog.show();

        } else if ("pwd".equals(loginMethod) || "inherit".equals(loginMethod)) {
            if (loginEntry != null) {
                addEntryMethod(fromLoginMethod);
            }
            mDialog = new AccountLoginDialog(context, loginEntry, loginMethod);
            mDialog.show();

        } else if ("mobileAuth".equals(loginMethod)) {
            if (loginEntry != null) {
                addEntryMethod(fromLoginMethod);
            }
            // Showing is delegated to MobileAuthManager, which receives the stored mLoginCallBack
            // even when callBack was null. The returned dialog is kept so it can be dismissed
            // later.
            mMobileAuthLoginDialog = MobileAuthManager.getInstance().showMobileAuthDialog(context, mEntryType, loginTypes, mLoginCallBack);
        } else {
            // Unknown methods show nothing and return false, although a non-null callback has
            // already been stored by then.
            return false;
        }

        return true;
    }

    /**
     * 历史登录记录展示
     */
    public void showLoginDialog(Context context, String loginMethod, String account, LoginCallBack callback, LoginEntryDialog.OnBackClickListener onBackClickListener) {
        if (callback != null) {
            mLoginCallBack = callback;
        }

        if ("mobile".equals(loginMethod)) {
            // These constructors pass no login entry, so back taps in the dialog go to
            // onBackClickListener.
            mDialog = new MobileLoginDialog(context);

        } else if ("pwd".equals(loginMethod) || "inherit".equals(loginMethod)) {
            mDialog = new AccountLoginDialog(context, loginMethod);

        } else if ("mobileAuth".equals(loginMethod)) {
            // MobileAuthManager builds this dialog, and it is shown here only when one is
            // returned.
            mMobileAuthLoginDialog = MobileAuthManager.getInstance().showHistoryMobileAuth(context, account, callback, onBackClickListener);
            if (mMobileAuthLoginDialog != null) {
                mMobileAuthLoginDialog.show();
            }
        }

        // The method check stops a dialog left in mDialog from an earlier call being shown again
        // for mobileAuth or unknown methods.
        if (mDialog != null && ("mobile".equals(loginMethod) || "pwd".equals(loginMethod) || "inherit".equals(loginMethod))) {
            mDialog.setOnBackClickListener(onBackClickListener);
            mDialog.show();

            // The account is filled in after the dialog is shown, and only when it is non-empty.
            if (!TextUtils.isEmpty(account)) {
                mDialog.setLoginAccount(account);
            }
        }
    }
}
