package com.bellefen.fcsdk.sdk.internal.core.extras.update;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.bellefen.fcsdk.sdk.common.FCLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The task of downloading a file to a target path.
 */
public class DownloadTask extends Thread {

    /**
     * Each read in the transfer loop moves at most this many bytes from the stream into the file.
     */
    private static final int DOWNLOAD_BUFFER_SIZE = 4096;

    /**
     * Static, so it is shared by every task: run() on any task sets it and stopTask() on any task
     * clears it.
     */
    public static boolean isAlive = false;

    /**
     * Copied into the data bundle of every message under "task_id", so one handler can tell
     * concurrent tasks apart.
     */
    int taskId;
    private final String downloadUrl;
    private final String targetPath;
    private final Handler handler;

    private Thread currentThread;

    public DownloadTask(int taskId, String downloadUrl, String targetPath,
                        Handler handler) {
        this.taskId = taskId;
        this.downloadUrl = downloadUrl;
        this.targetPath = targetPath;
        this.handler = handler;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }


    public String getTargetPath() {
        return targetPath;
    }


    /**
     * If downloading fails and the max retries count is not exceeded, retry
     * downloading. If the downloading is successful or max retries count is
     * exceeded, exit the loop.
     * <p>
     * If the file to be downloaded has already existed in the file system, no bytes should be
     * downloaded. Or the downloaded portion of file should be saved if the downloading breaks
     * in the middle.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void startDownload() {

        FCLog.i("Task starts.");
        FCLog.d("taskId: " + this.taskId + "\ndownloadUrl: " + this.downloadUrl + "\ntargetPath: " + this.targetPath);

        HttpURLConnection conn = null;
        RandomAccessFile raf = null;
        InputStream is = null;

        Message msg;

        // Download started.
        msg = Message.obtain(handler, DownloadService.MESSAGE_CONNECTING_STARTED, 0, 0, downloadUrl);
        // Every message to the handler uses the same scheme: the code in what, the sizes in
        // arg1/arg2 where relevant, and the task id in the data bundle.
        msg.getData().putInt("task_id", this.taskId);
        handler.sendMessage(msg);


        boolean isDownloaded = false;
        int retryCount = 0;
        // At most three attempts. Each failing attempt sends its own 1003 error message, so a
        // download that keeps failing reports up to three errors.
        while (!isDownloaded && retryCount < 3) {
            retryCount++;
            try {
                // The path must contain "/". Otherwise lastIndexOf returns -1, substring throws,
                // and the generic catch counts it as a failed attempt.
                int index = targetPath.lastIndexOf("/");
                String parentDir = targetPath.substring(0, index);
                String tFilename = targetPath.substring(index + 1);

                File targetFolder = new File(parentDir);
                if (!targetFolder.exists()) {
                    FCLog.d("Target file directory does not exist, make it.");
                    targetFolder.mkdirs();
                }
                File targetFile = new File(parentDir, tFilename);
                // Bytes written by an earlier attempt or run stay in the file, so its length below
                // becomes the resume offset. A new file starts at 0.
                if (!targetFile.exists()) {
                    FCLog.d("Target file does not exist, create it.");
                    targetFile.createNewFile();
                }

                /*
                 * Local downloaded file length. The local file represents the file that has been downloaded.
                 */
                long downloadedFileLen = targetFile.length();

                URL url = new URL(downloadUrl);
                // Set connection params.
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(30000);
                conn.setRequestMethod("GET");


