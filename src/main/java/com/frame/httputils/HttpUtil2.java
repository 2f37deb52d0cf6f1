/*
 * One shared Gson turns JSON text into an instance of the given class; malformed JSON yields null
 * instead of a JsonSyntaxException.
 */
package com.frame.httputils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class HttpUtil2 {

    private static final Gson GSON = new Gson();

    public static <T> T parsingJson(Class<T> cls, String json) {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
