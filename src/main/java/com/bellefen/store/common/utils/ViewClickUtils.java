/*
 * clicks wraps a view, and call installs its listener, which passes a tap on only when
 * CLICK_INTERVAL ms, timed with elapsedRealtime, have gone by since the last tap it passed.
 */
package com.bellefen.store.common.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Binds click listeners that ignore a second tap on the same view within CLICK_INTERVAL ms.
 */
public class ViewClickUtils {
    private static final long CLICK_INTERVAL = 500;

    public static ViewClick clicks(View view) {
        return new ViewClick(view);
    }

    public static final class ViewClick {
        private final View mView;
        private long mLastClick;

        private ViewClick(View view) {
            mView = view;
        }

        public void call(final View.OnClickListener listener) {
            mView.setOnClickListener(v -> {
                long now = SystemClock.elapsedRealtime();
                // mLastClick is zero until the first tap passes, so the first tap always goes
                // through, and each ViewClick keeps its own time.
                if (mLastClick == 0 || now - mLastClick >= CLICK_INTERVAL) {
                    mLastClick = now;
                    listener.onClick(v);
                }
            });
        }
    }
}
