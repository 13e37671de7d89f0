package com.bytedance.sdk.openadsdk.landingpage;

import com.bytedance.sdk.openadsdk.abx.page.PageRequest;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;
import com.bytedance.sdk.openadsdk.flow.landing.AdInfoResolver;

/**
 * A landing page's ad: the page it belongs to (its id is the name its events go under and the key
 * its clicks are counted under), its type, its material, the URL it opens, and which top-bar parts
 * show over it (first: primary, second: secondary, third: the page's own top bar).
 */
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
    private boolean firstEnabled;
    private boolean secondEnabled;
    private boolean thirdEnabled;
    private boolean shown;

    /** The landing page of a page being built: the config's id and material, the request's index and top-bar parts. */
    public static AdInfo create(PageConfig config, PageRequest request, String type, String url) {
        AdInfo info = new AdInfo();
        info.pageId = config == null ? null : config.getPageId();
        info.adModel = config == null ? null : config.getModel();
        info.index = request == null ? 0 : request.getIndex();
        info.pageType = type;
        info.url = url;
        info.firstEnabled = request != null && request.getPrimaryProjection() != null;
        info.secondEnabled = request != null && request.getSecondaryProjection() != null;
        info.thirdEnabled = config != null && config.getTopBar() != null;
        return info;
    }

    /** The landing page that PageFactory put on the page's config; null for a page without one. */
    public static AdInfo fromConfig(PageConfig config) {
        return config == null ? null : config.getLandingPage();
    }

    public String getName() {
        return pageId;
    }

    public String getKey() {
        return pageId;
    }

    public String getPageType() {
        return pageType;
    }

    public int getIndex() {
        return index;
    }

    public AdModel getAdModel() {
        return adModel;
    }

    public String getUrl() {
        return url;
    }

    /** A landing page that can be shown: it has its page and its material. */
    public boolean isValid() {
        return pageId != null && adModel != null;
    }

    /** The source as a number: 0 unknown, 1 end card direct, 2 no creative direct. */
    public int getType() {
        return AdInfoResolver.resolveSourceType(adModel).ordinal();
    }

    /** The page stands for the ad's end card. */
    public boolean isEndcard() {
        return AdInfoResolver.resolveSourceType(adModel) == SourceType.ENDCARD_DIRECT;
    }

    /** The ad has no creative of its own and goes straight to its landing page. */
    public boolean isLandingPreferred() {
        return AdInfoResolver.resolveSourceType(adModel) == SourceType.NO_CREATIVE_DIRECT;
    }

    /** Whether the user-idle popup was shown over this landing page; it is offered once. */
    public boolean isShown() {
        return shown;
    }

    public void markShown() {
        shown = true;
    }

    public boolean isFirstEnabled() {
        return firstEnabled;
    }

    public boolean isSecondEnabled() {
        return secondEnabled;
    }

    public boolean isThirdEnabled() {
        return thirdEnabled;
    }

    public String describe() {
        return pageType + "#" + pageId + "#" + index + "#" + url;
    }
}
