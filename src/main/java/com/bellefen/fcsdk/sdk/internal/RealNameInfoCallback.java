/*
 * Handles the real-name info response for RealNameAuthDialog3. Errors re-enable submission and may
 * show a toast, while success fills in the dialog's text and age-rating icon and then shows the
 * dialog.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.text.TextUtils;
import android.view.View;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.RealNameInfoEntity;

public final class RealNameInfoCallback implements FunctionalCallback2<FCSDKError, RealNameInfoEntity> {
    public final RealNameAuthDialog3 dialog;

    public RealNameInfoCallback(RealNameAuthDialog3 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onComplete(FCSDKError error, RealNameInfoEntity entity) {

        if (error != null) {
            // Submit is re-enabled so the user can try again. The toast appears only when a
            // non-empty message was produced, and the dialog is not shown.
            String msg = RealNameAuthDialog3.formatErrorMessage(dialog, error.getInternalError());
            dialog.setSubmitEnabled(true);
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showShortToast(dialog.activity, msg);

            }
        } else {
            RealNameAuthDialog3 dialog = this.dialog;
            if (entity != null) {
                dialog.tvTitle.setText(entity.getTitle());
                dialog.tvContent.setText(entity.getContent());
            }

            if (AgeLimitState.ageLimitEntity != null) {
                dialog.ivRatingIcon.setVisibility(View.VISIBLE);
                // The icon name ends in the age level, with levels of zero or below mapped to 0.
                // For example, level 12 gives "fcsdk_rating_icon_12" and level -1 gives
                // "fcsdk_rating_icon_0".
                dialog.ivRatingIcon.setImageResource(FCResources.getInstance(dialog.activity).getDrawableId("fcsdk_rating_icon_" + (AgeLimitState.ageLimitEntity != null && AgeLimitState.ageLimitEntity.getLevel() > 0 ? AgeLimitState.ageLimitEntity.getLevel(): 0)));
            } else {
                dialog.ivRatingIcon.setVisibility(View.GONE);
            }

            // The dialog is shown even when the entity is null, in which case it keeps its
            // existing text.
            this.dialog.show();
        }
    }
}
