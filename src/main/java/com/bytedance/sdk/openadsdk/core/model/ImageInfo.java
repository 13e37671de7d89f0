package com.bytedance.sdk.openadsdk.core.model;

import org.json.JSONObject;

/** An image of an ad (its icon): URL, size, and the key it is cached under (the URL when it has none). */
public class ImageInfo {
    private final JSONObject json;

    ImageInfo(JSONObject json) {
        this.json = json;
    }

    public String getUrl() {
        return json.optString("url", null);
    }

    public int getWidth() {
        return json.optInt("width");
    }

    public int getHeight() {
        return json.optInt("height");
    }

    public String getKey() {
        return json.optString("image_key", getUrl());
    }
}
