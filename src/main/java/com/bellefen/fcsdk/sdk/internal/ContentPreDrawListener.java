package com.bellefen.fcsdk.sdk.internal;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Once the agreement dialog is measured, limits its scrollable text to the room the fixed-size box
 * leaves beside the title, the agreement rows and the buttons. It runs once per orientation.
 */
public final class ContentPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final AgreementDialog dialog;
    public final boolean landscape;

    public ContentPreDrawListener(AgreementDialog dialog, boolean landscape) {
        this.dialog = dialog;
        this.landscape = landscape;
    }

    @Override
    public boolean onPreDraw() {
        dialog.contentView.getViewTreeObserver().removeOnPreDrawListener(this);
        int room = dialog.contentLayout.getHeight() - dialog.titleView.getHeight()
                - dialog.agreementsContainer.getHeight() - dialog.agreeButton.getHeight();
        if (room > 0 && dialog.contentView.getHeight() > room) {
            ViewGroup.LayoutParams layoutParams = dialog.contentView.getLayoutParams();
            layoutParams.height = room;
            dialog.contentView.setLayoutParams(layoutParams);
        }
        return true;
    }
}
