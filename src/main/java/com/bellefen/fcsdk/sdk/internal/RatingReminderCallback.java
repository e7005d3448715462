/*
 * Fills the rating reminder dialog from the age-limit response and then shows it; an error only
 * shows its message as a long toast and leaves the dialog hidden.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.AgeLimitedEntity;

public final class RatingReminderCallback implements FunctionalCallback2 {
    public final RatingReminderDialog ratingDialog;

    public RatingReminderCallback(RatingReminderDialog ratingDialog) {
        this.ratingDialog = ratingDialog;
    }

    @Override
    public final void onComplete(Object errorObj, Object responseObj) {
        FCSDKError error = (FCSDKError) errorObj;
        AgeLimitedEntity response = (AgeLimitedEntity) responseObj;

        if (error != null) {
            String errorMessage = error.getErrorMessage();
            if (!TextUtils.isEmpty(errorMessage)) {
                Toast.makeText(ratingDialog.getContext(), errorMessage, Toast.LENGTH_LONG).show();
            }
        } else {
            if (response != null) {
                // Any failure while filling the title, HTML content or icon, such as a level that
                // is not an integer, is logged, and the dialog is still shown with whatever was
                // already set.
                try {
                    ratingDialog.titleView.setText(response.getTitle());
                    ratingDialog.contentView.setText(Html.fromHtml(response.getContent()));
                    int level = Integer.parseInt(response.getLevel());
                    // The icon is looked up by name, e.g. level 3 gives fcsdk_rating_icon_3; an id
                    // of zero or less leaves the current icon in place.
                    int drawableId = ratingDialog.resources.getDrawableId("fcsdk_rating_icon_" + level);
                    if (drawableId > 0) {
                        ratingDialog.iconView.setImageResource(drawableId);
                    }
                } catch (Exception e) {
                    FCLog.e("Failed to show rating reminder detail");
                }
            }
            ratingDialog.show();
        }
    }
}
