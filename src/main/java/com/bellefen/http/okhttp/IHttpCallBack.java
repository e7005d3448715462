package com.bellefen.http.okhttp;

import com.bellefen.http.okhttp.exception.HttpError;

/**
 * Result of one request, delivered on the main thread: the body of a 2xx reply, or the failure.
 */
public interface IHttpCallBack {

    void onSuccess(String response);

    void onFailure(HttpError error);
}
