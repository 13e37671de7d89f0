/*
 * An immutable pair of top-bar parts that ProjectionResolver returns for a page; either part may
 * be null when neither the flow nor the page supplies it.
 */
package com.bytedance.sdk.openadsdk.flow.projection;

import org.json.JSONObject;

/** A page's top-bar parts: primary and secondary. */
public final class ProjectionResult {
    private final JSONObject primary;
    private final JSONObject secondary;

    public ProjectionResult(JSONObject primary, JSONObject secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public JSONObject getPrimary() {
        return primary;
    }

    public JSONObject getSecondary() {
        return secondary;
    }
}
