/*
 * Checks, only when the store type is "HUAWEI", whether the account has a pending cancellation
 * request, and reports the outcome through an AccountCancellationListener. If there is a request,
 * a reminder dialog shows when it was made, and the result comes later from one of its two
 * buttons. The shared `instance` keeps the listener and the dialog across the network request and
 * the clicks, so checkAccountCancellation must run first. Other stores and failed checks report
 * false at once.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.widgets.FCAlertDialog;
import com.bellefen.fcsdk.sdk.common.widgets.FCStyle;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Account cancellation manager:
 * 1. check whether the account was applied for cancellation
 * 2. show the cancellation reminder dialog
 * 3. sign out the user if proceed
 * 4. revoke the request if login
 */
public final class AccountCancellationManager {
    public static final AccountCancellationManager instance = new AccountCancellationManager();
    /**
     * Replaced on every check, so only the most recent caller hears the button results.
     */
    public AccountCancellationListener listener;
    public FCAlertDialog dialog;
    /**
     * The activity the current dialog was built with, compared by reference to decide whether the
     * dialog can be reused.
     */
    private Activity dialogActivity;

    /**
     * Reports false for no request or an error. When a request exists, the listener is not called
     * here but later, by onProceedClicked or onRevokeResult.
     */
    public void checkAccountCancellation(final Activity activity, final AccountCancellationListener listener) {
        this.listener = listener;
        // Compared without regard to case, so "huawei" also triggers the request.
        if ("HUAWEI".equalsIgnoreCase(CommonCapabilities.getInstance().getStoreType())) {
            RequestDispatcher.getInstance().checkAccountCancellation((error, response) -> {
                if (error != null) {
                    FCLog.e("Failed to check account status: " + error);
                    listener.onResult(false);
                    return;
                }

                // An applyTime of zero or less, or a null response, counts as no request.
                if (response != null && response.getApplyTime() > 0L) {
                    FCLog.d("The time of application: " + response.getApplyTime());
                    // The listener stays pending until the user presses a button.
                    showCancellationReminder(activity, response.getApplyTime());
                    return;
                }

                FCLog.i("Didn't apply account cancellation.");
                listener.onResult(false);
            });
            return;
        }
        FCLog.i("Didn't apply account cancellation.");
        listener.onResult(false);
    }

    /**
     * On error only the failure is logged: the dialog stays open and the listener is not called,
     * so the user can press the login button again. On success the dialog closes and the listener
     * gets false, so sign-in goes on.
     */
    public void onRevokeResult(FCSDKError error) {
        if (error != null) {
            ErrorLogger.log(error, "Failed to revoke account cancellation request: ");
            return;
        }

        if (dialog != null) {
            dialog.dismiss();
        }

        FCLog.d("Account cancellation is revoked, continue the login process.");
        EventTracker.getInstance().logEvent(LogEvent.ACCOUNT_CANCELLATION_REMINDER_REVOKED);
        if (listener != null) {
            listener.onResult(false);
        }
    }

    /**
     * Bound to the dialog's login button, and its reply goes to onRevokeResult.
     */
    public void queryAccountCancellation() {
        RequestDispatcher.getInstance().queryAccountCancellation(this::onRevokeResult);
    }

    public void showCancellationReminder(Activity activity, long applyTime) {
        EventTracker.getInstance().logEvent(LogEvent.ACCOUNT_CANCELLATION_REMINDER_POPUP);

        // One dialog is created lazily and reused from the same activity, and built again for a
        // new one. Each call overwrites its title, message and buttons.
        if (dialog == null || dialogActivity != activity) {
            dialog = new FCAlertDialog(activity);
            dialogActivity = activity;
        }

        dialog.setTitleText(FCStyle.TitleStyle.A, FCResources.getInstance(activity)
                .getString("fcsdk_account_cancellation_reminder_title"));

        Calendar c = Calendar.getInstance();
        // applyTime is in seconds and is scaled to milliseconds; the int 1000 is widened to long
        // by the multiplication.
        c.setTime(new Date(applyTime * 1000));
        // Setting the zone after the time makes the fields below read in GMT+8. For example, 86400
        // seconds gives 1970-01-02 08:00:00.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        int year = c.get(Calendar.YEAR);
        // Calendar months start at 0, so January becomes 1.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);

        dialog.setMessageText(FCResources.getInstance(activity).getString("fcsdk_account_cancellation_reminder_content",
                year, month, day, hour, minute, second));

        dialog.setNegativeButton(FCStyle.ButtonStyle.B, FCResources.getInstance(activity)
                .getString("fcsdk_quit_game_btn_exit"), this::onProceedClicked);

        dialog.setPositiveButton(FCStyle.ButtonStyle.SHORT, FCResources.getInstance(activity)
                .getString("fcsdk_account_cancellation_reminder_btn_login"), v -> queryAccountCancellation());

        dialog.setMessageTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        dialog.setMessageTextGravity(Gravity.CENTER);
        dialog.setClickedCancelable(false);

        dialog.show();
    }

    /**
     * Bound to the dialog's exit button. It clears the sign-in flag and reports true, which
     * EventHandlerProxy.confirmSignIn treats as a reason to sign out.
     */
    public void onProceedClicked(View v) {
        if (dialog != null) {
            dialog.dismiss();
        }

        FCLog.d("Account cancellation is proceed, sign out the user.");
        EventTracker.getInstance().logEvent(LogEvent.ACCOUNT_CANCELLATION_REMINDER_PROCEED);
        SessionManager.getInstance().signInInProgress = false;
        if (listener != null) {
            listener.onResult(true);
        }
    }
}
