package com.bellefen.store.common.callback;

import android.os.Bundle;

/**
 * Answer of a provider to an extra action, named by tag; extras carry "status" and the values.
 */
public interface OnExtrasCallBack {
    void onCallBack(String loginMethod, String tag, Bundle extras);
}
