/*
 * Coordinates the mobile-auth login flow: it loads a MobileAuthLoginInterface implementation by
 * reflection, delegates showing and failure reporting to it, and receives its callbacks through
 * the MobileAuthInterface methods. A switch-page flag, set by switchSendMsgDialog and reset by
 * mobileAuthSdkInit, decides whether the show methods hand off to that implementation or build
 * local dialogs instead. The show methods store the activity, login callback and back listener
 * that later callbacks such as switchSendMsgDialog, onAgreementClicked and onHistoryBackClick
 * read, so one of them must run before those callbacks fire.
 */
package com.bellefen.store.fcstore.auth.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.interfaces.LoginEntryInterface;
import com.bellefen.store.common.interfaces.MobileAuthInterface;
import com.bellefen.store.common.interfaces.MobileAuthLoginInterface;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.store.fcstore.auth.LoginManager;
import com.bellefen.store.fcstore.auth.login.bean.LoginTypeBean;
import com.bellefen.store.fcstore.auth.login.mobileauth.MobileAuthLoginDialog;
import com.bellefen.store.fcstore.auth.login.mobileauth.MobileAuthLoginEntry;
import com.bellefen.store.fcstore.auth.login.mobileauth.MobileAuthLoginEntry2;
import com.bellefen.store.fcstore.auth.login.mobileauth.MobileAuthLoginEntryDialog;
import com.bellefen.store.fcstore.menubar.MenuBarController;
import com.bellefen.store.fcstore.menubar.ui.MenuBarAgreementDialog;

import java.util.List;

public class MobileAuthManager implements MobileAuthInterface {

    /**
     * Loaded by name in initMobileAuthLoginInterface; when the class cannot be found or created,
     * the delegate stays null and the delegating methods only log.
     */
    private static final String MOBILE_AUTH_LOGIN_PROVIDER_CLASS = "com.bellefen.store.fcstore.auth.mobileauth.MobileAuthLoginImpl";

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * object.
     */
    private static volatile MobileAuthManager instance;

    protected Activity mActivity;
    protected LoginCallBack mLoginCallBack;
    private LoginEntryDialog.OnBackClickListener mBackClickListener;
    /**
     * True once switchSendMsgDialog has run; while true the show methods build local dialogs
     * instead of calling the delegate.
     */
    private boolean isAliQuickSwitchPage;
    /**
     * Set together with the switch flag; decides whether a back press on the local history dialog
     * goes to the caller's listener or reopens the delegate flow.
     */
    private boolean isAliQuickSDKInitError;
    /**
     * Dialog handle registered by the delegate through setMobileAuthDialogInterface; null until
     * then, and each method using it checks for null first.
     */
    private LoginEntryInterface.MobileAuthDialogInterface mAliQuickDialog;
    private MobileAuthLoginInterface mMobileAuthLoginInterface;

    public static MobileAuthManager getInstance() {
        if (instance == null) {
            synchronized (MobileAuthManager.class) {
                if (instance == null) {
                    instance = new MobileAuthManager();
                }
            }
        }

        return instance;
    }

    public MobileAuthManager() {
        // Resolving the delegate here means each instance, the singleton included, has it ready
        // before any show call.
        initMobileAuthLoginInterface();
    }

