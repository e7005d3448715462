package com.solbenor.tool;

import com.google.gson.Gson;

/**
 * JSON through Gson: public fields by name, e.g. a Point is {"x":2400,"y":1080}.
 */
public class JsonTool {
    private static final Gson gson = new Gson();

    /**
     * Null for null, empty or malformed text.
     */
    public static <T> T toObj(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toStr(Object obj) {
        return gson.toJson(obj);
    }
}
