/*
 * Runs file downloads one at a time as a foreground service. Each start intent becomes a
 * DownloadTask that is appended to taskQueue. A background HandlerThread waits for the running
 * task to end, then polls the next task and starts it. Tasks report through downloadHandler on the
 * main thread, which updates the progress notification and the updater, and records or clears the
 * unfinished-update state under "fc_force_update" in LocalStorage. On completion, error or
 * duplicate it releases that task's start id and calls doNextTask, which posts MESSAGE_NEXT_TASK
 * again. taskQueue is shared between both threads and guarded by its own monitor. downloadTask is
 * written on the service thread and read on the main thread.
 */
package com.bellefen.fcsdk.sdk.internal.core.extras.update;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.internal.ApkUpdater;
import com.bellefen.fcsdk.sdk.internal.LocalStorage;
import com.bellefen.fcsdk.sdk.internal.ProgressNotificationHelper;
import com.bellefen.fcsdk.sdk.internal.ProviderHolder;

import java.io.File;
import java.util.LinkedList;

public class DownloadService extends Service {
    public static final String KEY_DOWNLOAD_URL = "download_url";
    public static final String KEY_TARGET_PATH = "target_path";
    public static final String KEY_TASK_ID = "task_id";

    /**
     * MESSAGE_NEXT_TASK goes to serviceHandler. The 1000–1004 codes are handled by
     * DownloadHandler, whose instance each task receives.
     */
    public static final int MESSAGE_NEXT_TASK = 100;
    public static final int MESSAGE_CONNECTING_STARTED = 1000;
    public static final int MESSAGE_DOWNLOAD_STARTED = 1001;
    public static final int MESSAGE_UPDATE_PROGRESS = 1002;
    public static final int MESSAGE_ENCOUNTERED_ERROR = 1003;
    public static final int MESSAGE_DUPLICATED_TASK = 1004;
    private ServiceHandler serviceHandler;
    private LinkedList<DownloadTask> taskQueue;
    /**
     * The task most recently polled from the queue. It may already have finished; main-thread
     * handlers use it to find the start id and URL.
     */
    private DownloadTask downloadTask;

