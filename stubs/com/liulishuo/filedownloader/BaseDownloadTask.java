// Stand-in for the FileDownloader library's com.liulishuo.filedownloader.BaseDownloadTask: one
// download of a URL to a file on a background thread, retried on failure, with its callbacks
// posted to the main thread.
package com.liulishuo.filedownloader;

import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class BaseDownloadTask {
    private final String url;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String path;
    private int retries;
    private FileDownloadListener listener;

    BaseDownloadTask(String url) {
        this.url = url;
    }

    /** pathAsDirectory false: path is the file to write. */
    public BaseDownloadTask setPath(String path, boolean pathAsDirectory) {
        // pathAsDirectory is ignored, so true still writes to path itself, where the library would
        // put the file inside that folder.
        this.path = path;
        return this;
    }

    public BaseDownloadTask setAutoRetryTimes(int times) {
        retries = times;
        return this;
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public int start() {
        main.post(() -> listener.pending(this, 0, 0));
        new Thread(() -> {
            for (int attempt = 0; ; attempt++) {
                try {
                    download();
                    main.post(() -> listener.completed(this));
                    return;
                } catch (IOException e) {
                    if (attempt >= retries) {
                        main.post(() -> listener.error(this, e));
                        return;
                    }
                }
            }
        }, "FileDownloader").start();
        // The id is the URL's hash, while the library derives it from both URL and path.
        return url.hashCode();
    }

    private void download() throws IOException {
        URLConnection connection = new URL(url).openConnection();
        int total = connection.getContentLength();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[64 * 1024];
            int soFar = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                soFar += n;
                final int done = soFar;
                main.post(() -> listener.progress(this, done, total));
            }
        }
    }
}
