/*
 * Wraps an ApkUpdater for an app update prompt and exposes its settings through read-only getters.
 * proceed resumes SDK initialization by reporting init completion with the session's init config.
 * showDefault either does that at once and starts the download, or shows the update dialog with a
 * callback bound to this updater.
 */
package com.bellefen.fcsdk.sdk;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.internal.ApkUpdater;
import com.bellefen.fcsdk.sdk.internal.EventHandlerProxy;
import com.bellefen.fcsdk.sdk.internal.ProceedCallback;
import com.bellefen.fcsdk.sdk.internal.SessionManager;
import com.bellefen.fcsdk.sdk.internal.UpdateSettings;

public class FCSDKUpdater {

    private final ApkUpdater impl;

    public FCSDKUpdater(Activity activity, String apkUrl, int mode, String storeUrl, String targetPath, boolean canSkip) {
        impl = new ApkUpdater(activity, apkUrl, mode, storeUrl, targetPath, canSkip);
    }

    public String getDescription() {
        return impl.dialogMessage;
    }

    public String getDownloadUrl() {
        return impl.storeUrl;
    }

    public String getFileMD5() {
        return impl.expectedMd5;
    }

    public String getTargetPath() {
        return impl.apkPath;
    }

    public int getUrlType() {
        return impl.installMode;
    }

    public boolean isCanSkip() {
        // Returns the ApkUpdater's forced field unchanged.
        return impl.forced;
    }

    public void proceed() {
        FCSDKInitializer proceedResult = new FCSDKInitializer(SessionManager.getInstance().initConfig);
        EventHandlerProxy.instance.onInitComplete(null, proceedResult);
    }

    public void showDefault() {
        ApkUpdater resDownloader = impl;
        ProceedCallback dialogListener = new ProceedCallback(this);
        // Skippable update of URL type 1: continue init and download without a dialog
        if (resDownloader.forced && resDownloader.installMode == 1 && UpdateSettings.silentUpdate) {
            proceed();
            // proceed runs first, so init completion is reported before startDownload is called.
            resDownloader.startDownload();
        } else {
            // Every other case, including silentUpdate being off, goes through the dialog with a
            // ProceedCallback wrapping this updater.
            resDownloader.showDialogOnUiThread(dialogListener);
        }
    }
}
