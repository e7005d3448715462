/*
 * Reacts to the result of a runtime permission request on the customer service screen. If any
 * permission was denied, it posts a PermissionRetryTask to the activity's web view with a 200 ms
 * delay. Otherwise it opens a system chooser for any openable file and launches it for a result
 * under request code 5320.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.content.Intent;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.permission.PermissionUtils;
import com.bellefen.fcsdk.sdk.internal.core.extras.customerservice.CustomerServiceActivity;

public final class FileChooserPermissionListener
implements PermissionUtils.OnRegisterPermissionListener {
    public final CustomerServiceActivity activity;

    public FileChooserPermissionListener(CustomerServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRegisterPermissionsComplete(String... deniedPermissions) {
        // A null or empty array counts as every permission granted, so only a non-empty array
        // takes the denied path.
        if (deniedPermissions != null && deniedPermissions.length != 0) {
            FCLog.d("Permission denied!");
            activity.webView.postDelayed(new PermissionRetryTask(this), 200L);
            return;
        }
        FCLog.d("Permission allowed!");
        // let the user pick any openable file
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(intent, "Choose"), 5320);
    }
}
