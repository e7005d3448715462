/*
 * Supplies an identifier helper that does no real work: getId reports an empty identifier to the
 * listener at once, sdkAvailable is always false, and the certificate methods do nothing or return
 * null or false.
 */
package com.bellefen.fcsdk.sdk.common.utils;

import android.content.Context;

import java.io.File;

public class OAIDHelper {

  /**
   * Receives the identifier from getId; it may be null, in which case getId does nothing.
   */
  private final IdListener listener;

  public OAIDHelper(IdListener listener) {
    this.listener = listener;
  }

  public static void init(Context context) {
  }

  public void getId(Context context) {
    if (listener != null) {
      // Called synchronously on the caller's thread, before getId returns.
      listener.onIdAvailable("");
    }
  }

  public static boolean sdkAvailable() {
    return false;
  }

  public static void downloadCertFile(final Context context, final String certURL, final String savePath,
      final String md5) {
  }

  public static File getCertLocalFile(Context context) {
    return null;
  }

  public static boolean isUpdatable(Context context, String certFile) {
    return false;
  }

  public interface IdListener {

    void onIdAvailable(String oaid);
  }
}
