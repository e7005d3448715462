/*
 * Handles the download of a language-resource zip for one config item. On success, a
 * ResourceUnzipTask tagged with the item's version is started. On failure, the updater's
 * downloading flag is cleared and a DOWNLOAD_LANG_RES_ERROR event is logged with the status code
 * and message.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.ResourcesConfigEntity;
import com.bellefen.http.okhttp.callback.FileCallBack;
import com.bellefen.http.okhttp.exception.HttpError;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public final class LangResourceDownloadCallback extends FileCallBack {

    public final ResourcesUpdater resourceManager;

    public final ResourcesConfigEntity.Item item;

    public final String targetPath;

    public LangResourceDownloadCallback(ResourcesUpdater resourceManager, ResourcesConfigEntity.Item item, String targetPath) {
        this.resourceManager = resourceManager;
        this.item = item;
        this.targetPath = targetPath;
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
        FCLog.i("Zip file successfully downloaded.");

        FCLog.d("file size: " + file.length());
        FCLog.d("file path: " + file.getAbsolutePath());

        // The zip path comes first and the destination targetPath second. The downloading flag is
        // not touched on this path.
        ResourceUnzipTask unzipTask = new ResourceUnzipTask(item.getVersion());
        unzipTask.execute(file.getAbsolutePath(), targetPath);
    }

    @Override
    public void onFailure(HttpError error) {
        FCLog.e("file download failed: " + error);

        resourceManager.downloading = false;

        // The code stays -1 when the error carries no network response, such as a request that
        // never got an answer; an HTTP 404 would log code 404 with the error message. The key
        // order in the JSON is not fixed, since it is built from a HashMap.
        int resCode = -1;
        if (error.hasNetworkResponse()) {
            resCode = error.networkCode();
        }
        String message = error.getMessage();
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", resCode);
        map.put("msg", message);
        EventTracker.getInstance().logEventWithData(LogEvent.DOWNLOAD_LANG_RES_ERROR, new JSONObject(map).toString());
    }

}
