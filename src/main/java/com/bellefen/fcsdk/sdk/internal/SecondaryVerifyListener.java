package com.bellefen.fcsdk.sdk.internal;

/**
 * Answer to the secondary real-name reminder: going on sends the info, declining unlocks the form
 * for another try.
 */
public final class SecondaryVerifyListener implements BooleanResultCallback {
    public final RealNameAuthDialog3 dialog;
    public final String realName;
    public final String idCard;

    public SecondaryVerifyListener(RealNameAuthDialog3 dialog, String realName, String idCard) {
        this.dialog = dialog;
        this.realName = realName;
        this.idCard = idCard;
    }

    @Override
    public void onResult(boolean isContinue) {
        if (isContinue) {
            RequestDispatcher.getInstance().submitRealName(realName, idCard, new RealNameResultCallback(dialog));
        } else {
            dialog.setSubmitEnabled(true);
        }
    }
}
