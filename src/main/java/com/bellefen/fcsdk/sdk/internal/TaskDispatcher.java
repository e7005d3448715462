package com.bellefen.fcsdk.sdk.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs start-up and government-policy steps later on the main thread, where their dialogs may
 * show.
 */
public final class TaskDispatcher {
    public static TaskDispatcher instance;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static TaskDispatcher getInstance() {
        if (instance == null) {
            instance = new TaskDispatcher();
        }
        return instance;
    }

    public void dispatch(Runnable task) {
        handler.post(task);
    }
}
