package com.bellefen.http.okhttp.callback;

import com.bellefen.http.okhttp.IHttpCallBack;

import java.io.File;

/**
 * Download callback: the reply's length, the percentage written so far, then the written file.
 */
public abstract class FileCallBack implements IHttpCallBack {

    /**
     * maxLength is the reply's Content-Length, or -1 when the server does not send one.
     */
    public abstract void onStart(long maxLength);

    public abstract void onProgress(int progress);

    public abstract void onSuccess(File file);

    @Override
    public void onSuccess(String filePath) {
        onSuccess(new File(filePath));
    }
}
