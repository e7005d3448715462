package com.bellefen.fcsdk.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.utils.MD5;
import com.bellefen.fcsdk.sdk.internal.core.extras.update.DownloadService;

import java.io.File;

/**
 * Once a network is available, fetches the remote size of the update package. It then reuses a
 * matching local file or starts the download.
 */
public final class ApkDownloadCallback extends NetworkCallbackBase {
  public final ApkUpdater task;

  public ApkDownloadCallback(ApkUpdater task, Context context) {
    super(context);
    this.task = task;
  }

  // Reuses a complete local file when its MD5 matches, otherwise starts the download service.
  public final void checkLocalFileAndDownload(long remoteSize) {
    // A size of 0 or less is treated as a failed lookup, and nothing is downloaded; the dialog
    // offers its buttons again, so the player can retry.
    if (remoteSize <= 0) {
      FCLog.d("Remote file size is 0, there may be network problems.");
      task.activity.runOnUiThread(task::showDialogButtons);
      return;
    }

    File downloadFile = new File(task.apkPath);

    if (downloadFile.exists() && downloadFile.isFile()) {
      long localFileSize = downloadFile.length();

      // A local file larger than the remote one cannot be a partial download, so it is deleted and
      // fetched again.
      if (localFileSize > remoteSize) {
        FCLog.d("Local file size is greater than remote file size.");
        downloadFile.delete();
      } else if (localFileSize == remoteSize) {
        FCLog.d("Local file size is equal to remote file size.");
        String md5 = MD5.fileCheckSum(task.apkPath);
        boolean ok = task.expectedMd5.equalsIgnoreCase(md5);
        FCLog.i("File MD5 check: " + ok);
        if (ok) {
          FCLog.d("local file is valid, skip downloading and install it.");
          // Progress is reported as complete in KiB, for example 5 of 5, with no new download.
          ApkUpdater.downloadTask.provider.updateProgress(localFileSize / 1024, remoteSize / 1024);
          return;
        } else {
          FCLog.e("Local file is invalid, delete it and download again.");
          downloadFile.delete();
        }
      } else {
        // A smaller file, for example 3000 of 5000 bytes, is kept, and the service is given the
        // same target path.
        FCLog.d("Local file size is less than remote file size.");
      }
    }

    FCLog.d("Start download service.");
    Intent downloadService = new Intent(task.activity, DownloadService.class);
    downloadService.putExtra("download_url", task.storeUrl);
    downloadService.putExtra("target_path", task.apkPath);
    task.activity.startService(downloadService);
  }

  @Override
  public final void onAvailable(Network network) {
    super.onAvailable(network);
    if (TextUtils.isEmpty(task.storeUrl)) {
      FCLog.e("Download url is empty.");
      return;
    }

    ApkUpdater.fetchFileSize(task.storeUrl, this::checkLocalFileAndDownload);
  }
}
