/*
 * Sends GET, POST, PUT, multipart upload and file download requests through OkHttp and reports
 * each outcome to an IHttpCallBack on the main looper. Every processor derives its clients from
 * one shared base client, so all of them share DNS overrides, the token interceptor, the
 * connection pool and the dispatcher, while each adds its own authenticator bound to its delegate.
 * Asynchronous calls go through enqueue, or through the download callback, which both run
 * checkResponse before reading the body and then hop to the main thread. Every call is tagged with
 * its processor so that cancelAll can pick out its own calls from the shared dispatcher.
 */
package com.bellefen.http.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bellefen.http.okhttp.callback.FileCallBack;
import com.bellefen.http.okhttp.domain.HttpDnsConfig;
import com.bellefen.http.okhttp.exception.HttpError;
import com.bellefen.http.okhttp.interceptor.LogInterceptor;
import com.bellefen.http.okhttp.interceptor.TokenInterceptor;
import com.bellefen.http.okhttp.response.HttpRequest;
import com.bellefen.http.okhttp.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

import org.json.JSONObject;

/**
 * IHttpProcessor on OkHttp. A 2xx reply is a success; any other code is an HttpError carrying the
 * response, and a request that got no reply is an HttpError without one. Callbacks run on the main
 * thread.
 */
public class OkHttpProcessor implements IHttpProcessor {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * A host that HttpUtils.config enables with an IPv4 address is reached at that address.
     */
    private static final Dns HTTP_DNS = hostname -> {
        // Only an enabled entry with a non-null IPv4 string bypasses system DNS; getByName on a
        // literal address parses it without a lookup.
        HttpDnsConfig.DomainConfig domainConfig = HttpUtils.config.getDomainConfig(hostname);
        String ip = domainConfig.getIpV4();
        if (domainConfig.isEnable() && ip != null) {
            return Collections.singletonList(InetAddress.getByName(ip));
        }
        return Dns.SYSTEM.lookup(hostname);
    };

    // One connection pool and dispatcher for every processor.
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient.Builder()
            .dns(HTTP_DNS)
            .addInterceptor(new TokenInterceptor())
            .build();

    private final IResponseDelegate delegate;
    private final OkHttpClient client;
    // No LogInterceptor here: it reads the whole body into a string, which would spoil binary files.
    private final OkHttpClient downloadClient;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public OkHttpProcessor() {
        this(null);
    }

    public OkHttpProcessor(IResponseDelegate delegate) {
        this.delegate = delegate;
        // The same builder produces both clients, so downloadClient must be built before
        // LogInterceptor is added; build copies the interceptor list, so the later add does not
        // reach it.
        OkHttpClient.Builder builder = BASE_CLIENT.newBuilder().authenticator(this::authenticate);
        downloadClient = builder.build();
        client = builder.addInterceptor(new LogInterceptor()).build();
    }

    @Override
    public void get(String url, Map<String, Object> headers, Map<String, Object> params, IHttpCallBack callBack) {
        // Params become URL query parameters; a malformed url makes HttpUrl.get throw here on the
        // caller's thread, not through the callback.
        enqueue(client, newRequest(url, headers, params).get().build(), callBack);
    }

    @Override
    public void post(String url, Map<String, Object> headers, JSONObject params, IHttpCallBack callBack) {
        // Params go in the JSON body, so the URL gets no query parameters.
        enqueue(client, newRequest(url, headers, null).post(jsonBody(params)).build(), callBack);
    }

    @Override
    public String post(String url, Map<String, Object> headers, JSONObject params) throws HttpError {
        Request request = newRequest(url, headers, null).post(jsonBody(params)).build();
        // The tag lets cancelAll find this blocking call too; the whole exchange, including the
        // body read, runs on the calling thread.
        try (Response response = client.newCall(request.newBuilder().tag(this).build()).execute()) {
            checkResponse(response);
            return response.body().string();
        } catch (IOException e) {
            throw new HttpError(e);
        }
    }

    @Override
    public String post(HttpRequest request) throws HttpError {
        // The body map is turned into JSON; a null body ends up as "{}" through jsonBody.
        JSONObject params = request.getBody() == null ? null : new JSONObject(request.getBody());
        return post(request.getUrl(), request.getHeaders(), params);
    }

    /**
     * Same as the asynchronous post but with PUT.
     */
    public void put(String url, Map<String, Object> headers, JSONObject params, IHttpCallBack callBack) {
        enqueue(client, newRequest(url, headers, null).put(jsonBody(params)).build(), callBack);
    }

    @Override
    public void upload(String url, String filePath, String fileName, IHttpCallBack callBack) {
        // The file goes in a single form part named "file", with fileName as the part's file name;
        // no custom headers or query are sent.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(new File(filePath), MediaType.get("application/octet-stream")))
                .build();
        enqueue(client, newRequest(url, null, null).post(body).build(), callBack);
    }

