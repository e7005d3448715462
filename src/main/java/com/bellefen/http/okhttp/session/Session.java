/*
 * Holds the store and lcm access tokens in one process-wide instance. TokenInterceptor reads the
 * store token from it to build the Bearer header for store URLs.
 */
package com.bellefen.http.okhttp.session;

import com.bellefen.http.okhttp.utils.HttpLog;

/**
 * Holds the access tokens used at runtime.
 */
public class Session {

  /**
   * Volatile, so a token set on one thread is seen by request threads without locking.
   */
  private volatile String storeAccessToken;
  private volatile String lcmAccessToken;

  private Session() {
  }

  public static Session getInstance() {
    return Holder.instance;
  }

  public String getStoreAccessToken() {
    return storeAccessToken;
  }

  public void setStoreAccessToken(String storeAccessToken) {
    this.storeAccessToken = storeAccessToken;
    // The log records the time and whether a token is set, never the token value.
    HttpLog.d("Session ",
        "setStoreAccessToken: timeStap:-->" + System.currentTimeMillis());
    HttpLog.d("Session ", "setStoreAccessToken: " + (storeAccessToken != null ? "<set>" : null));
  }

  public String getLcmAccessToken() {
    return lcmAccessToken;
  }

  public void setLcmAccessToken(String lcmAccessToken) {
    this.lcmAccessToken = lcmAccessToken;
  }

  /**
   * The instance is created when Holder is first initialised, on the first getInstance call.
   */
  public static class Holder {

    static Session instance = new Session();
  }
}
