// Stand-in for the Facebook SDK's com.facebook.GraphResponse: here always an error without a body.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final String error;

    GraphResponse(String error) {
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return null;
    }

    @Override
    public String toString() {
        return "{GraphResponse error: " + error + "}";
    }
}
