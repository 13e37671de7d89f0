package com.bytedance.sdk.openadsdk.core.model;

import org.json.JSONObject;

/** An ad's landing-page settings: how long its page may take to load ("timeout", seconds; 10 when not given). */
public class LandingPageConfig {
    private final JSONObject json;

    LandingPageConfig(JSONObject json) {
        this.json = json;
    }

    public long getTimeoutSeconds() {
        return json.optLong("timeout", 10);
    }
}
