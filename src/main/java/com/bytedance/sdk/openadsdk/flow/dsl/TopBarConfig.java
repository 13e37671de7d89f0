/*
 * Stores the flow-wide top bar; ProjectionResolver reads primary and secondary from it and
 * replaces either one with the page's own topBar part when the page has one.
 */
package com.bytedance.sdk.openadsdk.flow.dsl;

import org.json.JSONObject;

/** The flow's top bar: initially hidden or not, and its primary and secondary parts. */
public class TopBarConfig {
    /**
     * False unless setInitialHidden is called.
     */
    private boolean initialHidden;
    private JSONObject primary;
    private JSONObject secondary;

    public void setInitialHidden(boolean initialHidden) {
        this.initialHidden = initialHidden;
    }

    public boolean isInitialHidden() {
        return initialHidden;
    }

    public void setPrimary(JSONObject primary) {
        this.primary = primary;
    }

    public void setSecondary(JSONObject secondary) {
        this.secondary = secondary;
    }

    public JSONObject getPrimary() {
        return primary;
    }

    public JSONObject getSecondary() {
        return secondary;
    }
}
