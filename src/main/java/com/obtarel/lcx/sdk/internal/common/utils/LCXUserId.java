/*
 * Stores and reads the lcxUserId string in the private SessionInfo SharedPreferences. getLCXUserId
 * returns null until a value has been set.
 */
package com.obtarel.lcx.sdk.internal.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class LCXUserId {

  private static SharedPreferences sharedPreferences;

  public static String getLCXUserId(Context context) {
    sharedPreferences = context.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
    return  sharedPreferences.getString("lcxUserId", null);
  }

  public static void setLCXUserId(Context context, String lcxUserId){
    sharedPreferences = context.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString("lcxUserId", lcxUserId);
    // apply writes to disk in the background, but the in-memory preferences change at once, so a
    // following get sees the value.
    editor.apply();
  }
}
