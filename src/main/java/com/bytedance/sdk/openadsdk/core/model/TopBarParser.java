/*
 * Splits a DSL top-bar object once, at parse time, into its "primary" and "secondary" objects;
 * either one is null when it is missing or is not a JSON object.
 */
package com.bytedance.sdk.openadsdk.core.model;

import org.json.JSONObject;

/** Splits a DSL topBar object into its primary and secondary parts. */
public final class TopBarParser {
    private final JSONObject primary;
    private final JSONObject secondary;

    private TopBarParser(JSONObject primary, JSONObject secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * A null top bar throws a NullPointerException here.
     */
    public static TopBarParser parse(JSONObject topBar) {
        return new TopBarParser(topBar.optJSONObject("primary"), topBar.optJSONObject("secondary"));
    }

    public JSONObject getPrimary() {
        return primary;
    }

    public JSONObject getSecondary() {
        return secondary;
    }
}
