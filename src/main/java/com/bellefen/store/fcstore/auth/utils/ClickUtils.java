package com.bellefen.store.fcstore.auth.utils;

import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;

/**
 * Guards an action against repeated taps: clickable answers false within INTERVAL ms of the last
 * allowed click with the same key.
 */
public class ClickUtils {
    private static final long INTERVAL = 1000;
    private static final SparseArray<Long> LAST_CLICKS = new SparseArray<>();

    public static synchronized boolean clickable(int key) {
        long now = SystemClock.elapsedRealtime();
        Long last = LAST_CLICKS.get(key);
        if (last != null && now - last < INTERVAL) {
            return false;
        }
        LAST_CLICKS.put(key, now);
        return true;
    }

    public static boolean clickable(View view) {
        return clickable(view.hashCode());
    }
}
