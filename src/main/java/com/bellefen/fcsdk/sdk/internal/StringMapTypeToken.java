/*
 * Gson type token whose subclass keeps HashMap<String, String> at runtime for parsing string maps.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class StringMapTypeToken extends TypeToken<HashMap<String, String>> {
  public StringMapTypeToken() {}
}
