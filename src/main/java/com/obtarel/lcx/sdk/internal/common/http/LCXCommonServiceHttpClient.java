/*
 * Sends requests to the common service and turns each reply into a callback carrying either data
 * or an error. execute logs the request path and queues the call on the wrapped HTTP client with
 * that client's read and request timeouts. On completion it unwraps the service's JSON envelope: a
 * success code yields the "data" field, and anything else yields a SERVER_ERROR LCXError.
 */
package com.obtarel.lcx.sdk.internal.common.http;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.ServerConstant;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.libs.http.LCXHttpCall;
import com.obtarel.lcx.sdk.common.libs.http.LCXHttpClient;
import com.obtarel.lcx.sdk.common.libs.http.LCXHttpRequest;
import com.obtarel.lcx.sdk.common.libs.http.LCXHttpResponse;
import com.obtarel.lcx.sdk.common.libs.http.LCXHttpResponseDelegate;
import com.obtarel.lcx.sdk.internal.common.utils.LCXErrorFactory;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class LCXCommonServiceHttpClient extends LCXBaseHttpClient {
    private static final String SERVER_CODE_SUCCESS = "10000";

    public LCXCommonServiceHttpClient(LCXHttpClient httpClient, String baseUrl) {
        super(httpClient, baseUrl);
    }

    public LCXCommonServiceHttpClient(LCXHttpResponseDelegate httpResponseDelegate, String baseUrl) {
        super(httpResponseDelegate, baseUrl);
    }

    public LCXCommonServiceHttpClient(CommonCapabilities commonCapabilities, String baseUrl) {
        super(commonCapabilities, baseUrl);
    }

    public LCXCommonServiceHttpClient(String baseUrl) {
        super(baseUrl);
    }

    /**
     * The no-argument form targets the common service domain from ServerConstant.
     */
    public LCXCommonServiceHttpClient() {
        super(ServerConstant.getCommonServiceDomain());
    }

    @Override
    protected void execute(LCXHttpRequest req, boolean enableRetry, final FunctionalCallback2<String, LCXError> callback) {
        logRequestEvent(req.getPath());
        httpClient.newCall(req).enqueue(enableRetry, httpClient.getReadTimeout(), httpClient.getRequestTimeout(), new LCXHttpCall.EnqueueCallback() {
            @Override
            public void onComplete(LCXHttpResponse response, LCXCommonError error) {
                String responseData;

                // Transport-level failure: report it without parsing a body
                if (error != null) {
                    LCXError lcxError = LCXErrorFactory.fromCommonError(error);
                    callback.onComplete(null, lcxError);
                    return;
                }

                LCXError lcxError = null;
                // A null or empty body has no envelope to read, so it is reported as a server
                // error.
                if (response.getBody() != null && response.getBody().length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        // optString returns an empty string for a missing code, which fails the
                        // success check and leads to an error with an empty message.
                        String code = jsonObject.optString("code");
                        if (SERVER_CODE_SUCCESS.equals(code)) {
                            // Only code "10000" counts as success, and "data" comes back in its
                            // string form: {"code":"10000","data":{"id":1}} yields {"id":1}, and
                            // an absent field yields an empty string.
                            responseData = jsonObject.optString("data");
                        } else {
                            String message = jsonObject.optString("message");
                            com.obtarel.lcx.sdk.common.domain.model.InternalError internalError =
                                    new com.obtarel.lcx.sdk.common.domain.model.InternalError(code, message);
                            // The server's own code and message travel inside InternalError
                            // alongside the generic SERVER_ERROR.
                            lcxError = new LCXErrorImpl(LCXErrorCode.SERVER_ERROR, message, internalError);
                            responseData = null;
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON, such as an HTML error page, also becomes
                        // SERVER_ERROR, with the parser message appended.
                        lcxError = new LCXErrorImpl(LCXErrorCode.SERVER_ERROR, "LCX server unknown error: " + e.getMessage());
                        responseData = null;
                    }
                } else {
                    responseData = null;
                    lcxError = new LCXErrorImpl(LCXErrorCode.SERVER_ERROR, "LCX server unknown error");
                }

                // Exactly one of responseData and lcxError is non-null here, so callers can branch
                // on the error alone.
                callback.onComplete(responseData, lcxError);
            }
        });
    }
}
