package com.bytedance.sdk.openadsdk.core.model;

import com.bytedance.sdk.openadsdk.core.vast.AdContainer;

import org.json.JSONObject;

/** An ad's media material; its tracker sends the VAST pings of a VAST ad and keeps the play position. */
public class AdMaterial {
    private final AdContainer tracker;

    AdMaterial(JSONObject vast) {
        tracker = new AdContainer(vast);
    }

    public AdContainer getTracker() {
        return tracker;
    }
}
