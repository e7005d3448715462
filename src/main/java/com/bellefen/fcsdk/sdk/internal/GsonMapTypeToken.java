package com.bellefen.fcsdk.sdk.internal;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Gson type token that captures HashMap<String, Object> as a full generic type for
 * deserialization.
 */
class GsonMapTypeToken extends TypeToken<HashMap<String, Object>> {
  public GsonMapTypeToken() {}
}
