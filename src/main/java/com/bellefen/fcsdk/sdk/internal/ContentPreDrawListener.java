package com.bellefen.fcsdk.sdk.internal;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Runs once after the agreement dialog is measured: the scrolling content text is cut to the room
 * the fixed-size box leaves below the title and above the agreement rows and buttons.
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
        ViewGroup buttons = (ViewGroup) dialog.agreeButton.getParent();
        int room = dialog.contentLayout.getHeight() - dialog.contentLayout.getPaddingBottom()
                - dialog.contentView.getTop() - dialog.agreementsContainer.getHeight() - buttons.getHeight();
        if (room > 0 && dialog.contentView.getHeight() > room) {
            ViewGroup.LayoutParams params = dialog.contentView.getLayoutParams();
            params.height = room;
            dialog.contentView.setLayoutParams(params);
            // Skip this frame; the next one is drawn with the new height.
            return false;
        }
        return true;
    }
}
