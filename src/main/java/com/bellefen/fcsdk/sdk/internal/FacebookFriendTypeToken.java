/*
 * Gson type token that keeps the generic type ArrayList<FacebookUser> for deserialization.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FacebookUser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class FacebookFriendTypeToken extends TypeToken<ArrayList<FacebookUser>> {
  public FacebookFriendTypeToken() {}
}
