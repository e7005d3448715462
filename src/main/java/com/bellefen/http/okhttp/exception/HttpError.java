/*
 * Carries an HTTP failure built either from an OkHttp Response or from a message or cause. Only
 * the Response constructor makes the status code and body available, and hasNetworkResponse tells
 * the caller which kind an instance is.
 */
package com.bellefen.http.okhttp.exception;

import java.io.IOException;

import okhttp3.Response;

public class HttpError extends Exception {

  private final Response networkResponse;
  private String networkResponseBody;

  /**
   * The exception message is the response's HTTP status message.
   */
  public HttpError(Response response) {
    super(response.message());
    networkResponse = response;
  }

  /**
   * Has neither message nor cause; toString falls back to the class name.
   */
  public HttpError() {
    networkResponse = null;
  }

  public HttpError(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
    this.networkResponse = null;
  }

  public HttpError(Throwable throwable) {
    super(throwable);
    this.networkResponse = null;
  }

  public HttpError(String detailMessage) {
    super(detailMessage);
    this.networkResponse = null;
  }

  /**
   * Requires hasNetworkResponse() to be true. An OkHttp body can be read only once, so the string
   * is cached and later calls return it without touching the body again.
   */
  public String networkResponse() throws IOException {
    if (networkResponseBody == null) {
      networkResponseBody = networkResponse.body().string();
    }
    return networkResponseBody;
  }

  public boolean hasNetworkResponse() {
    return networkResponse != null;
  }

  /**
   * Requires hasNetworkResponse() to be true, like networkResponse().
   */
  public int networkCode() {
    return networkResponse.code();
  }

  @Override
  public String toString() {
    return networkResponse == null ? super.toString() : networkResponse.toString();
  }
}
