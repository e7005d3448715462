package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCCommonErrorCode;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.InternalError;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;
import com.bellefen.http.okhttp.IHttpCallBack;
import com.bellefen.http.okhttp.OkHttpProcessor;
import com.bellefen.http.okhttp.exception.HttpError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin wrapper over the HTTP layer that resolves paths against a fixed base URL. It turns each
 * reply into a single handleResponse call with (null, body) or (error, null).
 * <p>
 * An error reply is a JSON object: "code" and "message" are the server's own code and text, kept
 * as the internal error together with the HTTP status; an "errorCode" number, when present, is
 * the SDK error code the failure is reported with.
 */
public class BaseApiRequest {

    protected final OkHttpProcessor httpClient;
    protected final String url;

    public BaseApiRequest(String baseUrl) {
        this.httpClient = new OkHttpProcessor(new HttpResponseDelegate());
        this.url = baseUrl;
    }

    /**
     * A null headers map is replaced by an empty one. queries are passed through unchanged.
     */
    public void get(String path, Map<String, Object> headers, Map<String, Object> queries, final FunctionalCallback2 completion) {
        log(requestJSON("GET", path));
        httpClient.get(url + path, headers == null ? new HashMap<>() : headers, queries, callBack(completion));
    }

    /**
     * The body (a map or an entity) is sent as JSON.
     */
    public void post(String path, Map<String, Object> headers, Object body, final FunctionalCallback2 completion) {
        log(requestJSON("POST", path));
        httpClient.post(url + path, headers == null ? new HashMap<>() : headers, toJSONObject(body), callBack(completion));
    }

    public void put(String path, Map<String, Object> headers, Object body, final FunctionalCallback2 completion) {
        log(requestJSON("PUT", path));
        httpClient.put(url + path, headers == null ? new HashMap<>() : headers, toJSONObject(body), callBack(completion));
    }

    public void log(String msgJSON) {
        logMessage(msgJSON);
    }

    /**
     * Requests are logged as FC_REQUEST events.
     */
    public static void logMessage(String msgJSON) {
        EventTracker.getInstance().logEventWithData(LogEvent.FC_REQUEST, msgJSON);
    }

    public void handleResponse(FunctionalCallback2 callback, FCCommonError error, String data) {
        callback.onComplete(error, data);
    }

    private String requestJSON(String method, String path) {
        Map<String, Object> request = new HashMap<>();
        request.put("method", method);
        request.put("path", path);
        return new JSONObject(request).toString();
    }

    private static JSONObject toJSONObject(Object body) {
        if (body == null) {
            return null;
        }
        try {
            return body instanceof Map ? new JSONObject((Map) body) : new JSONObject(JsonUtil.toJSONString(body));
        } catch (JSONException e) {
            return null;
        }
    }

    private IHttpCallBack callBack(final FunctionalCallback2 completion) {
        return new IHttpCallBack() {
            @Override
            public void onSuccess(String response) {
                // 2xx: the body goes to the caller, which may be empty, and the error stays null.
                handleResponse(completion, null, response);
            }

            @Override
            public void onFailure(HttpError httpError) {
                handleResponse(completion, toCommonError(httpError), null);
            }
        };
    }

    /**
     * No reply at all is a network error. A reply with a JSON body keeps the server's code and
     * message; one without becomes an unknown server error.
     */
    private static FCCommonError toCommonError(HttpError httpError) {
        if (!httpError.hasNetworkResponse()) {
            return new FCCommonError(FCCommonErrorCode.NETWORK_ERROR, String.valueOf(httpError.getMessage()));
        }
        int responseCode = httpError.networkCode();
        FCCommonError error;
        try {
            JSONObject errObj = new JSONObject(httpError.networkResponse());
            String errCode = errObj.optString("code");
            String errMsg = errObj.optString("message");
            FCCommonErrorCode code = errObj.has("errorCode")
                    ? FCCommonErrorCode.find(errObj.optInt("errorCode"))
                    : (responseCode < 500 ? FCCommonErrorCode.SYSTEM_ERROR : FCCommonErrorCode.SERVER_ERROR);
            error = new FCCommonError(code, errMsg);
            error.internalError = new InternalError(errCode, errMsg, responseCode);
        } catch (Exception e) {
            error = new FCCommonError(FCCommonErrorCode.SERVER_ERROR, "FC server unknown error, ResponseCode: " + responseCode);
            error.internalError = new InternalError(null, null, responseCode);
        }
        return error;
    }
}
