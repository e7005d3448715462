/*
 * Drives an in-app update prompt: showDialog fills the shared UpdateDialog, and its confirm button
 * either sends the user to an app store through openStore or starts an APK download through an
 * ApkDownloadCallback. Progress comes back through updateProgress, which redraws the dialog on the
 * main thread and swaps in the install view once progress equals total. Both install paths compare
 * the file's MD5 with expectedMd5 before launching the system installer. The constructor first
 * reconciles the persisted "fc_force_update" record of an earlier update, and the static helpers
 * open URIs in fallback order and fetch a remote file size on a background thread.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCFileProvider;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.UpdateInterface;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.MD5;

import java.io.File;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;

public final class ApkUpdater {
    
    public final Activity activity;
    
    public final FCResources resources;
    
    /**
     * Chooses the confirm action: 0 and 2 open a store through openStore, where they also pick the
     * order in which links are tried, and any other value downloads the APK.
     */
    public final int installMode;
    
    /**
     * Store or download link, used by openStore as a primary or fallback target and compared by
     * the constructor with the persisted UpdateUrl.
     */
    public final String storeUrl;
    
    /**
     * Hex MD5 that the downloaded file must match, compared case-insensitively, before
     * startInstall runs.
     */
    public final String expectedMd5;
    
    public final String dialogMessage;
    
    /**
     * When true, the dialog's cancel button dismisses it and dismissal calls the ProceedCallback,
     * startDownload closes the dialog instead of showing progress, and a finished download
     * installs without waiting for the install button; it also rules out the first openStore
     * branch.
     */
    public final boolean forced;
    
    /**
     * Built only from the app root and the package name, so startInstall and installApk read the
     * same path for a given app.
     */
    public final String apkPath;
    
    /**
     * Current download registration; startDownload unregisters the previous one before registering
     * a new one.
     */
    public ApkDownloadCallback downloader;
    
    /**
     * Static, so the latest updater stays reachable through the class; it is replaced on every
     * startDownload.
     */
    public static ProviderHolder downloadTask;
    public ApkUpdater(
            Activity activity, String storeUrl, int installMode, String expectedMd5,
            String dialogMessage, boolean forced) {
        this.activity = activity;
        this.resources = FCResources.getInstance(activity);
        this.storeUrl = storeUrl;
        this.installMode = installMode;
        this.expectedMd5 = expectedMd5;
        this.dialogMessage = dialogMessage;
        this.forced = forced;
        this.apkPath = AppUtil.getAppRootDir(activity) +
                "/download/" + MD5.encode2Hex(activity.getPackageName()) + ".apk";
        
        // Reconciles the update recorded by an earlier run: no stored URL means nothing to do, and
        // the same URL keeps that download and only clears the unfinished flag.
        String prevUrl = LocalStorage.readString("fc_force_update", "UpdateUrl");
        if (prevUrl == null) {
            return;
        }
        if (prevUrl.equals(storeUrl)) {
            LocalStorage.writeBoolean("fc_force_update", "HasUnfinishedUpdate", false);
            return;
        }
        
        // A different URL makes the old file stale, so it is deleted and both keys are cleared; if
        // no path was stored, the record and the flag are left unchanged.
        String prevPath = LocalStorage.readString("fc_force_update", "UpdatePath");
        if (prevPath == null) {
            return;
        }
        LocalStorage.writeBoolean("fc_force_update", "HasUnfinishedUpdate", false);
        try {
            new File(prevPath).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocalStorage.writeString("fc_force_update", "UpdateUrl", null);
        LocalStorage.writeString("fc_force_update", "UpdatePath", null);
    }
    
    /**
     * A null callback is ignored, and the dialog argument is not read.
     */
    public static void proceed(ProceedCallback proceedCallback, DialogInterface dialogInterface) {
        if (proceedCallback == null) {
            return;
        }
        proceedCallback.listener.proceed();
    }
    
    /**
     * showDialog touches views, which Android allows only on the UI thread, so callers on other
     * threads go through this method.
     */
    public final void showDialogOnUiThread(final ProceedCallback callback) {
        this.activity.runOnUiThread(() -> showDialog(callback));
    }
    
    public final void startDownload() {
        // Forced updates close the dialog, which runs any dismiss listener that showDialog
        // installed; optional updates keep it open and switch it to the progress layout.
        UpdateDialog dialog = UpdateDialog.instance;
        if (dialog != null) {
            if (forced) {
                dialog.dismiss();
            } else {
                // Swap the confirm buttons for the progress view
                if (dialog.buttonParent != null) {
                    dialog.contentView.setVisibility(View.GONE);
                    dialog.buttonParent.setVisibility(View.GONE);
                }
                View progressLayout = dialog.progressBarParent;
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        
        downloadTask = new ProviderHolder(this);
        FCLog.d("Start downloading.");
        
        // Unregisters an earlier downloader so repeated confirm clicks do not leave a previous one
        // registered from this instance.
        if (this.downloader != null) {
            this.downloader.unregister();
            this.downloader = null;
        }
        this.downloader = new ApkDownloadCallback(this, this.activity);
        this.downloader.register();
    }
    
    // Swaps the progress view back for the confirm buttons, as they were before startDownload.
    public final void showDialogButtons() {
        UpdateDialog dialog = UpdateDialog.instance;
        // Nothing is restored when the layout has no button container; contentView is dereferenced
        // without a check whenever buttonParent exists.
        if (dialog != null && dialog.buttonParent != null) {
            dialog.contentView.setVisibility(View.VISIBLE);
            dialog.buttonParent.setVisibility(View.VISIBLE);
            if (dialog.progressBarParent != null) {
                dialog.progressBarParent.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Reuses the shared UpdateDialog.instance, creating it only on first use, and rebinds its
     * listeners on every call. Optional updates pass a null cancel listener and a null dismiss
     * listener; only forced updates get a cancel action and call proceed when the dialog closes.
     */
    public final void showDialog(ProceedCallback callback) {
        DialogInterface.OnClickListener confirmListener = this::onConfirmClick;
        DialogInterface.OnClickListener cancelListener = null;
        DialogInterface.OnDismissListener dismissListener = null;
        View.OnClickListener installListener = this::installApk;
        if (UpdateDialog.instance == null) {
            UpdateDialog.instance = new UpdateDialog(this.activity);
        }
        if (this.forced) {
            cancelListener = (dialog, which) -> dialog.dismiss();
            dismissListener = dialog -> proceed(callback, dialog);
        }
        // The back key and outside touches cannot close it, so it closes only through its buttons
        // or a dismiss() call.
        UpdateDialog.instance.setCancelable(false);
        UpdateDialog.instance.contentView.setText(this.dialogMessage);
        UpdateDialog.instance.setButtonListener(DialogInterface.BUTTON_POSITIVE, confirmListener);
        UpdateDialog.instance.setButtonListener(DialogInterface.BUTTON_NEGATIVE, cancelListener);
        View installButton = UpdateDialog.instance.installButton;
        // The install button is optional in the layout; when present it runs installApk, which
        // checks the MD5 first.
        if (installButton != null) {
            installButton.setOnClickListener(installListener);
        }
        UpdateDialog.instance.setOnDismissListener(new NullableDismissListener(dismissListener));
        UpdateDialog.instance.show();
    }
    
    /**
     * Modes 0 and 2 go to a store; every other value, including negative ones, starts the
     * download.
     */
    public final void onConfirmClick(DialogInterface dialog, int which) {
        if (this.installMode == 2 || this.installMode == 0) {
            this.openStore();
        } else {
            this.startDownload();
        }
    }
    
    /**
     * The argument order flips here because showProgress takes total first. Posting to the main
     * looper keeps view updates on the UI thread whichever thread reports progress.
     */
    public final void updateProgress(final long progress, final long total) {
        new Handler(Looper.getMainLooper()).post(() -> showProgress(total, progress));
    }
    
    /**
     * Picks one branch in this order: the provider branch when the update is optional and the
     * getAffCode value contains the tap_channel_id meta-data value; then the store types
     * "HUAWEI_HW", "ONESTORE" and "SAMSUNG", matched case-insensitively; then generic handling for
     * modes 0 and 2. Any other mode with no matching store type opens nothing.
     */
    public final void openStore() {
        String type = CommonCapabilities.getInstance().getStoreType();
        String id = CommonCapabilities.getInstance().getAffCode();
        String tapTapId = AppUtil.getMetaDataString(activity, "tap_channel_id");
        
        if (!this.forced && id != null && !TextUtils.isEmpty(tapTapId) && id.contains(tapTapId)) {
            
            Activity activity = this.activity;
            UpdateInterface.UpdateCallback callback = () -> FCLog.d("User cancel.");
            // The provider is cached on the loader; when no provider type is found, whatever
            // provider is already cached is used as it is.
            UpdateHolder loader = EventTracker.getInstance().updateProviderLoader;
            int providerType = 0;
            int[] types = EnumUtil.values(1);
            if (types.length > 0) {
                providerType = types[0];
                if (providerType == 0) {
                    throw null;
                }
            }
            if (providerType != 0) {
                // The TapTap provider is only present in TapTap store builds, so it is loaded reflectively
                try {
                    (loader.provider = (UpdateInterface) activity.getClassLoader()
                            .loadClass("com.bellefen.store.fcstore.taptap.update.TapTapUpdateProvider")
                            .getConstructor().newInstance()).init(activity);
                } catch (Exception e) {
                    // If loading or init fails, the cached provider is cleared, so the update call
                    // below is skipped and nothing opens.
                    ErrorLogger2.logError(e, new StringBuilder("Get update provider failed: "));
                    loader.provider = null;
                }
            }
            UpdateInterface provider = loader.provider;
            if (provider != null) {
                // The callback passed here only logs a cancel message.
                provider.update(activity, callback);
            }
            
        } else if ("HUAWEI_HW".equalsIgnoreCase(type)) {
            
            final Activity activity = this.activity;
            try {
                // Explicit intent to the store app's detail page for this package; when no
                // activity resolves it or starting it throws, storeUrl is opened instead.
                Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
                intent.setPackage("com.huawei.appmarket");
                intent.putExtra("APP_PACKAGENAME", activity.getPackageName());
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                } else {
                    openFirstUri(activity, this.storeUrl);
                }
            } catch (Exception e) {
                ErrorLogger2.logError(e, new StringBuilder("Failed to start intent: "));
                openFirstUri(activity, this.storeUrl);
            }
            
        } else if ("ONESTORE".equalsIgnoreCase(type)) {
            
            Activity activity = this.activity;
            String appId = null;
            if (!TextUtils.isEmpty(this.storeUrl)) {
                if (this.storeUrl.startsWith("onestore://common/product/") && this.storeUrl.length() > 26) {
                    appId = this.storeUrl.substring(26);
                } else if (this.storeUrl.startsWith("https://onesto.re/") && this.storeUrl.length() > 18) {
                    appId = this.storeUrl.substring(18);
                }
            }
            
            // Without an id, storeUrl is tried and then the market link; with one, the deep link,
            // the web link, storeUrl and the market link are tried in that order.
            if (TextUtils.isEmpty(appId)) {
                openFirstUri(activity, this.storeUrl, "market://details?id=" + activity.getPackageName());
            } else {
                openFirstUri(
                        activity,
                        "onestore://common/product/" + appId,
                        "https://onesto.re/" + appId,
                        this.storeUrl,
                        "market://details?id=" + activity.getPackageName()
                );
            }
            
        } else if ("SAMSUNG".equalsIgnoreCase(type)) {
            
            Activity activity = this.activity;
            // Mode 0 tries the store's own deep link and web page before storeUrl, mode 2 tries
            // storeUrl first, and other modes open nothing.
            if (this.installMode == 0) {
                openFirstUri(
                        activity,
                        "samsungapps://ProductDetail/" + activity.getPackageName(),
                        "http://www.samsungapps.com/appquery/appDetail.as?appId=" + activity.getPackageName(),
                        this.storeUrl,
                        "market://details?id=" + activity.getPackageName()
                );
            } else if (this.installMode == 2) {
                openFirstUri(
                        activity,
                        this.storeUrl,
                        "samsungapps://ProductDetail/" + activity.getPackageName(),
                        "http://www.samsungapps.com/appquery/appDetail.as?appId=" + activity.getPackageName(),
                        "market://details?id=" + activity.getPackageName()
                );
            }
            
        } else if (this.installMode == 0) {
            
            KeyValuePair parsedUrl = null;
            
            // A "hykb://" link carries an http(s) fallback URL appended after the app link
            if (this.storeUrl != null && this.storeUrl.startsWith("hykb://")) {
                int h1 = this.storeUrl.indexOf("https://", 7);
                int h2 = this.storeUrl.indexOf("http://", 7);
                if (h1 < 0) h1 = h2;
                else if (h2 >= 0) h1 = Math.min(h1, h2);
                if (h1 > 7) {
                    String hykbUrl = this.storeUrl.substring(0, h1);
                    String h5Url = this.storeUrl.substring(h1);
                    if (hykbUrl.length() != 0 && h5Url.length() != 0) {
                        parsedUrl = new KeyValuePair(hykbUrl, h5Url);
                    }
                }
            }
            
            // If the package named in the code is not installed, the web fallback opens; if it is
            // installed but the app link does not resolve or start, the web fallback opens too.
            if (parsedUrl != null) {
                Context context = this.activity;
                if (context != null && !TextUtils.isEmpty("com.xmcy.hykb")) {
                    try {
                        // Android 13 (TIRAMISU) added the PackageInfoFlags overload; older
                        // versions take an int flag.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            context.getPackageManager().getPackageInfo("com.xmcy.hykb", PackageManager.PackageInfoFlags.of(0L));
                        } else {
                            context.getPackageManager().getPackageInfo("com.xmcy.hykb", 0);
                        }
                    } catch (PackageManager.NameNotFoundException ignore) {
                        this.openFirstUri(this.activity, parsedUrl.value);
                        return;
                    }
                    if (this.openUri(this.activity, parsedUrl.key)) {
                        return;
                    }
                }
                this.openFirstUri(this.activity, parsedUrl.value);
            } else {
                
                // Without a split link, the market details page for this package is tried before
                // storeUrl.
                if (!this.openUri(this.activity, "market://details?id=" + this.activity.getPackageName())) {
                    this.openUri(this.activity, this.storeUrl);
                }
                
            }
            
        } else if (this.installMode == 2) {
            
            // Mode 2 with no matched store type opens only storeUrl.
            openFirstUri(this.activity, this.storeUrl);
            
        }
    }
    
    /**
     * Percent is progress*100/total truncated, so 512 of 2048 shows "25%". Values below 1024 print
     * with "K"; larger ones are divided by 1024 to one decimal, rounded down, with "M", so 1500
     * shows "1.4M" and 1536 shows "1.5M", using the locale's decimal separator.
     */
    public final void showProgress(long total, long progress) {
        UpdateDialog dialog = UpdateDialog.instance;
        if (dialog != null) {
            ProgressBar progressBar = dialog.progressBar;
            if (progressBar != null) {
                progressBar.setMax((int) total);
                dialog.progressBar.setProgress((int) progress);
            }
            if (dialog.percentView != null) {
                String percent = (int) ((double) progress * 100.0 / (double) total) + "%";
                dialog.percentView.setText(percent);
            }
            if (dialog.sizeView != null) {
                String done;
                if (progress < 1024L) {
                    done = progress + "K";
                } else {
                    NumberFormat format = NumberFormat.getInstance();
                    format.setMaximumFractionDigits(1);
                    format.setRoundingMode(RoundingMode.DOWN);
                    done = format.format((double) progress / 1024.0) + "M";
                }
                String all;
                if (total < 1024L) {
                    all = total + "K";
                } else {
                    NumberFormat format = NumberFormat.getInstance();
                    format.setMaximumFractionDigits(1);
                    format.setRoundingMode(RoundingMode.DOWN);
                    all = format.format((double) total / 1024.0) + "M";
                }
                String sizeText = done + " / " + all;
                dialog.sizeView.setText(sizeText);
            }
        }
        // Completion is detected only by exact equality; the progress view is then hidden and the
        // install panel shown. Forced updates check and install at once, while optional ones wait
        // for the install button.
        if (progress == total) {
            if (dialog != null) {
                View progressLayout = dialog.progressBarParent;
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.GONE);
                }
                if (dialog.installParent != null) {
                    dialog.contentView.setVisibility(View.VISIBLE);
                    dialog.installParent.setVisibility(View.VISIBLE);
                }
            }
            if (this.forced) {
                String dstFileMd5 = MD5.fileCheckSum(apkPath);
                boolean fileCheckResult = this.expectedMd5.equalsIgnoreCase(dstFileMd5);
                FCLog.i("File MD5 check: " + fileCheckResult);
                if (fileCheckResult) {
                    startInstall(activity);
                } else {
                    Toast.makeText(activity, resources.getString("fcsdk_update_install_error_file_check_failed"), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    
    /**
     * On Android 8 (O) and later, canRequestPackageInstalls is read before the installer launches;
     * when it is false, the unknown-sources settings page for this package is also opened, on top
     * of the installer.
     */
    private void startInstall(Activity context) {
        
        FCLog.d("Start install.");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean hasPermission = context.getPackageManager().canRequestPackageInstalls();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(apkPath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FCFileProvider.getUriForFile(context, file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
            if (!hasPermission) {
                Intent responseIntent = new Intent(
                        android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + context.getPackageName())
                );
                responseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(responseIntent);
            }
        } else {
            Intent intent = new Intent("android.intent.action.VIEW");
            File file = new File(apkPath);
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FCFileProvider.getUriForFile(context, file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        }
    }
    
    /**
     * Same MD5 check as the forced path in showProgress: on a mismatch a toast is shown and
     * nothing installs.
     */
    public final void installApk(View view) {
        
        String dstFileMd5 = MD5.fileCheckSum(apkPath);
        boolean fileCheckResult = this.expectedMd5.equalsIgnoreCase(dstFileMd5);
        FCLog.i("File MD5 check: " + fileCheckResult);
        if (fileCheckResult) {
            startInstall(activity);
        } else {
            Toast.makeText(activity, resources.getString("fcsdk_update_install_error_file_check_failed"), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Tries each URI in order and stops at the first one that opens; openUri skips null or empty
     * entries, and if none opens nothing happens.
     */
    public static void openFirstUri(Activity activity, String... uriStrings) {
        if (uriStrings.length > 0) {
            for (String uri : uriStrings) {
                if (openUri(activity, uri)) {
                    break;
                }
            }
        }
    }
    
    /**
     * Returns true only when an activity resolves the VIEW intent and starting it does not throw;
     * empty input returns false, and failures return false after logging.
     */
    public static boolean openUri(Activity activity, String uriString) {
        if (!TextUtils.isEmpty(uriString)) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(uriString));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                ErrorLogger2.logError(e, new StringBuilder("Failed to start intent [uri: '").append(uriString).append("']: "));
            }
        }
        return false;
    }
    
    /**
     * Runs the request on a new thread and calls callback.onFileSize on that thread, not the UI
     * thread. It reports the Content-Length, -1 when the header is missing or not a number, and 0
     * when opening or querying the connection throws.
     */
    public static void fetchFileSize(final String url, final FileSizeCallback callback) {
        new Thread(() -> {
            HttpURLConnection con = null;
            try {
                FCLog.d("Get file size from URL: " + url);
                con = (HttpURLConnection) (new URL(url)).openConnection();
                con.setRequestProperty("Referer", url);
                con.setConnectTimeout(30 * 1000);
                con.setRequestMethod("GET");
                long fileSize;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileSize = con.getContentLengthLong();
                } else {
                    String contentLength = con.getHeaderField("content-length");
                    fileSize = -1L;
                    try {
                        fileSize = Long.parseLong(contentLength);
                    } catch (Exception e) {
                        // Missing or malformed header: size stays unknown
                    }
                }
                callback.onFileSize(fileSize);
            } catch (Exception e) {
                FCLog.e("Get remote file size failed: " + e.getMessage());
                callback.onFileSize(0L);
            } finally {
                // Disconnects whichever path was taken, so the connection is released on both
                // success and failure.
                if (con != null) {
                    try {
                        con.disconnect();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
