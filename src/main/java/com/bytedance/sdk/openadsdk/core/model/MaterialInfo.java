package com.bytedance.sdk.openadsdk.core.model;

import org.json.JSONObject;

/** The multi-ad scene of a material, as the JSON it came from. */
public class MaterialInfo {
    private final JSONObject json;

    private MaterialInfo(JSONObject json) {
        this.json = json;
    }

    public static MaterialInfo fromJson(JSONObject json) {
        return new MaterialInfo(json);
    }

    public JSONObject getMultiAdScene() {
        return json;
    }
}
