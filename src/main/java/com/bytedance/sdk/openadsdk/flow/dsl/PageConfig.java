package com.bytedance.sdk.openadsdk.flow.dsl;

import com.bytedance.sdk.openadsdk.core.model.AdModel;

import org.json.JSONObject;

/** One page of a flow: its DSL object (raw = json), id (= pageId), type and the material bound to it. */
public class PageConfig {
    private JSONObject raw;
    private String id;
    private String type;
    private JSONObject topBar;
    private boolean prerender;
    private AdModel material;

    public void setRaw(JSONObject raw) {
        this.raw = raw;
    }

    public JSONObject getRaw() {
        return raw;
    }

    public JSONObject getJson() {
        return raw;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getPageId() {
        return id;
    }

    public String getPageType() {
        return type;
    }

    public JSONObject getData() {
        return raw;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setTopBar(JSONObject topBar) {
        this.topBar = topBar;
    }

    public void setPrerender(boolean prerender) {
        this.prerender = prerender;
    }

    public void setMaterial(AdModel material) {
        this.material = material;
    }

    public AdModel getMaterial() {
        return material;
    }
}
