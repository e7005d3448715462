/*
 * Gson type token that keeps the generic type ArrayList<InGameUserInfo> for deserialization.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.InGameUserInfo;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class InGameUserInfoListType extends TypeToken<ArrayList<InGameUserInfo>> {
  public InGameUserInfoListType() {}
}
