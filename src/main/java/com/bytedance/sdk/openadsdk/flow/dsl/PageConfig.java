package com.bytedance.sdk.openadsdk.flow.dsl;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.landingpage.AdInfo;

import org.json.JSONObject;

/**
 * One page of a flow: its DSL object (raw = json = data = extras), id (= pageId), type and the
 * material bound to it (material = model). PageFactory adds the end-card flag and the landing page;
 * a presenter's config also carries the page's index, source id and size.
 */
public class PageConfig {
    private JSONObject raw;
    private String id;
    private String type;
    private JSONObject topBar;
    private boolean prerender;
    private AdModel material;
    private int index;
    private String sourceId;
    private int width;
    private int height;
    private Boolean endcardFlag;
    private AdInfo landingPage;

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

    public void setExtras(JSONObject extras) {
        this.raw = extras;
    }

    public JSONObject getExtras() {
        return raw;
    }

    public void setPageId(String pageId) {
        this.id = pageId;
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

    /** The page's own topBar override; null when it has none. */
    public JSONObject getTopBar() {
        return topBar;
    }

    public void setPrerender(boolean prerender) {
        this.prerender = prerender;
    }

    public boolean isPrerender() {
        return prerender;
    }

    public void setMaterial(AdModel material) {
        this.material = material;
    }

    public AdModel getMaterial() {
        return material;
    }

    public void setModel(AdModel model) {
        this.material = model;
    }

    public AdModel getModel() {
        return material;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    /** Whether the page may show its end card (false when a later material follows). */
    public void setEndcardFlag(Boolean endcardFlag) {
        this.endcardFlag = endcardFlag;
    }

    public void setLandingPage(AdInfo landingPage) {
        this.landingPage = landingPage;
    }

    public AdInfo getLandingPage() {
        return landingPage;
    }

    /** Drops what an earlier build of the page added (end-card flag, landing page); the bound material stays. */
    public void reset() {
        endcardFlag = null;
        landingPage = null;
    }
}
