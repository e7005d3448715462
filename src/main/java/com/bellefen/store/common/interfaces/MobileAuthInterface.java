package com.bellefen.store.common.interfaces;

import android.content.Intent;

/**
 * What the one-click (mobile auth) login page calls back into the store module.
 */
public interface MobileAuthInterface {
    void mobileAuthSdkInit();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 0 privacy agreement, 1 user agreement, 2 the page at agreementUrl.
     */
    void onAgreementClicked(int agreementType, String agreementUrl);

    void onHistoryBackClick();

    void setMobileAuthDialogInterface(LoginEntryInterface.MobileAuthDialogInterface dialog);

    /**
     * Falls back to the SMS code dialog.
     */
    void switchSendMsgDialog(boolean sdkInitError, boolean fromAuthActivity);
}
