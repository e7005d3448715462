/*
 * Continues the real-name flow of RealNameAuthDialog3 after a rating check. On success the
 * returned string is ignored, and the stored user id and verify token go to
 * RequestDispatcher.verify, where RealNameVerifyCallback takes the next step. On failure the
 * dialog's submit control is re-enabled, and either a rating dialog or a default error toast is
 * shown.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;

public final class RatingVerifyCallback implements FunctionalCallback2 {
    public final RealNameAuthDialog3 dialog;
    public final String userId;
    public final String verifyToken;

    public RatingVerifyCallback(RealNameAuthDialog3 dialog, String userId, String verifyToken) {
        this.dialog = dialog;
        this.userId = userId;
        this.verifyToken = verifyToken;
    }

    @Override
    public final void onComplete(Object taskErr, Object taskResult) {
        FCSDKError error = (FCSDKError) taskErr;
        String result = (String) taskResult;
        if (error != null) {
            try {
                com.bellefen.fcsdk.sdk.common.domain.model.InternalError iError = error.getInternalError();
                // The internal error code arrives as a string. A non-numeric code or a missing
                // internal error throws, is logged, and falls through to the default message.
                int errorCode = Integer.parseInt(iError.getErrorCode());
                String errMsg = iError.getErrorMessage();
                // Code 9994000 shows the server's message in the rating dialog instead of the
                // toast.
                if (errorCode == 9994000) {
                    RealNameAuthDialog3.showRatingDialog(dialog, errMsg);
                    this.dialog.setSubmitEnabled(true);
                    return;
                }
            } catch (Exception exception) {
                ErrorLogger2.logError(exception, new StringBuilder("Failed to verify rating: "));
            }

            RealNameAuthDialog3 dialogHandle = dialog;
            String message = dialogHandle.resources.getString("fcsdk_real_name_default_error");

            dialogHandle.setSubmitEnabled(true);
            // An empty default-error resource skips the toast; submit is re-enabled either way.
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.showShortToast(dialogHandle.activity, message);
            }
        } else {
            RealNameAuthDialog3 dialogHandle = dialog;
            String message = this.userId;
            String token = this.verifyToken;
            RequestDispatcher dispatcher = RequestDispatcher.getInstance();
            RealNameVerifyCallback callback = new RealNameVerifyCallback(dialogHandle, message, token);
            dispatcher.verify(message, token, callback);
        }

    }
}
