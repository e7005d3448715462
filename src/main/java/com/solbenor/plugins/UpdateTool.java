/*
 * A singleton that runs an in-app APK update. Init stores the Activity and derives the paths that
 * every later step uses. For a server Version of type 2 it shows a dialog that cannot be
 * dismissed; the user either downloads the new build or exits the app. The download goes to the
 * cache directory through FileDownloader, and progress text is sent out through MsgTool. When the
 * download completes, the file's MD5 must match the server entry before PlatformTool installs it;
 * a mismatch or a download error sends SET_UPDATE_FINISH instead. The local version comes from a
 * file in the files directory, with the assets copy of version.json as a fallback.
 */
package com.solbenor.plugins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.solbenor.plugins.Msg.MsgTool;
import com.solbenor.tool.AssetHelper;
import com.solbenor.tool.Format;
import com.solbenor.tool.JsonTool;
import com.solbenor.tool.MD5;
import com.solbenor.unity_android_plugin.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Holds the Activity and three derived paths, all null until Init runs, so Init must be called
 * before any other method.
 */
public class UpdateTool {

    static final String TAG = "UpdateTool";
    private Activity activity;
    /**
     * initPath replaces this default with the resource base URL followed by "versions.json".
     */
    String checkNewUrl = "http://127.0.1.1:8080/";
    private String localFilePath;
    private String localVersionFilePath;
    private String localTempPath;


    /**
     * Creates the instance lazily, checking again inside the class lock so that two threads that
     * both pass the first null check do not both construct one.
     */
    public static UpdateTool instance() {
        if (mInstance == null) {
            synchronized (UpdateTool.class) {
                if (mInstance == null) {
                    mInstance = new UpdateTool();
                }
            }
        }
        return mInstance;
    }

    private static UpdateTool mInstance = null;

    private UpdateTool() {
    }

    ;

    /**
     * Rejects a null Activity at once, because the dialogs, resource lookups and paths all depend
     * on it.
     */
    public void Init(Activity _activity) {
        if (_activity == null) {
            throw new NullPointerException("activity is null");
        }
        activity = _activity;
        initPath();
    }

    /**
     * Only entries with type 2 lead to an APK prompt; any other type does nothing here.
     */
    private void ProcessUpdate(Version serverVersion, Version localVersion) {
        if (serverVersion.type == 2) {
            UpdateApk(serverVersion, localVersion);
        }
    }

