package com.bytedance.sdk.openadsdk.flow.link;

import java.util.Map;

/** Reads values from an event's data map. */
public final class LinkUtils {
    private LinkUtils() {
    }

    public static Object getValue(Map<String, ?> map, String key, Object defaultValue) {
        Object value = map == null ? null : map.get(key);
        return value == null ? defaultValue : value;
    }

    /** A number's int value; a missing or non-numeric value gives the default. */
    public static int getInt(Map<String, ?> map, String key, int defaultValue) {
        Object value = getValue(map, key, null);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }
}
