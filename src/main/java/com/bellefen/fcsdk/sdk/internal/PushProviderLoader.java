/*
 * Loads a push provider by reflection from a platform name matched case-insensitively. It stores
 * the provider in the push field and initialises it with the callback. Loading failures are logged
 * and clear the field, so init is skipped.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.common.domain.interfaces.PushInterface;

public final class PushProviderLoader {

    public PushInterface push;

    public final void initPushProvider(Activity activity, String platform, PushCallback pushCallback) {
        // provider codes: 1 = FCM, 2 = Baidu; 0 means no match
        int providerKey = 0;

        // The loop stops at the first key whose name equals the platform ignoring case, so "fcm"
        // selects key 1.
        for (int key : EnumUtil.values(2)) {
            String platformName;
            if (key == 1) {
                platformName = "FCM";
            } else if (key == 2) {
                platformName = "BAIDU";
            } else {
                throw new NullPointerException();
            }
            if (platformName.equalsIgnoreCase(platform)) {
                providerKey = key;
                break;
            }
        }

        PushInterface provider = null;
        // With no match the push field keeps its previous value and init is skipped.
        if (0 != providerKey) {
            try {
                switch (providerKey) {
                    case 2:
                        // Each class is loaded through the activity's class loader and built with
                        // its no-argument constructor; a class absent from the app throws and
                        // lands in the catch.
                        this.push = (PushInterface) activity.getClassLoader().loadClass("com.bellefen.fcsdk.push.baidu.BaiduPushProvider").getConstructor(new Class[0]).newInstance(new Object[0]);
                        break;
                    case 1:
                        this.push = (PushInterface) activity.getClassLoader().loadClass("com.bellefen.fcsdk.push.firebase.FirebasePushProvider").getConstructor(new Class[0]).newInstance(new Object[0]);
                        break;
                    default:
                        throw new NullPointerException();
                }
            } catch (Exception e) {
                ErrorLogger2.logError(e, new StringBuilder("Get push provider failed: "));
                this.push = null;
            }
            provider = this.push;
        }

        if (provider != null) {
            provider.init(activity, pushCallback);
        }
    }
}
