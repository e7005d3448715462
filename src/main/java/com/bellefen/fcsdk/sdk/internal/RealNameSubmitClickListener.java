/*
 * Validates the real-name form on submit and, if it passes, sends the name and ID number for
 * verification. Each failed check shows a toast, re-enables the submit button and stops. The ID
 * length and checksum checks are skipped when SessionManager's skipIdValidation is set. The button
 * is disabled before the request, and the callback type depends on the current age-limit level.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.AgeLimitModuleEntity;

public final class RealNameSubmitClickListener implements View.OnClickListener {

    public final RealNameAuthDialog3 realNameDialog;

    public RealNameSubmitClickListener(RealNameAuthDialog3 realNameDialog) {
        this.realNameDialog = realNameDialog;
    }

    @Override
    public void onClick(View v) {
        Editable nameText = realNameDialog.tvRealName.getText();
        Editable idText = realNameDialog.tvRealId.getText();

        String name = "";
        if (!TextUtils.isEmpty(nameText)) {
            // All whitespace is removed, not just at the ends, so " ab c " becomes "abc", and a
            // field of only spaces then counts as empty.
            name = nameText.toString().replaceAll("\\s", "");
        }

        String id = "";
        if (!TextUtils.isEmpty(idText)) {
            id = idText.toString().replaceAll("\\s", "");
        }

        if (TextUtils.isEmpty(name)) {
            String message = realNameDialog.resources.getString("fcsdk_real_name_error_name_required");
            realNameDialog.setSubmitEnabled(true);
            // When the message string is empty, no toast appears, but the button is still
            // re-enabled.
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.showShortToast(realNameDialog.activity, message);
            }
            return;
        }

        if (TextUtils.isEmpty(id)) {
            String message = realNameDialog.resources.getString("fcsdk_real_name_error_id_no_required");
            realNameDialog.setSubmitEnabled(true);
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.showShortToast(realNameDialog.activity, message);
            }
            return;
        }

        if (!SessionManager.getInstance().skipIdValidation) {
            if (id.length() != 18) {
                String message = realNameDialog.resources.getString("fcsdk_real_name_id_length_error");
                realNameDialog.setSubmitEnabled(true);
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showShortToast(realNameDialog.activity, message);
                }
                return;
            }

            // The last character is a weighted checksum of the first 17 digits
            int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
            String[] checkCodes = {"1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2"};
            int sum = 0;
            // getNumericValue gives -1 for characters with no numeric value and 10 or more for
            // letters, so non-digits still enter the sum.
            for (int i = 0; i < 17; i++) {
                sum += Character.getNumericValue(id.charAt(i)) * weights[i];
            }
            // A negative sum is rejected before the modulo, which would otherwise index checkCodes
            // below zero. Example: seventeen 1s sum to 100, and 100 % 11 = 1, so the last
            // character must be "0". The compare ignores case, so "x" matches "X".
            if (sum < 0 || !id.substring(17).equalsIgnoreCase(checkCodes[sum % 11])) {
                String message = realNameDialog.resources.getString("fcsdk_real_name_id_format_error");
                realNameDialog.setSubmitEnabled(true);
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showShortToast(realNameDialog.activity, message);
                }
                return;
            }
        }

        realNameDialog.setSubmitEnabled(false);

        AgeLimitModuleEntity ageLimit = AgeLimitState.ageLimitEntity;
        // A positive age-limit level routes the result to RatingVerifyCallback, otherwise to
        // RealNameVerifyCallback.
        if (ageLimit != null && ageLimit.getLevel() > 0) {
            RequestDispatcher.getInstance()
                    .verify(name, id, new RatingVerifyCallback(realNameDialog, name, id));
            return;
        }
        RequestDispatcher.getInstance()
                .verify(name, id, new RealNameVerifyCallback(realNameDialog, name, id));
    }

}