    /**
     * The no-argument Handler binds to the main looper the service is created on, so progress
     * callbacks and LocalStorage writes below run there.
     */
    private final Handler downloadHandler = new DownloadHandler();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service is used only through start intents.
        return null;
    }

    private void doNextTask() {
        // Posts only when work is queued; the service thread waits for the current task to end
        // first.
        synchronized (taskQueue) {
            if (taskQueue.size() > 0) {
                serviceHandler.sendEmptyMessage(MESSAGE_NEXT_TASK);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FCLog.i("onCreate");
        // The looper of this background-priority thread runs ServiceHandler and is quit in
        // onDestroy.
        HandlerThread thread = new HandlerThread("DownloadServiceThread",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        serviceHandler = new ServiceHandler(thread.getLooper());
        downloadTask = null;
        taskQueue = new LinkedList<>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FCLog.i("onStartCommand");
        Message msg = serviceHandler.obtainMessage();
        // The start id travels with the task and is later passed to stopSelf.
        msg.arg1 = startId;
        msg.what = MESSAGE_NEXT_TASK;
        msg.setData(intent.getExtras());
        String downloadUrl = msg.getData().getString(KEY_DOWNLOAD_URL);
        String targetPath = msg.getData().getString(KEY_TARGET_PATH);
        // The task is queued here on the main thread. The message sent below makes the service
        // thread poll the oldest queued task, which need not be this one.
        DownloadTask task = new DownloadTask(msg.arg1, downloadUrl, targetPath, downloadHandler);
        synchronized (taskQueue) {
            taskQueue.add(task);
        }
        FCLog.i("New task with download url: " + downloadUrl);
        FCLog.i("Task count: " + taskQueue.size());
        // Drop a leftover unfinished download that belongs to a different url
        String updateUrl = LocalStorage.readString("fc_force_update", "UpdateUrl");
        if (updateUrl != null) {
            if (updateUrl.equals(downloadUrl)) {
                LocalStorage.writeBoolean("fc_force_update", "HasUnfinishedUpdate", false);
            } else {
                String oldUrlPath = LocalStorage.readString("fc_force_update", "UpdatePath");
                if (oldUrlPath != null) {
                    LocalStorage.writeBoolean("fc_force_update", "HasUnfinishedUpdate", false);
                    try {
                        File file = new File(oldUrlPath);
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LocalStorage.writeString("fc_force_update", "UpdateUrl", null);
                    LocalStorage.writeString("fc_force_update", "UpdatePath", null);
                }
            }
        }
        // The shared helper is created here before any task starts, so DownloadHandler can use it
        // without a null check.
        if (ProgressNotificationHelper.instance == null) {
            ProgressNotificationHelper.instance = new ProgressNotificationHelper(getApplicationContext());
        }
        Notification notification = ProgressNotificationHelper.instance.getNotification(1);
        // Notification id 1 is the same id that is cancelled once the download completes.
        startForeground(1, notification);

        serviceHandler.sendMessage(msg);

        // If the process is killed, the system restarts the service and redelivers every intent
        // whose start id has not been passed to stopSelf.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FCLog.i("onDestroy");
        serviceHandler.getLooper().quit();
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            FCLog.d("handleMessage: " + (msg.what == MESSAGE_NEXT_TASK ? "MESSAGE_NEXT_TASK" : msg.what));
            // A new task starts only after the running one has ended. A finished task calls
            // doNextTask, which posts this message again.
            if (msg.what == MESSAGE_NEXT_TASK) {
                // join blocks the service thread, so any further MESSAGE_NEXT_TASK waits behind
                // it. If the join is interrupted, nothing reschedules the queue.
                if (downloadTask != null && downloadTask.isAlive()) {
                    try {
                        downloadTask.join();
                    } catch (InterruptedException e) {
                        return;
                    }
                    // The ended task's last messages, which use downloadTask, are still queued
                    // on the main thread; the next task is started after them.
                    downloadHandler.post(DownloadService.this::doNextTask);
                    return;
                }
                synchronized (taskQueue) {
                    // poll returns null on an empty queue, which leaves downloadTask null and
                    // starts nothing.
                    downloadTask = taskQueue.poll();
                }
                if (downloadTask != null) {
                    downloadTask.start();
                }
            }
        }
    }

    private final class DownloadHandler extends Handler {
        public DownloadHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String errorMessage;
            switch (msg.what) {
                case MESSAGE_CONNECTING_STARTED:
                    if ((msg.obj instanceof String)) {
                        String downloadUrl = (String) msg.obj;
                        FCLog.d("MESSAGE_CONNECTING_STARTED. downloadUrl: " + downloadUrl);
                    }
                    break;

                case MESSAGE_DOWNLOAD_STARTED:
                    if ((msg.obj instanceof String)) {
                        int currentSizeInKB = msg.arg1;
                        int totalSizeInKB = msg.arg2;
                        String targetPath = (String) msg.obj;
                        FCLog.d("MESSAGE_DOWNLOAD_STARTED. currentSizeInKB: " + currentSizeInKB
                                + " totalSizeInKB: " + totalSizeInKB
                                + " targetPath: " + targetPath);
                        onProgressUpdated(currentSizeInKB, totalSizeInKB);
                    }
                    break;
                case MESSAGE_UPDATE_PROGRESS: {
                    int downloadSize = msg.arg1;
                    int totalSize = msg.arg2;
                    String targetPath = (String) msg.obj;
                    FCLog.d("MESSAGE_UPDATE_PROGRESS. downloadSize: "
                            + downloadSize + " totalSize: " + totalSize
                            + " targetPath: " + targetPath);
                    // The notification is updated before the updater, and both get the same
                    // numbers.
                    ProgressNotificationHelper.instance.updateProgress(downloadSize, totalSize);
                    onProgressUpdated(downloadSize, totalSize);
                    // Completion means downloadSize equals totalSize. If both are 0, the
                    // notification is cancelled and the task stopped, and the service is released
                    // for the next task without completion being recorded.
                    if (downloadSize == totalSize) {
                        ProgressNotificationHelper.instance.cancel(1);
                        if (downloadTask != null) {
                            FCLog.d("Stop current task.");
                            downloadTask.stopTask();
                        }
                        if (totalSize != 0) {
                            FCLog.d("Download complete. downloadSize: "
                                    + downloadSize + " totalSize: " + totalSize
                                    + " targetPath: " + targetPath);
                            String updateUrl = LocalStorage.readString("fc_force_update", "UpdateUrl");
                            if (LocalStorage.readBoolean("fc_force_update", "HasUnfinishedUpdate") && updateUrl != null
                                    && updateUrl.equals(downloadTask.getDownloadUrl())) {
                                LocalStorage.writeBoolean("fc_force_update", "HasUnfinishedUpdate", false);
                            }
                        }
                        // stopSelf(startId) stops the service only if this is the newest start id.
                        // With ids 1 and 2 queued, finishing task 1 keeps the service alive and
                        // finishing task 2 stops it.
                        DownloadService.this.stopSelf(downloadTask.taskId);
                        DownloadService.this.doNextTask();
                    }
                    break;
                }
                case MESSAGE_ENCOUNTERED_ERROR:
                    errorMessage = "MESSAGE_ENCOUNTERED_ERROR.";
                    if ((msg.obj instanceof String)) {
                        errorMessage += " errorMsg: " + msg.obj;
                    }
                    FCLog.e("Download failed: " + errorMessage);
                    // The URL and path are stored so the next start intent can decide what happens
                    // next. If the URL is the same, the flag is cleared and the partial file is
                    // kept. If the URL differs, the file is deleted.
                    LocalStorage.writeBoolean("fc_force_update", "HasUnfinishedUpdate", true);
                    LocalStorage.writeString("fc_force_update", "UpdateUrl", downloadTask.getDownloadUrl());
                    LocalStorage.writeString("fc_force_update", "UpdatePath", downloadTask.getTargetPath());
                    DownloadService.this.stopSelf(downloadTask.taskId);
                    DownloadService.this.doNextTask();
                    break;
                case MESSAGE_DUPLICATED_TASK:
                    errorMessage = "MESSAGE_DUPLICATED_TASK.";
                    FCLog.i(errorMessage);
                    // A duplicate leaves storage untouched and just releases its start id before
                    // moving on.
                    DownloadService.this.stopSelf(downloadTask.taskId);
                    DownloadService.this.doNextTask();
            }
        }

        /**
         * Progress goes to the updater that started the download, which shows it on the update
         * dialog. Without one the update is only logged.
         */
        private void onProgressUpdated(long currentSize, long totalSize) {
            // The updater is read from a static holder on ApkUpdater, so progress reaches
            // whichever updater is currently registered there.
            ProviderHolder holder = ApkUpdater.downloadTask;
            if (holder != null) {
                holder.provider.updateProgress(currentSize, totalSize);
            } else {
                FCLog.e("No updater for the download progress!");
            }
        }
    }
}
