package com.bytedance.sdk.openadsdk.flow.dsl;

import org.json.JSONObject;

/** The flow's static config and the platform its top bar renders on. */
public class StaticConfig {
    private JSONObject raw;
    private String renderPlatform;

    public void setRaw(JSONObject raw) {
        this.raw = raw;
    }

    public void setRenderPlatform(String renderPlatform) {
        this.renderPlatform = renderPlatform;
    }
}
