package com.bytedance.sdk.openadsdk.core.model;

import org.json.JSONObject;

/** An ad's multi-ad config (its multi-ad scene): how long its end card shows, and its material id. */
public class MaterialInfo {
    private final JSONObject json;
    private int showTime;
    private String materialId;

    private MaterialInfo(JSONObject json) {
        this.json = json;
        refresh();
    }

    /** Null for a null object. */
    public static MaterialInfo fromJson(JSONObject json) {
        return json == null ? null : new MaterialInfo(json);
    }

    /** Reads the values again from the config. */
    public void refresh() {
        showTime = json.optInt("show_time");
        materialId = json.optString("material_id", null);
    }

    public int getShowTime() {
        return showTime;
    }

    public String getMaterialId() {
        return materialId;
    }

    /** The text of the end card's next-ad button ("endcard_next_ad_text"). */
    public String getNextAdText() {
        return json.optString("endcard_next_ad_text", null);
    }

    public JSONObject getMultiAdScene() {
        return json;
    }
}
