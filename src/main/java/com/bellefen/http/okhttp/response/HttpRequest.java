/*
 * Holds one request's URL, headers, body params and download path, fixed once built; Builder
 * collects the values and build() hands itself to the private constructor, which copies each field
 * across.
 */
package com.bellefen.http.okhttp.response;

import java.util.Map;

/**
 * One request for FCHttpClient: the address, optional headers and body params, and for a download
 * the file to write.
 */
public class HttpRequest {

    private final String url;
    private final Map<String, Object> headers;
    private final Map<String, Object> body;
    private final String downloadFilePath;

    /**
     * The maps are kept by reference, so changes made to them after build still show through the
     * getters.
     */
    private HttpRequest(Builder builder) {
        url = builder.url;
        headers = builder.headers;
        body = builder.body;
        downloadFilePath = builder.downloadFilePath;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public Map<String, Object> getBody() {
        return body;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    /**
     * Any setter left uncalled leaves its field null, and build() checks nothing, so a request
     * without a URL can still be built.
     */
    public static class Builder {

        private String url;
        private Map<String, Object> headers;
        private Map<String, Object> body;
        private String downloadFilePath;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder headers(Map<String, Object> headers) {
            this.headers = headers;
            return this;
        }

        public Builder body(Map<String, Object> body) {
            this.body = body;
            return this;
        }

        public Builder downloadFilePath(String downloadFilePath) {
            this.downloadFilePath = downloadFilePath;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
