package com.bellefen.application;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.utils.OAIDHelper;

/**
 * The app's hook into the OA-ID SDK: once a new cert file is in place, the OA-ID SDK is set up
 * again so it reads the new cert.
 */
public class MiitHelper {
    public static void onCertUpdated() {
        FCLog.i("OA-ID cert updated.");
        OAIDHelper.init(CommonCapabilities.getInstance().getContext());
    }
}
