/*
 * Wraps MiitHelper to start its SDK, request device ids, and keep a local certificate file
 * current. Ids arrive asynchronously: getId only triggers the request, and the result reaches the
 * IdListener given to the constructor. For the certificate, isUpdatable compares the version
 * number embedded in file names. downloadCertFile fetches a newer file into MiitHelper's cert
 * directory and calls MiitHelper.onCertUpdated only after the optional MD5 check passes.
 */
package com.obtarel.lcx.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.obtarel.application.MiitHelper;
import com.obtarel.http.okhttp.callback.FileCallBack;
import com.obtarel.http.okhttp.exception.HttpError;
import com.obtarel.lcx.sdk.common.LCXLog;

import java.io.File;
import java.io.IOException;

public class OAIDHelper {

    private final MiitHelper miitHelper;

    public interface IdListener {
        void onIdAvailable(String ids);
    }

    public static void init(Context context) {
        MiitHelper.initSdk(context);
    }

    public OAIDHelper(final IdListener listener) {
        // Each OnIdsValid callback is forwarded unchanged to the listener, on whatever thread
        // MiitHelper uses.
        this.miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
            @Override
            public void OnIdsValid(String ids) {
                listener.onIdAvailable(ids);
            }
        });
    }

    public void getId(Context context) {
        if (miitHelper != null) {
            miitHelper.getDeviceIds(context);
        }
    }

    public static boolean sdkAvailable() {
        return MiitHelper.sdkAvailable();
    }

    public static File getCertLocalFile(Context context) {
        String fileName = MiitHelper.getCertFileName(context);
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        // Directory and name are joined with no separator, so getCertLocalPath must end with one;
        // the same holds in downloadCertFile.
        String filePath = MiitHelper.getCertLocalPath(context) + fileName;
        File file = new File(filePath);
        if (file.exists()) {
            return file;
        }
        return null;
    }

    public static void downloadCertFile(final Context context, String fileUrl, final String fileName, final String md5) {
        String dirPath = MiitHelper.getCertLocalPath(context);
        if (dirPath.isEmpty()) {
            return;
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // mkdir creates only the last directory level and its result is ignored.
            dir.mkdir();
        }
        final String fileDestPath = dirPath + fileName;
        LCXLog.d("fileDestPath: " + fileDestPath);
        File file = new File(fileDestPath);
        // Rejects names that resolve outside the cert directory; with dir "/data/certs", the name
        // "../x.pem" becomes "/data/x.pem" and is refused.
        if (!isInsideDir(dir, file)) {
            LCXLog.e("invalid cert file name: " + fileName);
            return;
        }
        if (file.exists()) {
            file.delete();
        }
        HttpHelper.obtain().download(fileUrl, fileDestPath, new FileCallBack() {

            @Override
            public void onStart(long maxLength) {
                LCXLog.d("maxLength: " + maxLength);
            }

            @Override
            public void onProgress(int progress) {
                LCXLog.d("progress: " + progress);
            }

            @Override
            public void onSuccess(File file) {
                LCXLog.d("file -> size: " + file.length());
                LCXLog.d("file -> path: " + file.getAbsolutePath());
                // An empty md5 skips verification and still reports the update. On a mismatch only
                // a log line is written, and the downloaded file stays on disk.
                if (!TextUtils.isEmpty(md5)) {
                    String checkSum = MD5.fileCheckSum(fileDestPath);
                    if (md5.equalsIgnoreCase(checkSum)) {
                        LCXLog.d("file check sum succeed");
                        MiitHelper.onCertUpdated();
                    } else {
                        LCXLog.d("file check sum failed");
                    }
                } else {
                    LCXLog.d("md5 is empty");
                    MiitHelper.onCertUpdated();
                }
            }

            @Override
            public void onFailure(HttpError e) {
                LCXLog.e("file download failed: " + e);
            }
        });
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator stops a sibling such as "/data/certs2/x" from passing as
            // inside "/data/certs".
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Parses the digits between the last '_' and the next '.'; "cert_12.pem" gives 12. It returns
     * -1 when there is no underscore past index 0, no dot after it, or the text is not an integer.
     */
    private static int getCertVersion(String fileName) {
        int begin = fileName.lastIndexOf("_");
        if (begin <= 0) {
            return -1;
        }
        int end = fileName.indexOf(".", begin);
        if (end <= 0) {
            return -1;
        }
        try {
            String str = fileName.substring(begin + 1, end);
            return Integer.parseInt(str);
        } catch (Exception e) {
            LCXLog.e("Parsing version from fileName failed: " + e.getMessage());
            return -1;
        }
    }

    /**
     * A file is newer only when its version is strictly greater, e.g. "cert_5.pem" over local
     * "cert_3.pem". With neither a local file nor an asset, any name counts as newer. Two
     * unparsable names give -1 against -1, which is false.
     */
    public static boolean isUpdatable(Context context, String fileName) {
        String localFileName = MiitHelper.getCertFileName(context);
        if (TextUtils.isEmpty(localFileName)) {
            String localAssetName = MiitHelper.getCertAssetName(context);
            if (TextUtils.isEmpty(localAssetName)) {
                return true;
            }
            return getCertVersion(fileName) > getCertVersion(localAssetName);
        }
        return getCertVersion(fileName) > getCertVersion(localFileName);
    }
}
