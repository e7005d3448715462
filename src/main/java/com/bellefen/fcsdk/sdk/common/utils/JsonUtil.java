/*
 * Converts between objects, JSON text and org.json objects using Gson, building a new Gson for
 * every call. The parsing helpers log a JsonSyntaxException and return null instead of throwing,
 * so callers must check for null. toJSONObject and the asset reader instead let JSONException and
 * IOException reach the caller.
 */
package com.bellefen.fcsdk.sdk.common.utils;

import android.app.Activity;
import android.content.res.AssetManager;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static <T> String toJSONString(T obj) {
        return new Gson().toJson(obj);
    }

    public static <T> T toObject(String json, Class<T> cls) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            FCLog.e(e.getMessage());
            return null;
        }
    }

    public static <T> T toObject(JsonElement json, Class<T> cls) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            FCLog.e(e.getMessage());
            return null;
        }
    }

    /**
     * The element type comes only from typeToken; nothing checks that it matches T, so a
     * mismatched token surfaces later as a ClassCastException at the caller.
     */
    public static <T> List<T> toList(String json, TypeToken<?> typeToken) {
        try {
            return new Gson().fromJson(json, typeToken.getType());
        } catch (JsonSyntaxException e) {
            FCLog.e(e.getMessage());
            return null;
        }
    }

    /**
     * The map type comes only from typeToken, as in toList.
     */
    public static <K, V> Map<K, V> toMap(String json, TypeToken<?> typeToken) {
        try {
            return new Gson().fromJson(json, typeToken.getType());
        } catch (JsonSyntaxException e) {
            FCLog.e(e.getMessage());
            return null;
        }
    }

    /**
     * The object's Gson form as a JSONObject.
     */
    public static JSONObject toJSONObject(Object obj) throws JSONException {
        // Goes through a Gson string first, so the result follows Gson's field naming and omits
        // nulls as Gson does by default.
        return new JSONObject(toJSONString(obj));
    }

    public static JSONObject getJSONObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            FCLog.e(e.getMessage());
            return null;
        }
    }

    public static JSONObject getJSONObject(Activity activity, String name)throws IOException, JSONException {
        AssetManager am = activity.getAssets();
        InputStream is = am.open(name);
        InputStreamReader inputStreamReader = new InputStreamReader(is);
        StringBuilder builder = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        try {
            String line = bufferedReader.readLine();
            while (line != null) {
                // readLine drops line terminators, so the asset's lines are joined with nothing
                // between them before parsing.
                builder.append(line);
                line = bufferedReader.readLine();
            }
        } finally {
            // Closing the BufferedReader also closes the asset stream beneath it.
            bufferedReader.close();
        }
        return new JSONObject(builder.toString());
    }
}
