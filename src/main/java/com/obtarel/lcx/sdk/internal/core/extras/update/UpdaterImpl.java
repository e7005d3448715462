/*
 * Runs an app self-update, from asking the player to installing the new package. The constructor
 * checks the update URL and file path saved in LocalDataStore against the new download URL.
 * showDefault shows an UpdaterDialog whose positive button calls startUpdate, and startUpdate
 * calls download with a listener that drives the dialog's progress views and calls install when
 * the current size equals the total. download waits for a network callback, reads the remote size
 * on a background thread, then either reuses a complete local file whose MD5 matches or starts
 * DownloadService. The progress listener is held in a static field and exposed through a static
 * getter, so the newest call to download replaces it for every instance.
 */
package com.obtarel.lcx.sdk.internal.core.extras.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXFileProvider;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.MD5;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;
import com.obtarel.lcx.sdk.internal.repository.plugin.store.StoreType;

import java.io.File;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;

/**
 * Behaviour depends on two inputs: the urlType given at construction and the store type reported
 * by CommonCapabilities when install runs.
 */
public class UpdaterImpl {
    /**
     * Types 0 and 2 never download a file: download reports 1 of 1 at once and checkMD5 returns
     * true. Any other value, 1 included, takes the download-and-install path.
     */
    private static final int URL_TYPE_REDIRECT_TO_STORE = 0;
    private static final int URL_TYPE_DIRECTLY_DOWNLOAD = 1;
    private static final int URL_TYPE_WEB_LINK = 2;

    /**
     * The package name is appended to this prefix, and the result is the last fallback in every
     * store redirect chain.
     */
    private static final String MARKET_PREFIX = "market://details?id=";
    /**
     * Both OneStore prefixes are used to cut a product id out of downloadUrl and to rebuild the
     * app and web links from that id.
     */
    private static final String ONE_STORE_APP_PREFIX = "onestore://common/product/";
    private static final String ONE_STORE_WEB_PREFIX = "https://onesto.re/";

    private static final String SAMSUNG_APP_PREFIX = "samsungapps://ProductDetail/";
    private static final String SAMSUNG_WEB_PREFIX = "http://www.samsungapps.com/appquery/appDetail.as?appId=";
    /**
     * Connect timeout in milliseconds (30 seconds). Only the connect phase is limited, not reads.
     */
    public static final int CONNECTION_TIMEOUT = 30_000;
    /**
     * Static, so DownloadService or other code can reach the listener through
     * getProcessUpdateListener; each download call overwrites it.
     */
    private static ProgressUpdateListener progressUpdateListener;
    private final Activity mActivity;
    private final String downloadUrl;
    private final String targetPath;
    private final String fileMD5;
    private final String description;
    private final boolean canSkip;
    private final int urlType;
    private final LCXResources resources;
    /**
     * Kept so that a repeated download can disable the earlier registration before creating a new
     * one.
     */
    private NetworkStateListener networkStateListener;