                /*
                 * File length representing the whole file length.
                 */
                long fileTotalLen = -1;
                // getContentLengthLong exists only from API 24. Older versions parse the header,
                // and a missing or unparsable value leaves -1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileTotalLen = conn.getContentLengthLong();
                } else {
                    String lenStr = conn.getHeaderField("content-length");
                    try {
                        fileTotalLen = Long.parseLong(lenStr);
                    } catch (Exception e) {
                        // Do nothing.
                    }
                }

                // This first connection is used only to learn the total length. The transfer uses
                // a second connection that carries the range header.
                conn.disconnect();

                /*
                 * If the local file length equals to the whole file length, it means that the file
                 * has already been downloaded. This download task is unnecessary.
                 */
                if (downloadedFileLen > 0 && downloadedFileLen == fileTotalLen) {
                    FCLog.w("File has already been downloaded completely. This task is duplicated!");

                    // Download finished.
                    msg = Message.obtain(handler, DownloadService.MESSAGE_DUPLICATED_TASK, 0, 0, targetPath);
                    msg.getData().putInt("task_id", this.taskId);
                    handler.sendMessage(msg);

                    // Leaves the retry loop without setting isDownloaded. The finally block still
                    // runs and closes the first connection.
                    break;
                }

                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(30000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept-Language", "zh-CN");
                conn.setRequestProperty("Referer", url.toString());
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Connection", "Keep-Alive");
                // The start of the range equals the bytes already on disk, which matches the seek
                // below.
                conn.setRequestProperty("RANGE",
                        "bytes=" + downloadedFileLen + "-");

                // Sizes are sent in whole KiB: the part downloaded truncated, the total rounded up,
                // so the two are equal only once the last byte is in. For example, 4999 of 5000
                // bytes is 4 of 5.
                int downloadedFileSizeInK = (int) (downloadedFileLen / 1024);
                int fileTotalSizeInK = (int) ((fileTotalLen + 1023) / 1024);

                // Transfer started.
                msg = Message.obtain(handler, DownloadService.MESSAGE_DOWNLOAD_STARTED,
                        downloadedFileSizeInK, fileTotalSizeInK, targetPath);
                msg.getData().putInt("task_id", this.taskId);
                handler.sendMessage(msg);

                // In "rwd" mode, file content is written to storage synchronously, so the bytes
                // survive a broken transfer and set the next resume offset.
                raf = new RandomAccessFile(targetFile, "rwd");
                raf.seek(downloadedFileLen);

                is = conn.getInputStream();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The server sent the whole file instead of the range, so it replaces the bytes on disk.
                    downloadedFileLen = 0;
                    raf.setLength(0);
                    raf.seek(0);
                }
                byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
                int len;
                /*
                 * In order to make the UI display more smoothly, set the threshold value for UI updating.
                 */
                long threshold = System.currentTimeMillis();
                // The interrupt from stopTask() is checked before each read. Stopping therefore
                // ends the loop, and isDownloaded below then ends the retries as well.
                while (!isInterrupted() && (len = is.read(buffer)) != -1) {
                    raf.write(buffer, 0, len);
                    downloadedFileLen += len;
                    downloadedFileSizeInK = (int) (downloadedFileLen == fileTotalLen ? fileTotalSizeInK : downloadedFileLen / 1024);

                    long currentTime = System.currentTimeMillis();
                    // Progress is sent at most about once per second, plus whenever the KiB count
                    // equals the total. For example, a 2,048,000-byte file is 2000 KiB.
                    if (currentTime - threshold > 1000 || downloadedFileSizeInK == fileTotalSizeInK) {
                        threshold = currentTime;

                        // Progress update.
                        msg = Message.obtain(handler, DownloadService.MESSAGE_UPDATE_PROGRESS,
                                downloadedFileSizeInK, fileTotalSizeInK, targetFile.getAbsolutePath());
                        msg.getData().putInt("task_id", this.taskId);
                        handler.sendMessage(msg);
                    }
                }

                // Reached at the end of the stream or after an interrupt.
                isDownloaded = true;

            } catch (MalformedURLException e) {
                FCLog.e("Invalid URL!", e);

                // Download error.
                msg = Message.obtain(handler, DownloadService.MESSAGE_ENCOUNTERED_ERROR, 0, 0, "Invalid URL!");
                msg.getData().putInt("task_id", this.taskId);
                handler.sendMessage(msg);

            } catch (FileNotFoundException e) {
                FCLog.e("File not found!", e);

                msg = Message.obtain(handler, DownloadService.MESSAGE_ENCOUNTERED_ERROR, 0, 0, "File not found!");
                msg.getData().putInt("task_id", this.taskId);
                handler.sendMessage(msg);

            } catch (Exception e) {
                FCLog.e("Downloading failed!", e);

                msg = Message.obtain(handler, DownloadService.MESSAGE_ENCOUNTERED_ERROR, 0, 0, "Downloading failed!");
                msg.getData().putInt("task_id", this.taskId);
                handler.sendMessage(msg);

            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (raf != null) {
                        raf.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    FCLog.e("Closing io stream failed!");
                }
            }
        }
    }

    @Override
    public void run() {
        isAlive = true;
        // Remembers the running thread so stopTask() can interrupt it. Before run() starts,
        // stopTask() only clears the flag.
        this.currentThread = Thread.currentThread();
        startDownload();
    }

    /**
     * Requests a stop. The transfer loop notices it at its next read.
     */
    public void stopTask() {
        FCLog.d("stop task");
        isAlive = false;
        if (this.currentThread != null) {
            this.currentThread.interrupt();
        }
    }
}
