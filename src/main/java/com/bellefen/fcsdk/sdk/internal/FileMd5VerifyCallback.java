/*
 * Receives a file download, logs its size and progress, and calls MiitHelper.onCertUpdated when
 * the file is accepted. A file is accepted when no expected MD5 was given or when its checksum
 * matches the expected one. A mismatch or a failed download is only logged.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.text.TextUtils;

import com.bellefen.application.MiitHelper;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.utils.MD5;
import com.bellefen.http.okhttp.callback.FileCallBack;
import com.bellefen.http.okhttp.exception.HttpError;

import java.io.File;

public final class FileMd5VerifyCallback extends FileCallBack {

    public final String expectedMd5;

    public final String filePath;

    public FileMd5VerifyCallback(String expectedMd5, String filePath) {
        this.expectedMd5 = expectedMd5;
        this.filePath = filePath;
    }

    @Override
    public void onStart(long maxLength) {
        FCLog.d("maxLength: " + maxLength);
    }

    @Override
    public void onProgress(int progress) {
        FCLog.d("progress: " + progress);
    }

    @Override
    public void onSuccess(File file) {
        FCLog.d("file -> size: " + file.length());
        FCLog.d("file -> path: " + file.getAbsolutePath());

        if (TextUtils.isEmpty(expectedMd5)) {
            FCLog.d("md5 is empty");
            MiitHelper.onCertUpdated();
            return;
        }

        // The checksum is read from filePath rather than from the File passed in, so both must
        // name the same file. The comparison ignores case, so upper- and lower-case hex digests
        // match.
        String md5 = MD5.fileCheckSum(filePath);
        if (expectedMd5.equalsIgnoreCase(md5)) {
            FCLog.d("file check sum succeed");
            MiitHelper.onCertUpdated();
        } else {
            FCLog.d("file check sum failed");
        }
    }

    @Override
    public void onFailure(HttpError error) {
        FCLog.e("file download failed: " + error);
    }

}
