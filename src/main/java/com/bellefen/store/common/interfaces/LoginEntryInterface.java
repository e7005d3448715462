package com.bellefen.store.common.interfaces;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The row of other login methods shown inside a login dialog (or the one-click login page), with
 * the back navigation between them.
 */
public interface LoginEntryInterface {
    void init(Context context, Dialog dialog, String currentMethod);

    void init(Context context, MobileAuthDialogInterface mobileAuthDialog, String currentMethod);

    void initView(ViewGroup parentView);

    void applySkin();

    boolean canGoBack();

    void goBack();

    void onClick(View v);

    void setAgreementChecked(boolean checked);

    /**
     * The one-click login page that hosts an entry instead of a dialog.
     */
    interface MobileAuthDialogInterface {
        void onAliQuickDialogDismiss();

        void onAliQuickDialogDismissLoading();

        boolean isLoginAuthActivity(String activityName);
    }
}
