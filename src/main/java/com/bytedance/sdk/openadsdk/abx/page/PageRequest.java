/*
 * Holds what one page is built from. The host is fixed when the request is made, and create copies
 * the config's fields once. The projections, the end-card flag and the landing page are set
 * afterwards through setters, so anything that reads them must run after whatever code fills them
 * in. Nothing here checks that values are present, so callers must handle nulls.
 */
package com.bytedance.sdk.openadsdk.abx.page;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.dynamic.link.AdView;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;
import com.bytedance.sdk.openadsdk.landingpage.AdInfo;

import org.json.JSONObject;

/** What a page is built from: its config's id, type and material, the host, and what PageFactory adds (top-bar projections, end-card flag, landing page). */
public final class PageRequest {
    private final AdView host;
    private String type;
    private String pageId;
    private int index;
    private JSONObject extras;
    private String sourceId;
    private int width;
    private int height;
    private AdModel model;
    private boolean prerender;
    private JSONObject primaryProjection;
    private JSONObject secondaryProjection;
    /**
     * Starts true, so the end card stays on unless setShouldShowEndcard(false) is called.
     */
    private boolean shouldShowEndcard = true;
    private AdInfo landingPage;

    /**
     * Private, so every request is made through create and always has its host.
     */
    private PageRequest(AdView host) {
        this.host = host;
    }

    /**
     * The host is stored even when the config is null. That keeps the caller's view reachable from
     * a request that has nothing else in it.
     */
    public static PageRequest create(PageConfig config, AdView host) {
        PageRequest request = new PageRequest(host);
        // With a null config, only the host is set: type, pageId, extras, sourceId and model stay
        // null, index, width and height stay 0, and prerender stays false.
        if (config != null) {
            request.type = config.getType();
            request.pageId = config.getPageId();
            request.index = config.getIndex();
            request.extras = config.getExtras();
            request.sourceId = config.getSourceId();
            request.width = config.getWidth();
            request.height = config.getHeight();
            request.model = config.getModel();
            request.prerender = config.isPrerender();
        }
        return request;
    }

    public String getType() {
        return type;
    }

    public String getPageId() {
        return pageId;
    }

    public int getIndex() {
        return index;
    }

    public JSONObject getExtras() {
        return extras;
    }

    public String getSourceId() {
        return sourceId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public AdModel getModel() {
        return model;
    }

    /** The DSL asks for the page to be rendered ahead, hidden. */
    public boolean isPrerender() {
        return prerender;
    }

    public void setPrimaryProjection(JSONObject primaryProjection) {
        this.primaryProjection = primaryProjection;
    }

    public void setSecondaryProjection(JSONObject secondaryProjection) {
        this.secondaryProjection = secondaryProjection;
    }

    public void setShouldShowEndcard(boolean shouldShowEndcard) {
        this.shouldShowEndcard = shouldShowEndcard;
    }

    public boolean shouldShowEndcard() {
        return shouldShowEndcard;
    }

    public JSONObject getPrimaryProjection() {
        return primaryProjection;
    }

    public JSONObject getSecondaryProjection() {
        return secondaryProjection;
    }

    public void setLandingPage(AdInfo landingPage) {
        this.landingPage = landingPage;
    }

    public AdInfo getLandingPage() {
        return landingPage;
    }
}
