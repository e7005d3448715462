/*
 * Process-wide coordinator of the login UI. It holds the available login types, the current login
 * dialog and methods dialog, the shared LoginCallBack, and a back stack of login method names.
 * showEntryDialog builds a LoginEntry or LoginEntry2 according to the entry type, pushes the
 * method being left onto the stack, and opens the mobile or account dialog; entryBack pops that
 * stack to reopen the previous method. onLoginSuccess closes and forgets both dialogs, while
 * onLoginFailure only stops their spinners and chooses a toast from the error. Dialogs receive an
 * entry only after setEntryType(1) or setEntryType(2).
 */
package com.obtarel.store.dstore.auth.login;

import android.content.Context;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.common.utils.DStoreError;
import com.obtarel.store.dstore.auth.login.account.AccountLoginDialog;
import com.obtarel.store.dstore.auth.login.account.error.AccountErrorMap;
import com.obtarel.store.dstore.auth.login.account.error.MobileErrorMap;
import com.obtarel.store.dstore.auth.login.bean.LoginTypeBean;
import com.obtarel.store.dstore.auth.login.mobile.MobileLoginDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/************************************************************************
 * Provides methods to control login UI, such as enter/back;
 ************************************************************************/
public class LoginEntryManager {
    /**
     * Volatile so that the double-checked lazy initialisation in getInstance publishes a fully
     * built instance to other threads.
     */
    private static volatile LoginEntryManager instance;
    /**
     * The manager's own list, refilled from the one given to setLoginTypes; later changes to the
     * caller's list structure do not reach it.
     */
    private final List<LoginTypeBean> loginTypes = new ArrayList<>();
    /**
     * Used as a stack whose head is the top (push, peek, pop); addEntryMethod keeps each method
     * name in it at most once.
     */
    private final LinkedList<String> methodStack = new LinkedList<>();

    private LoginEntryDialog mDialog;
    private LoginEntryMethodsDialog mMethodsDialog;
    private LoginCallBack mLoginCallBack;

    /**
     * 0 until setEntryType is called. 1 selects LoginEntry, 2 selects LoginEntry2, and any other
     * value gives the dialogs no entry.
     */
    private int mEntryType;

    private static final String ENTRY_START = "mobile";

    private LoginEntryManager() {
    }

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
     * A null list is ignored and keeps the previous types; an empty list clears them.
     */
    public void setLoginTypes(List<LoginTypeBean> loginTypes) {
        if (loginTypes != null) {
            this.loginTypes.clear();
            this.loginTypes.addAll(loginTypes);
        }
    }

    /**
     * Returns "mobile" if some login type has that method, otherwise null, which includes the case
     * where no types are set.
     */
    public String getEntryStartMethod() {
        if (loginTypes.size() > 0) {
            for (LoginTypeBean loginTypeBean : loginTypes) {
                if (ENTRY_START.equals(loginTypeBean.getLoginMethod())) {
                    return loginTypeBean.getLoginMethod();
                }
            }
        }
        return null;
    }

    /**
     * Standalone path: the dialog gets no entry, so neither the back stack nor the agreement flow
     * is involved. A null callback keeps the stored one. For any type other than mobile, pwd or
     * inherit, mDialog keeps its old value and the second check stops it from being shown again.
     */
    public void showLoginDialog(Context context, String loginType, String account, LoginCallBack loginCallBack, LoginEntryDialog.OnBackClickListener onBackClickListener) {
        if (loginCallBack != null) mLoginCallBack = loginCallBack;

        //show dialog
        if ("mobile".equals(loginType)) {
            mDialog = new MobileLoginDialog(context);
        } else if ("pwd".equals(loginType)
                || "inherit".equals(loginType)) {
            mDialog = new AccountLoginDialog(context, loginType);
        }
        if (mDialog != null && ("mobile".equals(loginType) || "pwd".equals(loginType) || "inherit".equals(loginType))) {

            mDialog.setOnBackClickListener(onBackClickListener);
            if (!TextUtils.isEmpty(account)) mDialog.setLoginAccount(account);
            mDialog.show();

        }
    }

    /**
     * Returns false for an unknown method and leaves mDialog unchanged. lastMethod is pushed only
     * when an entry exists. For example, with entry type 1, showEntryDialog(ctx, "pwd", "mobile",
     * cb) pushes pwd and opens MobileLoginDialog, and a later entryBack(ctx, "mobile", cb) reopens
     * pwd.
     */
    public boolean showEntryDialog(Context context, String lastMethod, String loginMethod, LoginCallBack loginCallBack) {
        if (loginCallBack != null) mLoginCallBack = loginCallBack;

        //init entry
        LoginEntryInterface loginEntry = null;
        if (1 == mEntryType) {
            loginEntry = new LoginEntry(loginTypes);
        } else if (2 == mEntryType) {
            loginEntry = new LoginEntry2(loginTypes);
        }

        //show dialog
        if ("mobile".equals(loginMethod)) {
            if (loginEntry != null) addEntryMethod(lastMethod);
            mDialog = new MobileLoginDialog(context, loginEntry);
        } else if ("pwd".equals(loginMethod)
                || "inherit".equals(loginMethod)) {
            if (loginEntry != null) addEntryMethod(lastMethod);
            mDialog = new AccountLoginDialog(context, loginEntry, loginMethod);
        } else {
            return false;
        }

        mDialog.show();
        return true;
    }