    /**
     * A FileCallBack also hears onStart with the reply's length and onProgress in whole percent.
     */
    @Override
    public void download(String url, Map<String, Object> headers, Map<String, Object> params, String fileDestPath, IHttpCallBack callBack) {
        // A plain IHttpCallBack still gets onSuccess and onFailure, just no start or progress
        // events.
        final FileCallBack fileCallBack = callBack instanceof FileCallBack ? (FileCallBack) callBack : null;
        downloadClient.newCall(newRequest(url, headers, params).get().tag(this).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callBack, new HttpError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    checkResponse(response);
                    // contentLength is -1 when the server does not announce a length; that value
                    // is passed to onStart as is.
                    long total = body.contentLength();
                    if (fileCallBack != null) {
                        mainHandler.post(() -> fileCallBack.onStart(total));
                    }
                    File file = new File(fileDestPath);
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long written = 0;
                        int lastPercent = -1;
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                            written += count;
                            // The product is taken in long so large files do not overflow.
                            // Example: total 20000, first read of 8192 bytes gives 819200 / 20000
                            // = 40. With an unknown length percent stays -1, which equals the
                            // starting lastPercent, so onProgress is never posted.
                            int percent = total > 0 ? (int) (written * 100 / total) : -1;
                            // Only a change in the whole percent posts an event, so a download
                            // posts at most 101 progress events however many reads it takes.
                            if (fileCallBack != null && percent != lastPercent) {
                                lastPercent = percent;
                                mainHandler.post(() -> fileCallBack.onProgress(percent));
                            }
                        }
                    }
                    // Success reports the absolute path of the written file, not the body.
                    mainHandler.post(() -> callBack.onSuccess(file.getAbsolutePath()));
                } catch (HttpError e) {
                    deliverFailure(callBack, e);
                } catch (IOException e) {
                    deliverFailure(callBack, new HttpError(e));
                }
            }
        });
    }

    @Override
    public void download(HttpRequest request, IHttpCallBack callBack) {
        download(request.getUrl(), request.getHeaders(), request.getBody(), request.getDownloadFilePath(), callBack);
    }

    @Override
    public void cancelAll() {
        // The dispatcher is shared, so only calls tagged with this processor are cancelled.
        for (Call call : client.dispatcher().queuedCalls()) {
            // Tags are compared by identity, so only calls built by this instance match.
            if (call.request().tag() == this) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (call.request().tag() == this) {
                call.cancel();
            }
        }
    }

    /**
     * Callers pass the client explicitly; every path in this class uses the logging client here.
     */
    private void enqueue(OkHttpClient httpClient, Request request, IHttpCallBack callBack) {
        httpClient.newCall(request.newBuilder().tag(this).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callBack, new HttpError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    checkResponse(r);
                    // The body is read to a string on the OkHttp thread because string() does
                    // blocking I/O, which must stay off the main thread.
                    String body = r.body().string();
                    mainHandler.post(() -> callBack.onSuccess(body));
                } catch (HttpError e) {
                    deliverFailure(callBack, e);
                } catch (IOException e) {
                    deliverFailure(callBack, new HttpError(e));
                }
            }
        });
    }

    private void deliverFailure(IHttpCallBack callBack, HttpError error) {
        // Every failure, whether a network IOException or a non-2xx reply, reaches the callback
        // through this one main-thread post.
        mainHandler.post(() -> callBack.onFailure(error));
    }

    /**
     * Hands the headers to the delegate, then turns a non-2xx reply into an HttpError whose body
     * is already read, so the callback can read it on the main thread.
     */
    private void checkResponse(Response response) throws HttpError, IOException {
        if (delegate != null) {
            // Header names are case-insensitive, as HTTP has them.
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            Headers responseHeaders = response.headers();
            for (String name : responseHeaders.names()) {
                headers.put(name, responseHeaders.values(name));
            }
            delegate.handleResponseHeaders(headers);
        }
        // isSuccessful covers codes 200 to 299; a 3xx that OkHttp did not follow lands here as an
        // error too.
        if (!response.isSuccessful()) {
            HttpError error = new HttpError(response);
            error.networkResponse();
            throw error;
        }
    }

    /**
     * A request sent with a token that the server refuses (401) gets a new token from the delegate
     * and is sent once more. Requests sent without a token are not retried.
     */
    private Request authenticate(Route route, Response response) {
        // A non-null priorResponse means this 401 already answers a retried or redirected request,
        // so stopping here limits retries to one; returning null lets OkHttp deliver the 401 as
        // the reply.
        if (delegate == null || response.request().header("Authorization") == null || response.priorResponse() != null) {
            return null;
        }
        String token = delegate.updateAccessToken();
        // An empty or null token means the delegate could not refresh, so the 401 goes through
        // unchanged.
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        // header replaces the refused Authorization value rather than adding a second one.
        return response.request().newBuilder().header("Authorization", "Bearer " + token).build();
    }

    /**
     * Values of either map are turned into text with String.valueOf, so a null value is sent as
     * the text "null".
     */
    private static Request.Builder newRequest(String url, Map<String, Object> headers, Map<String, Object> params) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build());
        if (headers != null) {
            for (Map.Entry<String, Object> header : headers.entrySet()) {
                // header replaces any earlier value for the same name, so each name in the map
                // yields one header line.
                builder.header(header.getKey(), String.valueOf(header.getValue()));
            }
        }
        return builder;
    }

    // A null params object is sent as an empty JSON object.
    private static RequestBody jsonBody(JSONObject params) {
        // The JSON media type declares UTF-8, and RequestBody.create encodes the string in that
        // charset.
        return RequestBody.create(params == null ? "{}" : params.toString(), JSON);
    }
}
