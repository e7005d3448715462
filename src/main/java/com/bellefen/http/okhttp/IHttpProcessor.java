package com.bellefen.http.okhttp;

import com.bellefen.http.okhttp.exception.HttpError;
import com.bellefen.http.okhttp.response.HttpRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * What HttpHelper and FCHttpClient hand their requests to. GET params go into the query, POST
 * params are sent as a JSON body, and downloads are written to fileDestPath.
 */
public interface IHttpProcessor {

    void get(String url, Map<String, Object> headers, Map<String, Object> params, IHttpCallBack callBack);

    void post(String url, Map<String, Object> headers, JSONObject params, IHttpCallBack callBack);

    String post(String url, Map<String, Object> headers, JSONObject params) throws HttpError;

    String post(HttpRequest request) throws HttpError;

    void upload(String url, String filePath, String fileName, IHttpCallBack callBack);

    void download(String url, Map<String, Object> headers, Map<String, Object> params, String fileDestPath, IHttpCallBack callBack);

    void download(HttpRequest request, IHttpCallBack callBack);

    void cancelAll();
}
