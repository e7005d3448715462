package com.bellefen.fcsdk.sdk.common.libs.http;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background threads: AsyncTasks and FCAsyncTasks run here rather than on the
 * platform's single serial executor.
 */
public class FCTaskExecutor {

    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    @SuppressWarnings("unchecked")
    public static void execute(AsyncTask task) {
        task.executeOnExecutor(EXECUTOR);
    }
}
