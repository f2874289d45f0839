/*
 * Wraps one shared Gson instance that is used for both directions of conversion.
 */
package cn.org.bjca.signet.component.core.utils;

import com.google.gson.Gson;

/**
 * JSON 与对象互转（Gson）。空串或非 JSON 的文字转对象时返回 null。
 */
public final class JsonUtil {

    private static final Gson gson = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object object) {
        if (object == null) {
            // A null object gives null rather than the text null.
            return null;
        }
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (StringUtil.isNullOrEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
