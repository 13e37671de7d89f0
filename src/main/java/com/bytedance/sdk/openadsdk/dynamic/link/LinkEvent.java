package com.bytedance.sdk.openadsdk.dynamic.link;

import org.json.JSONObject;

/** An event of a dynamic-link show (e.g. "ad_show", "ad_click", "dynamic_link_track") with its data. */
public final class LinkEvent {
    private final String name;
    private final JSONObject data;

    public LinkEvent(String name, JSONObject data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public JSONObject getData() {
        return data;
    }
}