    private void UpdateApk(Version serverVersion, Version localVersion) {
        // The APK location is the server entry's fileUrl resolved against the same resource base
        // URL that versions.json comes from.
        final String finalDownloadUrl = activity.getString(R.string.lmd_check_update_url) + serverVersion.fileUrl;
        // 新版本
        final Version lastVersion = serverVersion;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.lmd_update_apk_title);
        // The format arguments are, in order, the new version, the installed version and the
        // download size as readable text.
        builder.setMessage(String.format(activity.getString(R.string.lmd_update_apk_content), lastVersion.version, localVersion.version, Format.byteToStr(lastVersion.size)));
        builder.setPositiveButton(R.string.lmd_btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadFile(finalDownloadUrl, localTempPath + "temp.apk", lastVersion);
            }
        }).setNegativeButton(R.string.lmd_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling ends the activity and the process; together with
                // setCancelable(false), the app cannot go on with the old build.
                activity.finish();
                System.exit(0);
            }
        }).setCancelable(false);
        // The dialog is built here but shown on the UI thread, so this method may be reached from
        // a background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.create().show();
            }
        });

    }

    // 跳过更新
    private void skipUpdate() {
        MsgTool.SendMsg("SET_UPDATE_FINISH");
    }

    private void downloadFile(String url, final String tempSavePath, final Version newVersion) {
        Log.d(TAG, "downloadFile:" + url + "  " + newVersion);
        if (newVersion == null) {
            Log.e(TAG, "downloadFile versionData == null");
            return;
        }
        // A leftover temp.apk is removed so the download starts from an empty file. setPath with
        // false marks the path as a file, not a directory, and failed transfers are retried up to
        // three times.
        File file = new File(tempSavePath);
        if (file.exists()) {
            file.delete();
        }
        FileDownloader.disableAvoidDropFrame();
        FileDownloader.getImpl().create(url)
                .setPath(tempSavePath, false)
                .setAutoRetryTimes(3)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Float math avoids integer truncation: 512 of 2048 bytes gives
                        // 512*100.0/2048 = 25.0 percent.
                        MsgTool.SendMsg("UPDATE_LOADING_TXT", activity.getText(R.string.lmd_update_is_download) + Format.byteToStr(soFarBytes) + "/" + Format.byteToStr(totalBytes) + "   " + Format.floatToStr((soFarBytes * 100.0f / totalBytes)) + "%");

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // This status text stays on screen while the hash of the downloaded file
                        // is computed.
                        MsgTool.SendMsg("UPDATE_LOADING_TXT", activity.getString(R.string.lmd_is_unziping));

                        String fileMd5 = MD5.getFile(new File(tempSavePath));
                        // Only the server hash is lowercased, so the comparison matches only when
                        // MD5.getFile returns lowercase hex. On a mismatch the update flow ends
                        // and the temp file is left in place.
                        if (!newVersion.md5.toLowerCase().equals(fileMd5)) {
                            skipUpdate();
                            Log.e(TAG, "File md5 not Match down:" + fileMd5 + "  latest:" + newVersion.toString());
                        } else {
                            PlatformTool.getInstance().installApkAtPath(tempSavePath);
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.d(TAG, "downloadFile paused");

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // A failed download shows error text and then ends the update flow, so the
                        // app continues rather than waiting.
                        MsgTool.SendMsg("UPDATE_LOADING_TXT", activity.getString(R.string.lmd_download_error));
                        skipUpdate();
                        Log.d(TAG, "downloadFile error" + e.toString());
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        Log.d(TAG, "downloadFile warn");
                    }
                }).start();
    }

    public void CheckUpdate() {
    }

    /**
     * Null arguments do nothing. Otherwise it creates any missing parent folders, overwrites the
     * file with the string's bytes in the platform default charset, and logs any exception without
     * rethrowing it.
     */
    private void saveStrToFile(String path, String str) {
        if (path == null || str == null) {
            return;
        }
        File file = new File(path);
        try {
            File parentFolder = file.getParentFile();
            if (!parentFolder.exists()) {
                parentFolder.mkdirs();
            }
            if (file.exists() == false) {
                file.createNewFile();
            }
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(str.getBytes());
            }
        } catch (Exception e) {
            Log.e(TAG, "saveFile" + e.toString());
        }
    }

    private Version getApkVersion() {
        // Reads the version packaged inside the APK; returns null when the asset cannot be read.
        String localVersionStr = AssetHelper.readString(activity, "version.json");
        if (localVersionStr == null) {
            Log.d(TAG, "read apk str null");
            return null;
        }
        return JsonTool.toObj(localVersionStr, Version.class);
    }

    /**
     * If the saved file exists and parses, its Version is returned. Otherwise the packaged version
     * is used and written to the path, so later calls read it from the file. Any exception is
     * logged, and the result may then be null.
     */
    private Version getLocalVersion(String path) {
        Version localVersion = null;
        try {
            File localVersionFile = new File(path);
            if (localVersionFile.exists()) {
                String localversionStr;
                try (FileInputStream fis = new FileInputStream(localVersionFile)) {
                    // available() is taken as the whole file length for this local file, and a
                    // single read fills the buffer.
                    byte[] bytes = new byte[fis.available()];
                    fis.read(bytes);
                    localversionStr = new String(bytes);
                }
                localVersion = JsonTool.toObj(localversionStr, Version.class);
            }
            // 本地没有版本文件，读取apk version作为本地版本文件，写入到files文件夹
            if (localVersion == null) {
                localVersion = getApkVersion();
                saveStrToFile(path, JsonTool.toStr(localVersion));
            }
        } catch (Exception e) {
            Log.e(TAG, "getLocalVersion " + e.toString());
        }
        return localVersion;
    }

    /**
     * Sorts the caller's array in place by descending version code, with nulls last, and returns
     * the first element. For example, codes 3, 7, 5 become 7, 5, 3 and the entry with code 7 is
     * returned. A null or empty array gives null.
     */
    private Version getNewVersion(Version[] versions) {
        if (versions != null) {
            Arrays.sort(versions, new Comparator<Version>() {
                @Override
                public int compare(Version o1, Version o2) {
                    if (o1 == null && o2 != null) {
                        return 1;
                    }
                    if (o1 != null && o2 == null) {
                        return -1;
                    }
                    if (o1 != null && o2 != null) {
                        // Negating the difference turns ascending order into descending, so the
                        // highest code comes first.
                        return - (o1.getVersionCode() - o2.getVersionCode());
                    }
                    return 0;
                }
            });
            if (versions.length > 0) {
                return versions[0];
            }

        }
        return null;
    }

    private void initPath() {
        checkNewUrl = activity.getString(R.string.lmd_check_update_url) + "versions.json";
        // The files directory keeps the persisted localVersion.dat, while the cache directory
        // holds the temporary APK download.
        localFilePath = activity.getFilesDir() + File.separator;
        localVersionFilePath = localFilePath + "localVersion.dat";
        localTempPath = activity.getCacheDir() + File.separator;
    }
}
