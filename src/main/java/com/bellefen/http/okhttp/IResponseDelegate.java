package com.bellefen.http.okhttp;

import java.util.List;
import java.util.Map;

/**
 * The client's hooks into its owner: a new access token when the server refuses the one sent, and
 * the headers of every reply.
 */
public interface IResponseDelegate {

    String updateAccessToken();

    void handleResponseHeaders(Map<String, List<String>> headers);
}
