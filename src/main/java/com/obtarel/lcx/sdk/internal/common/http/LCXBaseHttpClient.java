package com.obtarel.lcx.sdk.internal.common.http;

import android.text.TextUtils;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.ServerConstant;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.SDKVersion;
import com.obtarel.lcx.sdk.common.libs.http.LCXHttpCall;
import com.obtarel.lcx.sdk.common.libs.http.LCXHttpClient;
import com.obtarel.lcx.sdk.common.libs.http.LCXHttpRequest;
import com.obtarel.lcx.sdk.common.libs.http.LCXHttpRequestBody;
import com.obtarel.lcx.sdk.common.libs.http.LCXHttpResponse;
import com.obtarel.lcx.sdk.common.libs.http.LCXHttpResponseDelegate;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.internal.common.utils.LCXErrorFactory;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;
import com.obtarel.lcx.sdk.internal.core.extras.risk.RequestLimitProvider;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin wrapper over LCXHttpClient that resolves paths against a fixed base URL. It turns each
 * response into a single completion call with (body, null) or (null, error).
 */
public class LCXBaseHttpClient {

    protected final LCXHttpClient httpClient;
    protected final String url;

    public LCXBaseHttpClient(LCXHttpClient httpClient, String baseUrl) {
        this.httpClient = httpClient;
        this.url = baseUrl;
    }

    public LCXBaseHttpClient(LCXHttpResponseDelegate httpResponseDelegate, String baseUrl) {
        this.httpClient = new LCXHttpClient(CommonCapabilities.getInstance(), httpResponseDelegate);
        this.url = baseUrl;
    }

    public LCXBaseHttpClient(CommonCapabilities commonCapabilities, String baseUrl) {
        this.httpClient = new LCXHttpClient(commonCapabilities, new LCXBaseHttpDelegate());
        this.url = baseUrl;
    }

    public LCXBaseHttpClient(String baseUrl) {
        this.httpClient = new LCXHttpClient(CommonCapabilities.getInstance(), new LCXBaseHttpDelegate());
        this.url = baseUrl;
    }

    /**
     * A null headers map is replaced by an empty one. queries are passed through unchanged.
     */
    public void get(String path, Map<String, String> headers, Map<String, String> queries, boolean retry, FunctionalCallback2<String, LCXError> completion) {
        var headersValue = headers;
        if (headers == null) {
            headersValue = new HashMap<>();
        }
        var request = LCXHttpRequest.initWithGet(url, path, headersValue, queries);
        execute(request, retry, completion);
    }

    public void post(String path, Map<String, String> headers, Map<String, String> queries, LCXHttpRequestBody body, boolean retry, FunctionalCallback2<String, LCXError> completion) {
        var headersValue = headers;
        if (headers == null) {
            headersValue = new HashMap<>();
        }
        var request = LCXHttpRequest.initWithPost(body, url, path, headersValue, queries);
        execute(request, retry, completion);
    }

    /**
     * A null body sends no request body. Otherwise the bytes are sent as application/json.
     */
    public void put(String path, Map<String, String> headers, Map<String, String> queries, byte[] body, boolean retry, FunctionalCallback2<String, LCXError> completion) {
        var headersValue = headers;
        if (headers == null) {
            headersValue = new HashMap<>();
        }
        LCXHttpRequestBody lcxHttpRequestBody = null;
        if (body != null) {
            lcxHttpRequestBody = new LCXHttpRequestBody("application/json", body);
        }
        var request = LCXHttpRequest.initWithPut(lcxHttpRequestBody, url, path, headersValue, queries);
        execute(request, retry, completion);
    }

    /**
     * Same as put, but the body is labelled application/json-patch+json.
     */
    public void patch(String path, Map<String, String> headers, Map<String, String> queries, byte[] body, boolean retry, FunctionalCallback2<String, LCXError> completion) {
        var headersValue = headers;
        if (headers == null) {
            headersValue = new HashMap<>();
        }
        LCXHttpRequestBody lcxHttpRequestBody = null;
        if (body != null) {
            lcxHttpRequestBody = new LCXHttpRequestBody("application/json-patch+json", body);
        }
        var request = LCXHttpRequest.initWithPatch(lcxHttpRequestBody, url, path, headersValue, queries);
        execute(request, retry, completion);
    }

    /**
     * When the path is empty, the logged value is the base URL with the LCX server domain, or else
     * the web CDN domain, removed. If the URL holds neither domain, the whole URL is logged.
     */
    protected void logRequestEvent(String path) {
        String pathValue = path;
        if (TextUtils.isEmpty(pathValue)) {
            if (!TextUtils.isEmpty(url) && url.contains(CommonCapabilities.getInstance().getLCXServerDomain())) {
                pathValue = url.replace(CommonCapabilities.getInstance().getLCXServerDomain(), "");
            } else if (!TextUtils.isEmpty(url) && url.contains(ServerConstant.getWebCDNServerDomain())) {
                pathValue = url.replace(ServerConstant.getWebCDNServerDomain(), "");
            } else {
                pathValue = url;
            }
        }
        PluginDataStore.getInstance().logRequestEvent(pathValue);
    }

