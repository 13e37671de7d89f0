package com.bytedance.sdk.openadsdk.abx.link;

import org.json.JSONObject;

/** A track event to send: its name and its JSON data. */
public final class TrackEvent {
    private String name;
    private JSONObject data;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
