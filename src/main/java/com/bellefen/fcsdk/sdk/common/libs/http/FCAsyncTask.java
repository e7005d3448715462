package com.bellefen.fcsdk.sdk.common.libs.http;

import android.os.Handler;
import android.os.Looper;

/**
 * A unit of background work: doInBackground runs on FCTaskExecutor's threads, then onPostExecute
 * gets its result on the main thread.
 */
public abstract class FCAsyncTask {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract Object doInBackground();

    public void onPostExecute(Object result) {
    }

    public void execute() {
        FCTaskExecutor.EXECUTOR.execute(() -> {
            final Object result = doInBackground();
            MAIN.post(() -> onPostExecute(result));
        });
    }
}
