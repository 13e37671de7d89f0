package com.bytedance.sdk.openadsdk.core.model;

import org.json.JSONObject;

/** The slot an ad was requested for, as its ad's "ad_slot" JSON holds it. */
public class AdSlot {
    private final JSONObject json;

    AdSlot(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    /** 7 for a rewarded video; any other slot is a full-screen video. */
    public int getDurationSlotType() {
        return json.optInt("duration_slot_type");
    }
}
