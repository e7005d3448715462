// Stand-in for the FileDownloader library's com.liulishuo.filedownloader.FileDownloader: makes
// download tasks.
package com.liulishuo.filedownloader;

public class FileDownloader {
    private static final FileDownloader impl = new FileDownloader();

    private FileDownloader() {
    }

    public static FileDownloader getImpl() {
        return impl;
    }

    /** The library's frame-drop avoidance throttles progress callbacks; here none are throttled. */
    public static void disableAvoidDropFrame() {
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(url);
    }
}
