/*
 * Sends GET, POST, upload and download requests through one shared IHttpProcessor and first logs a
 * request event under a shortened form of the URL. Callers reach it through obtain(), which lazily
 * builds the single instance and plugs in an OkHttpProcessor. Overloads fill in null headers and
 * the default logging flag, then fall through to the full GET or JSON POST form. Map parameters
 * for POST become a JSONObject before reaching the processor. Upload, download and the blocking
 * POST always log, with no flag to turn it off.
 */
package com.bellefen.fcsdk.sdk.common.utils;

import com.bellefen.fcsdk.sdk.common.FCEventLogger;
import com.bellefen.http.okhttp.IHttpCallBack;
import com.bellefen.http.okhttp.IHttpProcessor;
import com.bellefen.http.okhttp.OkHttpProcessor;
import com.bellefen.http.okhttp.exception.HttpError;

import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide singleton. It starts with an OkHttpProcessor; init replaces it.
 */
public class HttpHelper {

    /**
     * Volatile so that a thread seeing a non-null value from the unlocked check in obtain() also
     * sees the finished constructor and init.
     */
    private volatile static HttpHelper mInstance;
    private static final boolean LOG_EVENT = true;

    public static HttpHelper obtain() {
        if (mInstance == null) {
            synchronized (HttpHelper.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and taking the lock.
                if (mInstance == null) {
                    mInstance = new HttpHelper();
                    // Nothing else hands it a processor, so it starts with the OkHttp one.
                    mInstance.init(new OkHttpProcessor());
                }
            }
        }
        return mInstance;
    }

    /**
     * Not volatile, so a processor swapped in by a later init on another thread is not guaranteed
     * to be seen at once.
     */
    private IHttpProcessor mHttpProcessor;

    public void init(IHttpProcessor httpProcessor) {
        mHttpProcessor = httpProcessor;
    }

    public void cancelAll() {
        mHttpProcessor.cancelAll();
    }

    public void get(String url, Map<String, Object> params, IHttpCallBack callBack) {
        get(url, null, params, callBack, LOG_EVENT);
    }

    public void get(String url, Map<String, Object> params, IHttpCallBack callBack, boolean logEvent) {
        get(url, null, params, callBack, logEvent);
    }

    public void get(String url, Map<String, Object> headers, Map<String, Object> params, IHttpCallBack callBack, boolean logEvent) {
        if (logEvent) {
            FCEventLogger.logRequestEvent(removeParams(removeDomain(url)));
        }
        mHttpProcessor.get(url, headers, params, callBack);
    }

    public void post(String url, Map<String, Object> params, IHttpCallBack callBack) {
        post(url, null, params, callBack, LOG_EVENT);
    }

    public void post(String url, Map<String, Object> params, IHttpCallBack callBack, boolean logEvent) {
        post(url, null, params, callBack, logEvent);
    }

    public void post(String url, Map<String, Object> headers, Map<String, Object> params, IHttpCallBack callBack) {
        post(url, headers, params, callBack, LOG_EVENT);
    }

    public void post(String url, Map<String, Object> headers, Map<String, Object> params, IHttpCallBack callBack, boolean logEvent) {
        JSONObject jsonParams;
        // A null or empty map still yields an empty JSONObject, so the processor is always given a
        // non-null body.
        if (params == null || params.isEmpty()) {
            jsonParams = new JSONObject();
        } else {
            jsonParams = new JSONObject(params);
        }
        post(url, headers, jsonParams, callBack, logEvent);
    }

    public void post(String url, JSONObject params, IHttpCallBack callBack, boolean logEvent) {
        post(url, null, params, callBack, logEvent);
    }

    public void post(String url, Map<String, Object> headers, JSONObject params, IHttpCallBack callBack, boolean logEvent) {
        if (logEvent) {
            // Unlike GET, the query string is kept in the logged name.
            FCEventLogger.logRequestEvent(removeDomain(url));
        }
        mHttpProcessor.post(url, headers, params, callBack);
    }

    public void upload(String url, String filePath, String fileName, IHttpCallBack callBack) {
        FCEventLogger.logRequestEvent(removeDomain(url));
        mHttpProcessor.upload(url, filePath, fileName, callBack);
    }

    public void download(String url, String fileDestPath, IHttpCallBack callBack) {
        download(url, null, null, fileDestPath, callBack);
    }

    public void download(String url, Map<String, Object> headers, Map<String, Object> params, String fileDestPath, IHttpCallBack callBack) {
        FCEventLogger.logRequestEvent(removeDomain(url));
        mHttpProcessor.download(url, headers, params, fileDestPath, callBack);
    }

    /**
     * Blocking variant that returns the processor's result string directly; failures reach the
     * caller as HttpError instead of through a callback.
     */
    public String post(String url, Map<String, Object> headers, JSONObject params) throws HttpError {
        FCEventLogger.logRequestEvent(removeDomain(url));
        return mHttpProcessor.post(url, headers, params);
    }

    private String removeDomain(String url) {
        int i = url.indexOf(".cn");
        if (i > 0 && url.length() > i + 3) {
            return url.substring(i + 4); // remove the '.cn/' too
        }
        i = url.indexOf(".tw");
        if (i > 0 && url.length() > i + 3) {
            return url.substring(i + 4); // remove the '.tw/' too
        }
        i = url.indexOf(".com");
        if (i > 0 && url.length() > i + 4) {
            return url.substring(i + 5); // remove the '.com/' too
        }
        return url;
    }

    private String removeParams(String url) {
        int i = url.indexOf('?');
        // Requires i > 0, so a URL that starts with '?' is returned whole.
        if (i > 0) {
            return url.substring(0, i);
        }
        return url;
    }
}
