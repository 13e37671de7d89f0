package com.bykv.vk.openvk.core.media.request.model;

import java.util.HashMap;
import java.util.Map;

/** The values a track request carries (its ad, its slot, ...). */
public class TextureHolder {
    private final Map<String, Object> values = new HashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }
}
