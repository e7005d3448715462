package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.libs.http.FCHttpClient;
import com.bellefen.fcsdk.sdk.common.utils.MD5;
import com.bellefen.fcsdk.sdk.common.utils.OAIDHelper;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.OAIDConfigEntity;
import com.bellefen.http.okhttp.response.HttpRequest;

import java.io.File;

/**
 * Downloads the OA-ID cert file into the app's files when the local one is outdated or its
 * checksum does not match; FileMd5VerifyCallback checks the new file. Errors never fail init.
 */
public final class OaidConfigCallback implements FunctionalCallback2<FCSDKError, OAIDConfigEntity> {
    public final AgeLimitState starter;
    public final Activity activity;

    public OaidConfigCallback(AgeLimitState starter, Activity activity) {
        this.starter = starter;
        this.activity = activity;
    }

    @Override
    public void onComplete(FCSDKError error, OAIDConfigEntity oaidConfigEntity) {
        if (error != null) {
            FCLog.e("Fetching OA-ID config failed: " + error);
            return;
        }
        String fileName = oaidConfigEntity == null ? null : oaidConfigEntity.getFileName();
        // An empty file name leaves the local cert untouched.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        File file = new File(activity.getFilesDir(), fileName);
        String md5 = oaidConfigEntity.getMd5();
        // A cert that is up to date is checked only when the server sends an MD5.
        boolean outdated = OAIDHelper.isUpdatable(activity, fileName)
                || (file.exists() && !TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(MD5.fileCheckSum(file.getAbsolutePath())));
        if (!outdated) {
            FCLog.i("Local OA-ID cert is up to date.");
            return;
        }
        FCLog.i("Local OA-ID cert needs to be updated.");
        file.delete();
        HttpRequest request = new HttpRequest.Builder().url(oaidConfigEntity.getUrl()).downloadFilePath(file.getAbsolutePath()).build();
        FCHttpClient.obtain().download(request, new FileMd5VerifyCallback(md5, file.getAbsolutePath()));
    }
}
