package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.StoreInterface;

/**
 * Lets the store module ask for the debug mode and open the debug tool.
 */
public final class DebugToolHandler implements StoreInterface.DebugToolInterface {
    @Override
    public boolean isDebugMode() {
        return CommonCapabilities.getInstance().isDebugMode();
    }

    @Override
    public void openDebugTool(Activity activity) {
        DebugTool.showDebugTool(activity);
    }
}
