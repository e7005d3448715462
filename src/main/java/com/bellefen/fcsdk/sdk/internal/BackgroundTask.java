/*
 * Wraps a Runnable as an FCAsyncTask so it runs in doInBackground. Any Exception the job throws is
 * logged by its message and swallowed, and nothing is done on completion.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.libs.http.FCAsyncTask;

public final class BackgroundTask extends FCAsyncTask {
    public final Runnable job;

    /**
     * Instantiates a new Background task.
     *
     * @param job the job
     */
    public BackgroundTask (Runnable job) {
        super();
        this.job = job;
    }

    @Override
    public final Object doInBackground() {
        try {
            job.run();
        } catch (Exception exc) {
            FCLog.e(exc.getMessage());
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
    }
}
