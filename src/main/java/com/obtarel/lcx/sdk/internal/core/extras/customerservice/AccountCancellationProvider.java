/*
 * Checks during sign-in whether the user has a pending account-cancellation request and, if so,
 * shows a reminder that lets them quit or revoke it. The remote check runs only when the store
 * type is "HUAWEI" in any letter case. Every other case reports false at once. When a request is
 * found, the result arrives later: the dialog buttons lead to onCheckCompleted, which closes the
 * dialog, logs an event, updates sign-in state and then calls the saved listener. The singleton
 * keeps the listener and dialog between calls, so each checkStatus replaces the previous listener.
 */
package com.obtarel.lcx.sdk.internal.core.extras.customerservice;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.widgets.LCXAlertDialog;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;
import com.obtarel.lcx.sdk.internal.repository.web.WebDataStore;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AccountCancellationProvider {

    private static final String DEFAULT_STORE = "HUAWEI";
    private static final AccountCancellationProvider provider = new AccountCancellationProvider();

    /**
     * Kept because the reminder path finishes later, from a button click rather than within
     * checkStatus.
     */
    private CheckAccountCancelListener mListener;
    private LCXAlertDialog mDialog;
    private Activity mDialogActivity;

    public static AccountCancellationProvider getInstance() {
        return provider;
    }

    public void checkStatus(Activity activity, CheckAccountCancelListener listener) {
        // Error and no-request paths call the listener parameter directly; the dialog path reaches
        // it later through this field.
        mListener = listener;
        if(DEFAULT_STORE.equalsIgnoreCase(CommonCapabilities.getInstance().getStoreType())) {
            WebDataStore.getInstance().checkAccountCancellationStatus((error, accountCancelEntity) -> {
                if (error != null) {
                    LCXLog.e("Failed to check account status: " + error);
                    listener.onChecked(false);

                } else if (accountCancelEntity != null && accountCancelEntity.getApplyTime() > 0) {
                    LCXLog.d("The time of application: " + accountCancelEntity.getApplyTime());
                    showAccountCancellationReminder(activity, accountCancelEntity.getApplyTime());

                } else {
                    LCXLog.i("Didn't apply account cancellation.");
                    listener.onChecked(false);

                }
            });
        } else {
            LCXLog.i("Didn't apply account cancellation.");
            listener.onChecked(false);
        }
    }

    public void applyAccountCancellation(FunctionalCallback<LCXError> callback) {
        WebDataStore.getInstance().applyAccountCancellation(callback);
    }

    private void revokeAccountCancellationRequest() {
        // On failure the error is only logged. The dialog is not dismissed and the listener is not
        // told.
        WebDataStore.getInstance().revokeAccountCancellationRequest(error -> {
            if (error != null) {
                LCXLog.e("Failed to revoke account cancellation request: " + error);
            } else {
                onCheckCompleted(false);
            }
        });
    }

    private void showAccountCancellationReminder(Activity activity, long time) {
        final Calendar c = getCalendar(time);
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so March gives 2 and becomes 3.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);
        // Reused for later reminders from the same Activity, and built again for a new Activity.
        if (mDialog == null || mDialogActivity != activity) {
            mDialog = new LCXAlertDialog(activity);
            mDialogActivity = activity;
        }
        LCXResources res = LCXResources.getInstance(activity);
        PluginDataStore.getInstance().logEvent(LogEvent.ACCOUNT_CANCELLATION_REMINDER_POPUP);
        mDialog.setTitleText(LCXStyle.TitleStyle.A, res.getString("lcx_account_cancellation_reminder_title"));
        // The six values are passed as format arguments in the order year, month, day, hour,
        // minute, second.
        mDialog.setMessageText(res.getString("lcx_account_cancellation_reminder_content", year, month, day, hour, minute, sec));
        // Quit reports true right away. Log in first revokes the request and reports false only if
        // the revoke succeeds.
        mDialog.setNegativeButton(LCXStyle.ButtonStyle.B, res.getString("lcx_quit_game_btn_exit"), view -> onCheckCompleted(true));
        mDialog.setPositiveButton(LCXStyle.ButtonStyle.SHORT, res.getString("lcx_account_cancellation_reminder_btn_login"), view -> revokeAccountCancellationRequest());
        mDialog.setMessageTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        mDialog.setMessageTextGravity(Gravity.CENTER);
        mDialog.setClickedCancelable(false);
        mDialog.show();
    }

    private void onCheckCompleted(boolean isAccountCancelled) {
        // Dismisses first, then updates logs and sign-in state, so the listener, called last, sees
        // the new state.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (isAccountCancelled) {
            LCXLog.d("Account cancellation is proceed, sign out the user.");
            PluginDataStore.getInstance().logEvent(LogEvent.ACCOUNT_CANCELLATION_REMINDER_PROCEED);
            // Clearing sign-in progress happens only when the user proceeds with cancellation.
            DataContainer.getInstance().setSignInProgress(false);
        } else {
            LCXLog.d("Account cancellation is revoked, continue the login process.");
            PluginDataStore.getInstance().logEvent(LogEvent.ACCOUNT_CANCELLATION_REMINDER_REVOKED);
        }
        if (mListener != null) {
            mListener.onChecked(isAccountCancelled);
        }
    }

    /**
     * The argument is in seconds and the multiplication is done in long, so it cannot overflow
     * int. Setting the zone after the time keeps the instant but reads the fields in GMT+8. For
     * example, 0 gives 1970-01-01 08:00:00.
     */
    private Calendar getCalendar(long timeInSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timeInSeconds * 1000));
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return calendar;
    }

    public interface CheckAccountCancelListener {
        /**
         * Receives true only when the user chose to quit. Errors, no request, another store type
         * and a successful revoke all give false.
         */
        void onChecked(boolean isRequestCancelled);
    }
}