    /**
     * Builds the local history dialog without showing it; its back handler reads mActivity, which
     * showHistoryMobileAuth sets before calling here.
     */
    private MobileAuthLoginDialog getMobileAuthLoginDialog(String defaultAccount, LoginCallBack loginCallBack, LoginEntryDialog.OnBackClickListener backClickListener) {
        MobileAuthLoginDialog mobileDialog = new MobileAuthLoginDialog(mActivity);
        mobileDialog.setOnBackClickListener(new LoginEntryDialog.OnBackClickListener() {
            @Override
            public void onBackClick(DialogInterface dialog) {
                // After a delegate init error the delegate flow is not reopened, so the caller's
                // own back handling takes over.
                if (isAliQuickSDKInitError) {
                    if (backClickListener != null) {
                        backClickListener.onBackClick(dialog);
                    }
                } else {
                    // Otherwise the back press returns to the delegate flow with a history entry
                    // and no entry interface.
                    mobileAuthDialogShow(mActivity, null, loginCallBack, defaultAccount, true, MobileAuthManager.this);
                }
                // The dialog is dismissed in both branches, after the next screen has been
                // requested.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        return mobileDialog;
    }

    private void initMobileAuthLoginInterface() {
        try {
            // newInstance needs an accessible no-argument constructor; the three caught exceptions
            // are only logged, leaving the delegate null.
            Class<?> mobileAuthLoginClazz = Class.forName(MOBILE_AUTH_LOGIN_PROVIDER_CLASS);
            mMobileAuthLoginInterface = (MobileAuthLoginInterface) mobileAuthLoginClazz.newInstance();
        } catch (ClassNotFoundException e) {
            StoreLog.e("MobileAuthLoginInterface ## with: ClassNotFoundException: " + e);
        } catch (IllegalAccessException e) {
            StoreLog.e("MobileAuthLoginInterface ## with: IllegalAccessException: " + e);
        } catch (InstantiationException e) {
            StoreLog.e("MobileAuthLoginInterface ## with: InstantiationException: " + e);
        }
    }

    public void dialogDismissDialog() {
        if (mAliQuickDialog != null) {
            mAliQuickDialog.onAliQuickDialogDismiss();
        }
    }

    public void dialogDismissLoading() {
        if (mAliQuickDialog != null) {
            mAliQuickDialog.onAliQuickDialogDismissLoading();
        }
    }

    public boolean isAliQuickSDKInitError() {
        return isAliQuickSDKInitError;
    }

    public boolean isAliQuickSwitchPage() {
        return isAliQuickSwitchPage;
    }

    /**
     * Returns false when no dialog handle is registered, otherwise the handle's answer for the
     * given name.
     */
    public boolean isLoginAuthActivity(String name) {
        if (mAliQuickDialog != null) {
            return mAliQuickDialog.isLoginAuthActivity(name);
        }
        return false;
    }

    public void mobileAuthDialogShow(Activity activity, LoginEntryInterface loginEntryInterface, LoginCallBack loginCallBack, String defaultAccount, boolean hasHistoryEntry, MobileAuthInterface mobileAuthInterface) {
        // With no delegate this is a logged no-op, so no dialog appears and the callback is not
        // invoked here.
        if (mMobileAuthLoginInterface == null) {
            StoreLog.e("mMobileAuthLoginInterface is null");
            return;
        }

        mMobileAuthLoginInterface.onMobileAuthDialogShow(activity, loginEntryInterface, loginCallBack, defaultAccount, hasHistoryEntry, mobileAuthInterface);
    }

    public void mobileAuthLoginFailure(FCStoreError fcStoreError) {
        // Same guard as the show path: a failure reported without a delegate is only logged.
        if (mMobileAuthLoginInterface == null) {
            StoreLog.e("mMobileAuthLoginInterface is null");
            return;
        }

        mMobileAuthLoginInterface.onMobileAuthLoginFailure(fcStoreError);
    }

    @Override
    public void mobileAuthSdkInit() {
        // Clears both flags so the next show call goes back to the delegate.
        setAliQuickSwitchPage(false, false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded unchanged to LoginManager.
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAgreementClicked(int agreementType, String agreementUrl) {
        // The menu bar agreement dialog is closed before anything is shown, even when no agreement
        // interface exists.
        MenuBarAgreementDialog.close();

        // Only a missing interface is logged; when agreementAvailable returns false nothing is
        // shown and nothing is logged.
        if (MenuBarController.getAgreementInterface() != null) {
            if (MenuBarController.getAgreementInterface().agreementAvailable()) {
                // Types 0 and 1 open agreements by index, type 2 opens agreementUrl; any other
                // type is ignored.
                if (agreementType == 0) {
                    MenuBarController.getAgreementInterface().showAgreement(mActivity, 0);
                } else if (agreementType == 1) {
                    MenuBarController.getAgreementInterface().showAgreement(mActivity, 1);
                } else if (agreementType == 2) {
                    MenuBarController.getAgreementInterface().showAgreement(mActivity, agreementUrl);
                }
            }
        } else {
            StoreLog.e("Failed to show agreement.");
        }
    }

    @Override
    public void onHistoryBackClick() {
        // The delegate dialog is closed first, then the stored back listener is called with a null
        // dialog, since no local dialog exists here.
        if (mAliQuickDialog != null) {
            mAliQuickDialog.onAliQuickDialogDismiss();
        }
        if (mBackClickListener != null) {
            mBackClickListener.onBackClick(null);
        }
    }

    public void setAliQuickSwitchPage(boolean aliQuickSwitchPage, boolean aliQuickSDKInitError) {
        // Sets both flags together; the one-argument overload below leaves the init error flag
        // unchanged.
        isAliQuickSwitchPage = aliQuickSwitchPage;
        isAliQuickSDKInitError = aliQuickSDKInitError;
    }


    @Override
    public void setMobileAuthDialogInterface(LoginEntryInterface.MobileAuthDialogInterface dialog) {
        mAliQuickDialog = dialog;
    }

    /**
     * 显示最近登录选择框
     *
     * @param context
     * @param defaultAccount 默认登录账号
     * @param loginCallBack  登录结果回调
     */
    public MobileAuthLoginEntryDialog showHistoryMobileAuth(Context context, String defaultAccount, LoginCallBack loginCallBack, LoginEntryDialog.OnBackClickListener backClickListener) {
        // These three fields are kept for later callbacks; the cast throws ClassCastException if
        // context is not an Activity.
        mActivity = (Activity) context;
        mBackClickListener = backClickListener;
        mLoginCallBack = loginCallBack;
        // Before a page switch the delegate shows its own UI and null is returned, so callers must
        // handle a null result.
        if (!isAliQuickSwitchPage) {
            this.mobileAuthDialogShow((Activity) context, null, loginCallBack, defaultAccount, true, MobileAuthManager.this);
            return null;
        } else {
            // After a switch the local dialog is returned unshown; the caller decides when to show
            // it.
            return this.getMobileAuthLoginDialog(defaultAccount, loginCallBack, backClickListener);
        }
    }

    public MobileAuthLoginEntryDialog showMobileAuthDialog(Context context, int mobileLoginType, List<LoginTypeBean> loginTypeList, LoginCallBack loginCallBack) {
        mActivity = (Activity) context;
        mLoginCallBack = loginCallBack;

        LoginEntryInterface loginEntryInterface = null;

        // Types 1 and 2 pick the entry variant; any other value passes a null entry interface on.
        if (1 == mobileLoginType) {
            loginEntryInterface = new MobileAuthLoginEntry(loginTypeList);
        } else if (2 == mobileLoginType) {
            loginEntryInterface = new MobileAuthLoginEntry2(loginTypeList);
        }

        if (!isAliQuickSwitchPage) {
            this.mobileAuthDialogShow((Activity) context, loginEntryInterface, loginCallBack, null, false, MobileAuthManager.this);
            return null;
        } else {
            // Unlike the history variant, this local dialog is shown here before being returned.
            MobileAuthLoginEntryDialog entryDialog = new MobileAuthLoginDialog(context, loginEntryInterface);
            entryDialog.show();
            return entryDialog;
        }
    }

    @Override
    public void switchSendMsgDialog(boolean isAliQuickSDKInitError, boolean isFromMobileAuthActivity) {
        // The switch is marked first so any later show call takes the local path.
        setAliQuickSwitchPage(true, isAliQuickSDKInitError);
        // Uses the activity, callback and back listener stored by the last show call; only the
        // login dialog variant receives the back listener.
        if (!isFromMobileAuthActivity) {
            LoginEntryManager.getInstance().showEntryDialog(mActivity, null, "mobileAuth", mLoginCallBack);
        } else {
            LoginEntryManager.getInstance().showLoginDialog(mActivity, "mobileAuth", null, mLoginCallBack, mBackClickListener);
        }
    }

    public void setAliQuickSwitchPage(boolean aliQuickSwitchPage) {
        // Leaves isAliQuickSDKInitError as it was.
        isAliQuickSwitchPage = aliQuickSwitchPage;
    }
}