    protected void execute(LCXHttpRequest request, boolean retry, final FunctionalCallback2<String, LCXError> completion) {
        logRequestEvent(request.getPath());

        // Timeouts come from the wrapped client. retry is passed to the call unchanged.
        httpClient.newCall(request).enqueue(retry, httpClient.getReadTimeout(), httpClient.getRequestTimeout(), new LCXHttpCall.EnqueueCallback() {
            @Override
            public void onComplete(LCXHttpResponse response, LCXCommonError error) {
                String responseBodyString = null;
                if (error != null) {
                    LCXError resultError = LCXErrorFactory.fromCommonError(error);
                    // A request-limited error shows the limit dialog and returns without calling
                    // completion. Callers get no callback in that case.
                    if (resultError.getErrorCode() == LCXErrorCode.REQUEST_LIMITED.getErrorCode()) {
                        RequestLimitProvider.getInstance().showRequestLimitedDialog(resultError.getErrorMessage(), true);
                    } else {
                        completion.onComplete(null, resultError);
                    }
                    return;
                }

                LCXError resultError = null;
                int responseCode = response.getCode();
                // 2xx: the body goes to the caller, which may be null, and the error stays null.
                if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                    responseBodyString = response.getBody();
                } else if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST && responseCode < HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    if (response.getBody() != null && response.getBody().length() > 0) {
                        try {
                            JSONObject errObj = new JSONObject(response.getBody());
                            String errCode = errObj.optString("code");
                            String errMsg = errObj.optString("message");
                            resultError = new LCXErrorImpl(LCXErrorCode.SYSTEM_ERROR, errMsg);
                        } catch (JSONException e) {
                            resultError = new LCXErrorImpl(LCXErrorCode.SERVER_ERROR, "LCX server unknown error: " + e.getMessage());
                        }
                    } else {
                        resultError = new LCXErrorImpl(LCXErrorCode.SERVER_ERROR, "LCX server unknown error");
                    }
                } else {
                    if (response.getBody() != null && response.getBody().length() > 0) {
                        String errMsg = "ResponseCode: " + responseCode + ", ErrorMessage: " + response.getBody();
                        resultError = new LCXErrorImpl(LCXErrorCode.SYSTEM_ERROR, errMsg);
                    } else {
                        resultError = new LCXErrorImpl(LCXErrorCode.SERVER_ERROR, "LCX server unknown error");
                    }
                }

                completion.onComplete(responseBodyString, resultError);
            }
        });
    }

    /**
     * Optional values are added only when non-null and non-empty, so a missing value leaves the
     * header out rather than sending it empty. Each call builds a new map, and LCX-Request-Stamp
     * is read again every time.
     */
    public static Map<String, String> makeDefaultHeaders(String accessToken) {

        var commonCapabilities = CommonCapabilities.getInstance();
        Map<String, String> groupedHeader = new HashMap<>();
        groupedHeader.put("LCX-Locale", AppUtil.getLocale());
        groupedHeader.put("LCX-OS-Type", AppUtil.getOsName());
        groupedHeader.put("LCX-App-Version", AppUtil.getAppVersion(commonCapabilities.getContext()));
        groupedHeader.put("LCX-SDK-Version", SDKVersion.getSDKVersion());
        groupedHeader.put("LCX-Request-Stamp", AppUtil.getRequestStamp());
        groupedHeader.put("LCX-Package-Name", CommonCapabilities.getInstance().getPackageName());

        if (commonCapabilities.getStoreType() != null && !commonCapabilities.getStoreType().isEmpty()) {
            groupedHeader.put("LCX-Published-Store", commonCapabilities.getStoreType());
        }

        if (commonCapabilities.getAffCode() != null && !commonCapabilities.getAffCode().isEmpty()) {
            groupedHeader.put("LCX-AffCode", commonCapabilities.getAffCode());
        }

        if (commonCapabilities.getProductId() != null && !commonCapabilities.getProductId().isEmpty()) {
            groupedHeader.put("LCX-ProductId", commonCapabilities.getProductId());
        }

        if (accessToken != null && !accessToken.isEmpty()) {
            // Sent as "Bearer <token>". Without a token, no Authorization header is sent at all.
            groupedHeader.put("Authorization", "Bearer " + accessToken);
        }

        // Device details are only sent once the user has agreed or signed in
        if (CommonCapabilities.getInstance().isAgreementAccepted() || DataContainer.getInstance().isSignedIn()) {

            if (commonCapabilities.getAdvertisingId() != null && !commonCapabilities.getAdvertisingId().isEmpty()) {
                groupedHeader.put("LCX-Advertising-ID", commonCapabilities.getAdvertisingId());
            }

            if (commonCapabilities.getAndroidId() != null && !commonCapabilities.getAndroidId().isEmpty()) {
                groupedHeader.put("LCX-Android-Id", commonCapabilities.getAndroidId());
            }

            if (commonCapabilities.getCarrier() != null && !commonCapabilities.getCarrier().isEmpty()) {
                groupedHeader.put("LCX-Carrier", commonCapabilities.getCarrier());
            }

            if (commonCapabilities.getDeviceName() != null && !commonCapabilities.getDeviceName().isEmpty()) {
                groupedHeader.put("LCX-Device-Name", commonCapabilities.getDeviceName());
            }

            if (commonCapabilities.getManufacturer() != null && !commonCapabilities.getManufacturer().isEmpty()) {
                groupedHeader.put("LCX-Manufacturer", commonCapabilities.getManufacturer());
            }

            if (commonCapabilities.getNetworkType() != null && !commonCapabilities.getNetworkType().isEmpty()) {
                groupedHeader.put("LCX-Network-Type", commonCapabilities.getNetworkType());
            }

            if (commonCapabilities.getOsVersion() != null && !commonCapabilities.getOsVersion().isEmpty()) {
                groupedHeader.put("LCX-OS-Version", commonCapabilities.getOsVersion());
            }

            if (commonCapabilities.getTimezone() != null && !commonCapabilities.getTimezone().isEmpty()) {
                groupedHeader.put("LCX-Timezone", commonCapabilities.getTimezone());
            }

            if (commonCapabilities.getCountryCode() != null && !commonCapabilities.getCountryCode().isEmpty()) {
                groupedHeader.put("LCX-Country-Code", commonCapabilities.getCountryCode());
            }
        }

        return groupedHeader;
    }
}
