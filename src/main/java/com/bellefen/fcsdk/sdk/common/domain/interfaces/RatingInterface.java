package com.bellefen.fcsdk.sdk.common.domain.interfaces;

import android.view.View;

/**
 * The in-game rating prompt that RatingUtils drives.
 */
public interface RatingInterface {
    boolean canShow();

    boolean isShown();

    void show(View view);

    void close();
}
