package com.bytedance.sdk.openadsdk.flow.dsl;

import org.json.JSONObject;

/** One action of a rule: its type (such as "page.goto") and its args (= json, e.g. the goto target {"id": ...}). */
public class ActionConfig {
    private String type;
    private JSONObject args;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setArgs(JSONObject args) {
        this.args = args;
    }

    public JSONObject getJson() {
        return args;
    }
}
