/*
 * Carries the generic type ArrayList<FCSDKAccountBindInfo> at runtime so Gson can deserialize each
 * element as that class.
 */
package com.bellefen.fcsdk.sdk;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class AccountBindInfoListType extends TypeToken<ArrayList<FCSDKAccountBindInfo>> {
    public AccountBindInfoListType() {
    }
}
