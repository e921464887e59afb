/*
 * Static JSON helpers backed by two Gson instances built once at class load. The compact one
 * serves toJson and fromJson, and the pretty-printing one serves toPrettyJson.
 */
package com.soltevo.instadrum.browser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public final class JsonUtils {

    private static Gson gson;
    private static Gson gsonPretty;

    static {
        gson = new GsonBuilder().create();
        gsonPretty = new GsonBuilder().setPrettyPrinting().create();
    }

    public static String toJson(Object bean) {
        return gson.toJson(bean);
    }

    public static String toPrettyJson(Object bean) {
        return gsonPretty.toJson(bean);
    }

    /**
     * Takes a reflective Type, so generic targets such as lists keep their element type.
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

}