    /**
     * The target path comes only from the package name, so every instance for the same app points
     * at the same APK file.
     */
    public UpdaterImpl(Activity activity, String downloadUrl, int type, String md5, String description, boolean canSkip) {
        this.mActivity = activity;
        this.resources = LCXResources.getInstance(mActivity);

        this.downloadUrl = downloadUrl;
        this.urlType = type;
        this.fileMD5 = md5;
        this.description = description;
        this.canSkip = canSkip;

        targetPath = getDefaultTargetPath(activity);

        String updateUrl = LocalDataStore.getInstance().getUpdateUrl();
        if (updateUrl != null) {
            // For the same URL only the unfinished flag is cleared; the file and saved records
            // stay, so download can compare the existing file's size with the remote size.
            if (updateUrl.equals(getDownloadUrl())) {
                LocalDataStore.getInstance().setHasUnfinishedUpdate(false);
            } else {
                String updatePath = LocalDataStore.getInstance().getUpdatePath();
                // If no path was saved, nothing is deleted and the old URL record stays as it is.
                if (updatePath != null) {
                    // A previous update for a different URL is stale: drop its file and records.
                    LocalDataStore.getInstance().setHasUnfinishedUpdate(false);
                    try {
                        new File(updatePath).delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LocalDataStore.getInstance().saveUpdateUrl(null);
                    LocalDataStore.getInstance().saveUpdatePath(null);
                }
            }
        }
    }

    public static ProgressUpdateListener getProcessUpdateListener() {
        return progressUpdateListener;
    }

    public void download(ProgressUpdateListener listener) {
        LCXLog.d("Start downloading.");
        progressUpdateListener = listener;

        // Reporting current == total (1 == 1) sends the listener straight to its completion
        // branch, which in startUpdate calls install and so the redirect.
        if (urlType == URL_TYPE_REDIRECT_TO_STORE || urlType == URL_TYPE_WEB_LINK) {
            listener.onProcessUpdated(1, 1);
            return;
        }

        // Without this, an earlier listener could still fire and start a second size check and a
        // second service launch.
        if (networkStateListener != null) {
            networkStateListener.disable();
            networkStateListener = null;
        }
        // All the work runs from onAvailable, so nothing happens until the listener reports a
        // network.
        networkStateListener = new NetworkStateListener(mActivity) {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);

                if (TextUtils.isEmpty(downloadUrl)) {
                    LCXLog.e("Download url is empty.");
                    return;
                }

                getRemoteFileSizeAsync(downloadUrl, new OnGetFileSize() {
                    @Override
                    public void onGetFileSize(long remoteFileSize) {
                        // A value of 0 comes from a failed connection in getRemoteFileSizeAsync,
                        // and -1 from a missing or unknown length. Both are reported as an error.
                        if (remoteFileSize <= 0) {
                            LCXLog.d("Remote file size is 0, there may be network problems.");
                            progressUpdateListener.onError(LCXErrorImpl.systemError("Remote file size is 0."));
                            return;
                        }

                        File targetFile = new File(targetPath);
                        boolean fileExisted = fileExists(targetFile);
                        // Example with a remote size of 5,000,000 bytes: a 6,000,000-byte local
                        // file is deleted and fetched again; a 3,000,000-byte file is kept and the
                        // service is started; an exact match is verified by MD5.
                        if (fileExisted) {
                            long localFileSize = targetFile.length();
                            if (localFileSize > remoteFileSize) {
                                LCXLog.d("Local file size is greater than remote file size.");
                                targetFile.delete();
                            } else if (localFileSize == remoteFileSize) {
                                LCXLog.d("Local file size is equal to remote file size.");
                                // check MD5
                                if (checkMD5()) {
                                    LCXLog.d("local file is valid, skip downloading and install it.");
                                    // Sizes are passed in KB (5,000,000 / 1024 = 4882 each). Equal
                                    // byte sizes give equal quotients, so the listener's current
                                    // == total test passes and install follows.
                                    progressUpdateListener.onProcessUpdated(localFileSize / 1024, remoteFileSize / 1024);
                                    return;
                                } else {
                                    LCXLog.e("Local file is invalid, delete it and download again.");
                                    targetFile.delete();
                                }
                            } else {
                                LCXLog.d("Local file size is less than remote file size.");
                            }
                        }

                        LCXLog.d("Start download service.");
                        // The URL and path go to the service as intent extras. From here on,
                        // progress reporting belongs to the service and not to this method.
                        Intent intent = new Intent(mActivity, DownloadService.class);
                        intent.putExtra("download_url", downloadUrl);
                        intent.putExtra("target_path", targetPath);
                        mActivity.startService(intent);
                    }
                });
            }
        };
        networkStateListener.enable();
    }

    /**
     * The comparison ignores case, so an upper-case and a lower-case hex digest of the same file
     * still match.
     */
    public boolean checkMD5() {
        if (urlType == URL_TYPE_REDIRECT_TO_STORE || urlType == URL_TYPE_WEB_LINK) {
            return true;
        }

        String localFileMD5 = MD5.fileCheckSum(targetPath);
        boolean matched = fileMD5.equalsIgnoreCase(localFileMD5);
        LCXLog.i("File MD5 check: " + matched);

        return matched;
    }

    private String getMarketUrl(Activity activity) {
        return MARKET_PREFIX + activity.getPackageName();
    }

    private String getOneStoreProductId() {
        if (TextUtils.isEmpty(downloadUrl)) {
            return null;
        }
        if (downloadUrl.startsWith(ONE_STORE_APP_PREFIX) && downloadUrl.length() > ONE_STORE_APP_PREFIX.length()) {
            return downloadUrl.substring(ONE_STORE_APP_PREFIX.length());
        } else if (downloadUrl.startsWith(ONE_STORE_WEB_PREFIX) && downloadUrl.length() > ONE_STORE_WEB_PREFIX.length()) {
            return downloadUrl.substring(ONE_STORE_WEB_PREFIX.length());
        }
        return null;
    }

    /**
     * Fallback order with an id: OneStore app link, OneStore web link, the raw download URL, then
     * the market URL. Without an id only the download URL and then the market URL are tried.
     */
    private void handleOneStore(Activity activity) {
        if (urlType == URL_TYPE_REDIRECT_TO_STORE || urlType == URL_TYPE_WEB_LINK) {
            String productId = getOneStoreProductId();
            if (TextUtils.isEmpty(productId)) {
                redirectToBrowser(activity, downloadUrl, getMarketUrl(activity));
            } else {
                redirectToBrowser(activity, ONE_STORE_APP_PREFIX + productId, ONE_STORE_WEB_PREFIX + productId,
                        downloadUrl, getMarketUrl(activity));
            }
        } else {
            installDirectly(activity);
        }
    }

    /**
     * Store redirects try the Samsung app link first; web links try the given download URL first.
     * Both end with the market URL.
     */
    private void handleSamsungStore(Activity activity) {
        if (urlType == URL_TYPE_REDIRECT_TO_STORE) {
            redirectToBrowser(activity, SAMSUNG_APP_PREFIX + activity.getPackageName(),
                    SAMSUNG_WEB_PREFIX + activity.getPackageName(), downloadUrl, getMarketUrl(activity));
        } else if (urlType == URL_TYPE_WEB_LINK) {
            redirectToBrowser(activity, downloadUrl, SAMSUNG_APP_PREFIX + activity.getPackageName(),
                    SAMSUNG_WEB_PREFIX + activity.getPackageName(), getMarketUrl(activity));
        } else {
            installDirectly(activity);
        }
    }

    /**
     * The store type is checked before the URL type, so on OneStore or Samsung builds the generic
     * market and browser branches below never run.
     */
    public void install(Activity activity) {
        LCXLog.d("Start install.");

        String storeType = CommonCapabilities.getInstance().getStoreType();
        if (StoreType.ONESTORE.getTypeName().equalsIgnoreCase(storeType)) {
            handleOneStore(activity);
            return;
        }
        if (StoreType.SAMSUNG.getTypeName().equalsIgnoreCase(storeType)) {
            handleSamsungStore(activity);
            return;
        }

        if (urlType == URL_TYPE_REDIRECT_TO_STORE) {
            redirectToStore(activity);
        } else if (urlType == URL_TYPE_WEB_LINK) {
            redirectToBrowser(activity, downloadUrl);
        } else {
            installDirectly(activity);
        }
    }

    /**
     * On Android O and later the installer is launched first. When installs from this app are not
     * yet allowed, the unknown-sources settings screen for this package is launched after it.
     */
    private void installDirectly(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean permissionGranted = activity.getPackageManager().canRequestPackageInstalls();
            installApk(activity);
            if (!permissionGranted) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } else {
            installApk(activity);
        }
    }

    private void installApk(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(targetPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = LCXFileProvider.getUriForFile(activity, file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        activity.startActivity(intent);
    }

    public void showDefault(OnDismissListener onDismissListener) {
        // A skippable update whose download is already running skips the dialog; startUpdate then
        // only restarts the download flow.
        if (canSkip && DownloadTask.isAlive) {
            startUpdate();
            return;
        }

        final DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startUpdate();
            }
        };

        DialogInterface.OnClickListener negativeButtonListener = null;
        DialogInterface.OnDismissListener dialogDismissListener = null;
        // A mandatory update gets neither a negative button nor a dismiss listener, so
        // onDismissListener is never called for it.
        if (canSkip) {
            negativeButtonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };

            dialogDismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss();
                    }
                }
            };
        }

        final DialogInterface.OnClickListener finalNegativeButtonListener = negativeButtonListener;
        final DialogInterface.OnDismissListener finalDialogDismissListener = dialogDismissListener;
        // The dialog is built on the UI thread because showDefault may be called from any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View.OnClickListener installButtonListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The install button checks the file again, so a damaged or partial file
                        // shows a toast instead of reaching the installer.
                        if (checkMD5()) {
                            install(mActivity);
                        } else {
                            Toast.makeText(mActivity,
                                    resources.getString("lcx_update_install_error_file_check_failed"), Toast.LENGTH_LONG).show();
                        }
                    }
                };
                UpdaterDialog.getInstance(mActivity)
                        .showDialog(null, description, false, null, positiveButtonListener, null,
                                finalNegativeButtonListener, installButtonListener, finalDialogDismissListener);
            }
        });
    }

    /**
     * Tries the market link first and falls back to the download URL when no app can handle it.
     */
    private void redirectToStore(Activity activity) {
        boolean result = startIntent(activity, getMarketUrl(activity));
        if (!result) {
            startIntent(activity, downloadUrl);
        }
    }

    /**
     * URLs are tried in order and the first one some activity can handle wins. If none resolves,
     * nothing is shown and nothing is reported.
     */
    private void redirectToBrowser(Activity activity, String... urls) {
        if (urls == null || urls.length <= 0) {
            return;
        }
        for (String url : urls) {
            boolean result = startIntent(activity, url);
            if (result) {
                break;
            }
        }
    }

    /**
     * Returns false for an empty URL, when resolveActivity finds no handler, or when the launch
     * throws. The error is logged rather than passed on.
     */
    private boolean startIntent(Activity activity, String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.setData(Uri.parse(url));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                    result = true;
                }
            } catch (Exception e) {
                LCXLog.e("Failed to start intent [uri: '" + url + "']: " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * A directory at the target path counts as no file, so size checks never run on it.
     */
    private boolean fileExists(File file) {
        return file.exists() && file.isFile();
    }

    private interface OnGetFileSize {
        void onGetFileSize(long remoteFileSize);
    }

    /**
     * The callback runs on this new background thread, so the file checks and startService in
     * download also run off the main thread. A GET is opened but only the headers are read.
     */
    private void getRemoteFileSizeAsync(String fileUrl, OnGetFileSize onGetFileSize) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    LCXLog.d("Get file size from URL: " + fileUrl);
                    URL url = new URL(fileUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(CONNECTION_TIMEOUT);
                    connection.setRequestMethod("GET");

                    long contentLength;
                    // From Android N the long variant is used, which holds lengths over 2 GB.
                    // Older versions parse the header; a missing header makes parseLong throw,
                    // which gives -1.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        contentLength = connection.getContentLengthLong();
                    } else {
                        String dataLength = connection.getHeaderField("content-length");
                        try {
                            contentLength = Long.parseLong(dataLength);
                        } catch (Exception ex) {
                            contentLength = -1;
                        }
                    }
                    onGetFileSize.onGetFileSize(contentLength);
                } catch (Exception ex) {
                    LCXLog.e("Get remote file size failed: " + ex.getMessage());
                    // Any connection failure reports 0, which download treats as an error.
                    onGetFileSize.onGetFileSize(0);
                } finally {
                    if (connection != null) {
                        try {
                            connection.disconnect();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Gives <app root>/download/<hex MD5 of package name>.apk, so the file name is fixed for each
     * package.
     */
    private static String getDefaultTargetPath(Context context) {
        final String rootDir = AppUtil.getAppRootDir(context);
        String appName = MD5.encode2Hex(context.getPackageName());
        return rootDir + "/download/" + appName + ".apk";
    }

    /**
     * A skippable update closes the dialog and downloads in the background. A mandatory one keeps
     * the dialog open, hides its buttons and shows the progress bar.
     */
    private void startUpdate() {
        UpdaterDialog updaterDialog = UpdaterDialog.getInstance();
        if (updaterDialog != null) {
            if (canSkip) {
                updaterDialog.dismiss();
            } else {
                updaterDialog.showDialogButtons(false);
                updaterDialog.showProgressBar(true);
            }
        }

        download(new UpdaterImpl.ProgressUpdateListener() {
            @Override
            public void onProcessUpdated(long currentSize, long totalSize) {
                // Progress may arrive from background threads, such as the size-check thread on
                // the reuse path, so all view updates are posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // update progress bar
                        UpdaterDialog dialog = UpdaterDialog.getInstance();
                        if (dialog != null) {
                            if (dialog.getProgressBar() != null) {
                                // Values are in KB and cast to int for the progress bar.
                                dialog.getProgressBar().setMax((int) totalSize);
                                dialog.getProgressBar().setProgress((int) currentSize);
                            }

                            if (dialog.getPercentView() != null) {
                                // Example: 2500 of 10000 KB gives (int)(25.0) = 25, shown as
                                // "25%".
                                int progress = (int) (currentSize * 100.0 / totalSize);
                                String text = progress + "%";
                                dialog.getPercentView().setText(text);
                            }
                            if (dialog.getSizeView() != null) {
                                String currentSizeString = getSizeText(currentSize);
                                String totalSizeString = getSizeText(totalSize);
                                String sizeText = String.format("%s / %s", currentSizeString, totalSizeString);
                                dialog.getSizeView().setText(sizeText);
                            }
                        }

                        // Completion is detected only by exact equality. The dialog then switches
                        // to its install button and, if the MD5 check passes, installs at once.
                        if (currentSize == totalSize) {
                            if (dialog != null) {
                                dialog.showProgressBar(false);
                                dialog.showInstallButton(true);
                            }
                            if (checkMD5()) {
                                install(mActivity);
                            } else {
                                Toast.makeText(mActivity,
                                        resources.getString("lcx_update_install_error_file_check_failed"), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(LCXError error) {
                LCXLog.e("Download failed: " + error.toString());
                // The dialog offers its buttons again, so the player can retry.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        UpdaterDialog dialog = UpdaterDialog.getInstance();
                        if (dialog != null) {
                            dialog.showProgressBar(false);
                            dialog.showDialogButtons(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Input is in KB. Example: 512 gives "512K"; 1536 gives "1.5M"; 2047 gives 1.999…, which
     * rounds down to "1.9M". The separator follows the default locale.
     */
    private String getSizeText(long size) {
        String text;
        if (size < 1024) {
            text = size + "K";
        } else {
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(1);
            nf.setRoundingMode(RoundingMode.DOWN);
            text = nf.format(size / 1024.0) + "M";
        }
        return text;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getUrlType() {
        return urlType;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public String getFileMD5() {
        return fileMD5;
    }

    public String getDescription() {
        return description;
    }

    public boolean isCanSkip() {
        return canSkip;
    }

    public interface ProgressUpdateListener {
        void onProcessUpdated(long currentSize, long totalSize);

        void onError(LCXError error);
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
