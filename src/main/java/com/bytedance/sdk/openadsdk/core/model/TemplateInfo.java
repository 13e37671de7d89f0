package com.bytedance.sdk.openadsdk.core.model;

import org.json.JSONObject;

/** An ad's template (the top bar's "tpl_info", the end card's "ugen_endcard" and "ugen_overlay"): the template JSON ("template") and the data it binds ("data"). */
public class TemplateInfo {
    private final JSONObject template;
    private final JSONObject data;

    TemplateInfo(JSONObject json) {
        template = json.optJSONObject("template");
        JSONObject bound = json.optJSONObject("data");
        data = bound == null ? new JSONObject() : bound;
    }

    public boolean isValid() {
        return template != null;
    }

    public JSONObject getTemplate() {
        return template;
    }

    public JSONObject getData() {
        return data;
    }
}
