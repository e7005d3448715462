package com.bellefen.fcsdk.sdk.common.libs.http;

import com.bellefen.http.okhttp.IHttpCallBack;
import com.bellefen.http.okhttp.IHttpProcessor;
import com.bellefen.http.okhttp.IResponseDelegate;
import com.bellefen.http.okhttp.OkHttpProcessor;
import com.bellefen.http.okhttp.exception.HttpError;
import com.bellefen.http.okhttp.response.HttpRequest;

/**
 * The SDK's own HTTP client for requests made outside its API calls (token refresh, resource
 * downloads). init sets the delegate that refreshes tokens and reads reply headers; before any
 * init it works without one.
 */
public class FCHttpClient {

    private static volatile FCHttpClient instance;

    private volatile IHttpProcessor processor = new OkHttpProcessor();

    public static FCHttpClient obtain() {
        if (instance == null) {
            synchronized (FCHttpClient.class) {
                if (instance == null) {
                    instance = new FCHttpClient();
                }
            }
        }
        return instance;
    }

    public void init(IResponseDelegate delegate) {
        processor = new OkHttpProcessor(delegate);
    }

    /**
     * Sends the request's body as JSON and returns the reply's body; blocks, so not on the main
     * thread.
     */
    public String post(HttpRequest request) throws HttpError {
        return processor.post(request);
    }

    /**
     * Writes the reply to the request's download path; the callback reports on the main thread.
     */
    public void download(HttpRequest request, IHttpCallBack callBack) {
        processor.download(request, callBack);
    }
}
