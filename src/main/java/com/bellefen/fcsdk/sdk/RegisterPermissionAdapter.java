/*
 * Passes the denied permissions from a permission registration result straight to the SDK's public
 * permission callback; nothing happens when the callback is null.
 */
package com.bellefen.fcsdk.sdk;

import com.bellefen.fcsdk.sdk.common.permission.PermissionUtils;

public final class RegisterPermissionAdapter implements PermissionUtils.OnRegisterPermissionListener {

    public final FCSDK.OnRequestPermissionCallback callback;

    public RegisterPermissionAdapter(FCSDK.OnRequestPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onRegisterPermissionsComplete(String... outDeniedPermissions) {
        if (callback != null) {
            callback.onRegisterPermissionsComplete(outDeniedPermissions);
        }
    }
}
