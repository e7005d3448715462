/*
 * Wraps an UpdaterImpl built from the download URL, URL type, checksum, description and skip flag,
 * and passes every getter straight through to it. showDefault shows the built-in update UI, and
 * once it is dismissed the SDK's sign-in lifecycle continues. A host using its own UI calls
 * proceed itself to continue the same flow.
 */
package com.obtarel.lcx.sdk;

import android.app.Activity;

import com.obtarel.lcx.sdk.internal.core.extras.update.UpdaterImpl;

public class LCXUpdater {
    private final UpdaterImpl impl;

    public LCXUpdater(Activity activity, String downloadUrl, int urlType, String md5, String description, boolean canSkip) {
        this.impl = new UpdaterImpl(activity, downloadUrl, urlType, md5, description, canSkip);
    }

    public void showDefault() {
        this.impl.showDefault(new UpdaterImpl.OnDismissListener() {
            // Any dismissal leads to proceed, so sign-in goes on whether or not the update was
            // taken.
            public void onDismiss() {
                LCXUpdater.this.proceed();
            }
        });
    }

    public void proceed() {
        // Continues sign-in with no check of whether the update was installed.
        LCXSDK.lifecycleSignIn();
    }

    public String getDownloadUrl() {
        return this.impl.getDownloadUrl();
    }

    public int getUrlType() {
        return this.impl.getUrlType();
    }

    public String getTargetPath() {
        return this.impl.getTargetPath();
    }

    public String getFileMD5() {
        return this.impl.getFileMD5();
    }

    public String getDescription() {
        return this.impl.getDescription();
    }

    public boolean isCanSkip() {
        return this.impl.isCanSkip();
    }
}
