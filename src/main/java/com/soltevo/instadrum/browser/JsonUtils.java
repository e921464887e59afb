package com.soltevo.instadrum.browser;

import com.google.a.f;
import com.google.a.g;

import java.lang.reflect.Type;

public final class JsonUtils {

    private static f gson;
    private static f gsonPretty;

    static {
        gson = new g().b();
        gsonPretty = new g().a().b();
    }

    public static String toJson(Object bean) {
        return gson.a(bean);
    }

    public static String toPrettyJson(Object bean) {
        return gsonPretty.a(bean);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return gson.a(json, typeOfT);
    }

}
