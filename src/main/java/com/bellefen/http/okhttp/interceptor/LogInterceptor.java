package com.bellefen.http.okhttp.interceptor;

import com.bellefen.http.okhttp.utils.HttpLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * Description:访问请求日志记录
 */
public class LogInterceptor implements Interceptor {

  private static final String TAG = "OkHttpInterceptor$Log$";

  /**
   * Logs the URL, body and headers of each request and the full response. It then returns a copy
   * whose body can still be read downstream.
   */
  @Override
  public Response intercept(Chain chain) throws IOException {
    // This is the request we will proceed.
    Request request = chain.request();

    RequestBody requestBody = request.body();

    HttpLog.v(TAG, "----------------S-t-a-r-t-------------------");

    HttpLog.v(TAG, "request: url--> " + request.url());
    // bodyToString yields null if writing fails, so the log then shows the text null.
    HttpLog.v(TAG,
        "request: body--> " + (requestBody != null ? bodyToString(requestBody) : ""));
    HttpLog.v(TAG, "request: headers--> " + (request.header("Authorization") != null
        ? request.headers().newBuilder().set("Authorization", "<hidden>").build()
        : request.headers()));

    // Now make the request and receive response
    Response response = chain.proceed(request);

    // Reads the whole body into memory, so large or streaming responses are buffered completely
    // before this returns.
    byte[] bodyBytes = response.body().bytes();
    String bodyString = new String(bodyBytes, "UTF-8");

    HttpLog.v(TAG, "responseBody: url--> " + response.request().url());
    HttpLog.v(TAG, "responseBody: contentType--> " + response.body().contentType());
    // The body has already been consumed by bytes(); it cannot be read a second time.
    HttpLog.v(TAG, "responseBody: string--> " + bodyString);
    HttpLog.v(TAG, "responseBody: message--> " + response.message());

    HttpLog.v(TAG, " ----------------E-n-d----------------------");

    // Because we had used response.body().bytes() once,now we need restore the Response data,
    // or we can not get the json data in the response body
    Response rspNew = new Response.Builder()
        .request(request)
        .body(
            ResponseBody.create(response.body().contentType(), bodyBytes)
        )
        .networkResponse(response.networkResponse())
        .code(response.code())
        .protocol(response.protocol())
        .priorResponse(response.priorResponse())
        .cacheResponse(response.cacheResponse())
        .handshake(response.handshake())
        .message(response.message())
        .headers(response.headers())
        .receivedResponseAtMillis(response.receivedResponseAtMillis())
        .sentRequestAtMillis(response.sentRequestAtMillis())
        .build();

    return rspNew;
  }

  /**
   * Reads the request body as a UTF-8 string, or null if it cannot be written.
   */
  private String bodyToString(final RequestBody request) {
    // Writing into an in-memory Buffer leaves the request body untouched for the actual call.
    try {
      final Buffer buffer = new Buffer();
      request.writeTo(buffer);
      return buffer.readUtf8();
    } catch (IOException e) {
      return null;
    }
  }
}