    /**
     * Pops even when the popped method equals curMethod, in which case that method is discarded
     * and false is returned. The reopened dialog gets a null lastMethod, so going back pushes
     * nothing.
     */
    public boolean entryBack(Context context, String curMethod, LoginCallBack loginCallBack) {
        String lastMethod = getLastMethod();
        if (!TextUtils.isEmpty(lastMethod) && !lastMethod.equals(curMethod)) {
            return showEntryDialog(context, null, lastMethod, loginCallBack);
        }
        return false;
    }

    public void setEntryMethodsDialog(LoginEntryMethodsDialog methodsDialog) {
        this.mMethodsDialog = methodsDialog;
    }

    public void setEntryType(int entryType) {
        mEntryType = entryType;
    }

    public boolean canShowEntryDialog() {
        return mEntryType > 0;
    }

    public LoginCallBack getLoginCallBack() {
        return mLoginCallBack;
    }

    public LoginEntryDialog getDialog() {
        return mDialog;
    }

    /**
     * Moves an existing name to the top instead of adding a duplicate. For example, a stack of
     * [pwd, mobile] with pwd on top becomes [mobile, pwd] after adding mobile. Empty names and the
     * current top are ignored.
     */
    public void addEntryMethod(String method) {
        //skip when the method is already on top of the stack.
        if (!TextUtils.isEmpty(method) && !method.equals(methodStack.peek())) {
            methodStack.remove(method);
            methodStack.push(method);
        }
    }

    /**
     * method must be non-null. Returns false for the start method "mobile", for an empty stack, or
     * when the top is the method itself.
     */
    public boolean canEntryBack(String method) {
        return !method.equals(ENTRY_START) && !methodStack.isEmpty() && !method.equals(methodStack.peek());
    }

    /**
     * Pops, so each call uses up one step of history; returns null when the stack is empty.
     */
    public String getLastMethod() {
        return methodStack.isEmpty() ? null : methodStack.pop();
    }

    /**
     * Clears both references so the next flow builds new dialogs; the back stack and the stored
     * callback are left unchanged.
     */
    public void onLoginSuccess() {
        if (mDialog != null) {
            mDialog.dismissProgressDialog();
            mDialog.dismiss();
            mDialog = null;
        }
        if (mMethodsDialog != null) {
            mMethodsDialog.dismissProgressDialog();
            mMethodsDialog.dismiss();
            mMethodsDialog = null;
        }
    }

    /**
     * The dialogs stay open and only their spinners stop. A STORE_AUTH_ERROR code gets a fixed
     * message, with a separate one for inherit. The STORE_AUTH_INHERIT_ERROR type shows nothing.
     * Any other error maps its code through AccountErrorMap for pwd, uses a fixed message for
     * inherit, and uses MobileErrorMap for every other method.
     */
    public void onLoginFailure(Context context, String loginMethod, DStoreError error) {
        if (mDialog != null) {
            mDialog.dismissProgressDialog();
        }
        if (mMethodsDialog != null) {
            mMethodsDialog.dismissProgressDialog();
        }

        if (error != null) {
            if (error.getErrorCode() == DStoreError.DErrorType.STORE_AUTH_ERROR.getErrorCode()) {
                String text;
                if ("inherit".equals(loginMethod)) {
                    text = LCXResources.getInstance(context).getString("dena_store_tw_account_inherit_failed");
                } else {
                    text = LCXResources.getInstance(context).getString("settings_store_auth_login_error");
                }
                ToastUtils.toast(context.getApplicationContext(), text);
            } else if (DStoreError.DErrorType.STORE_AUTH_INHERIT_ERROR.equals(error.getErrorType())) {
                //ignore
            } else {
                if ("pwd".equals(loginMethod)) {
                    ToastUtils.toast(context.getApplicationContext(),
                            AccountErrorMap.getInstance(context).get(error.getErrorCode()));
                } else if ("inherit".equals(loginMethod)) {
                    ToastUtils.toast(context.getApplicationContext(),
                            LCXResources.getInstance(context).getString("dena_store_tw_account_inherit_failed"));
                } else {
                    ToastUtils.toast(context.getApplicationContext(),
                            MobileErrorMap.getInstance(context).get(error.getErrorCode()));
                }
            }
        }
    }
}
