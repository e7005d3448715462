package com.bellefen.fcsdk.sdk.internal;

/**
 * Runs after the file permission was denied: the page's file chooser gets no file.
 */
public final class PermissionRetryTask implements Runnable {
    public final FileChooserPermissionListener listener;

    public PermissionRetryTask(FileChooserPermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.activity.filePathCallback != null) {
            listener.activity.filePathCallback.onReceiveValue(null);
            listener.activity.filePathCallback = null;
        }
    }
}
