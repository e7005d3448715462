package com.bellefen.http.okhttp.callback;

import com.bellefen.http.okhttp.IHttpCallBack;
import com.bellefen.http.okhttp.exception.HttpError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the reply on as a JSONObject. A body that is not a JSON object is a failure.
 */
public abstract class JsonCallBack implements IHttpCallBack {

    @Override
    public void onSuccess(String response) {
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            onFailure(new HttpError("Response is not a JSON object", e));
            return;
        }
        onSuccess(json);
    }

    public abstract void onSuccess(JSONObject response);
}
