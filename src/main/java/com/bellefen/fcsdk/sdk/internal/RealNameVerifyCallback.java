/*
 * Handles the verification response for a name and ID card entered in RealNameAuthDialog3. Success
 * submits the same name and ID for the final result. Internal error code 1008000 opens a secondary
 * verification dialog instead. Any other error re-enables the submit button and shows the default
 * error toast.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.InternalError;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;

public final class RealNameVerifyCallback implements FunctionalCallback2 {
    public final RealNameAuthDialog3 verifier;
    public final String realName;
    public final String idCard;

    public RealNameVerifyCallback(RealNameAuthDialog3 dialog, String realName, String idCard) {
        verifier = dialog;
        this.realName = realName;
        this.idCard = idCard;
    }

    @Override
    public void onComplete(Object errorObj, Object messageObj) {
        FCSDKError error = (FCSDKError) errorObj;
        String message = (String) messageObj;

        if (error != null) {
            // Parsing the code throws for a non-numeric value; that case is logged and falls
            // through to the generic error handling below.
            try {
                InternalError internalError = error.getInternalError();
                if (internalError != null) {
                    // 1008000: the server asks for a secondary verification
                    if (internalError.getErrorCode() != null &&
                            Integer.parseInt(internalError.getErrorCode()) == 1008000) {
                        new RealNameAuthDialog(verifier.activity, internalError.getErrorMessage(),
                                new SecondaryVerifyListener(verifier, realName, idCard)).show();
                        // Returning here skips re-enabling submit and skips the default toast.
                        return;
                    }
                }
            } catch (Exception e) {
                ErrorLogger2.logError(e, new StringBuilder("Failed to request secondary verification"));
            }

            String defaultError = verifier.resources.getString("fcsdk_real_name_default_error");
            // Submit is re-enabled even when no default error text is found; only the toast is
            // skipped for an empty string.
            verifier.setSubmitEnabled(true);
            if (!TextUtils.isEmpty(defaultError)) {
                ToastUtils.showShortToast(verifier.activity, defaultError);
            }
        } else {
            // RealNameResultCallback receives the outcome of the submission for this dialog.
            RequestDispatcher.getInstance().submitRealName(realName, idCard, new RealNameResultCallback(verifier));
        }
    }
}
