/*
 * Wraps one shared Gson instance for turning beans into JSON and back.
 */
package com.elrevex.enterprisehouse100.http.okgo.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson in one place: beans to JSON and back.
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /**
     * Parses the text as a JSON array and converts each element to the class, in order. Text that
     * is not an array makes getAsJsonArray throw IllegalStateException, and an empty array gives
     * an empty list.
     */
    public static <T> List<T> toList(String json, Class<T> type) {
        List<T> list = new ArrayList<>();
        JsonArray array = JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement element : array) {
            list.add(GSON.fromJson(element, type));
        }
        return list;
    }
}
