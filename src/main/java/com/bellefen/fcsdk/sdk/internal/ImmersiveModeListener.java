/*
 * Reapplies the stored system UI flags to the view whenever a visibility change reports the
 * fullscreen bit cleared, so the immersive state comes back after the system bars appear.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

public final class ImmersiveModeListener implements View.OnSystemUiVisibilityChangeListener {
    public final View view;

    public ImmersiveModeListener(View view) {
        this.view = view;
    }

    @Override
    public final void onSystemUiVisibilityChange(final int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            // Immersive sticky fullscreen with hidden navigation
            view.setSystemUiVisibility(5894);
        }
    }
}
