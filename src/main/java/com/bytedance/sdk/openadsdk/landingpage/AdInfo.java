package com.bytedance.sdk.openadsdk.landingpage;

import com.bytedance.sdk.openadsdk.abx.page.PageRequest;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;

/** A landing page's ad: the page it belongs to, its type, its material and the URL it opens. */
public class AdInfo {

    /** Where a landing page's content comes from. */
    public enum SourceType {
        UNKNOWN,
        ENDCARD_DIRECT,
        NO_CREATIVE_DIRECT
    }

    private String pageId;
    private String pageType;
    private int index;
    private AdModel adModel;
    private String url;

    /** The landing page of a page being built: the config's id and material, the request's index. */
    public static AdInfo create(PageConfig config, PageRequest request, String type, String url) {
        AdInfo info = new AdInfo();
        info.pageId = config == null ? null : config.getPageId();
        info.adModel = config == null ? null : config.getModel();
        info.index = request == null ? 0 : request.getIndex();
        info.pageType = type;
        info.url = url;
        return info;
    }

    public AdModel getAdModel() {
        return adModel;
    }

    public String getUrl() {
        return url;
    }
}
