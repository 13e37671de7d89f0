package com.bytedance.sdk.openadsdk.abx.link;

import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;

import org.json.JSONObject;

/**
 * The timing spec of one page of the flow, read from the "countdown" object of its DSL entry (all
 * times in seconds): the page countdown ("enabled", "maxSeconds"), what the page allows
 * ("popupAvailable", "nextAdAvailable", "endcardVisible"), the landing-page popup and next-ad tips
 * ("waitingForLoading", "stayCurrent", "nextAdTipsDelay", "nextAd", "maxPopupCount", "waitSeconds")
 * and the playable "5+5" and popup timings ("playable", "loadingComplete", "legacyCountdownEnabled",
 * "popupEnabled", "popupNextAdEnabled", "popupUserWaitTime", "waitTipsTime", "autoToNextTime",
 * "nextAdTipsShowTime", "maxShowTime").
 */
public final class SpecPageInfo {
    private final String pageId;
    private final String type;
    private final JSONObject spec;

    public SpecPageInfo(PageConfig page) {
        this.pageId = page.getPageId();
        this.type = page.getType();
        JSONObject countdown = page.getRaw() == null ? null : page.getRaw().optJSONObject("countdown");
        this.spec = countdown == null ? new JSONObject() : countdown;
    }

    public String getPageId() {
        return pageId;
    }

    /** The page's type; the top bar reads it as its scene. */
    public String getStatus() {
        return type;
    }

    public boolean isCountdownEnabled() {
        return spec.optBoolean("enabled");
    }

    public int getSpecMaxSeconds() {
        return spec.optInt("maxSeconds");
    }

    public boolean isPopupAvailable() {
        return spec.optBoolean("popupAvailable");
    }

    public boolean isNextAdAvailable() {
        return spec.optBoolean("nextAdAvailable");
    }

    public boolean isEndcardVisible() {
        return spec.optBoolean("endcardVisible");
    }

    public boolean isWaitingForLoading() {
        return spec.optBoolean("waitingForLoading");
    }

    public boolean isStayCurrent() {
        return spec.optBoolean("stayCurrent");
    }

    public int getNextAdTipsDelay() {
        return spec.optInt("nextAdTipsDelay");
    }

    public boolean hasNextAd() {
        return spec.optBoolean("nextAd");
    }

    public int getMaxPopupCount() {
        return spec.optInt("maxPopupCount");
    }

    public int getWaitSeconds() {
        return spec.optInt("waitSeconds");
    }

    public boolean isPlayableAvailable() {
        return spec.optBoolean("playable");
    }

    public boolean isLoadingComplete() {
        return spec.optBoolean("loadingComplete");
    }

    public boolean isLegacyEnabled() {
        return spec.optBoolean("legacyCountdownEnabled");
    }

    public boolean isPopupEnabled() {
        return spec.optBoolean("popupEnabled");
    }

    public boolean isPopupNextAdEnabled() {
        return spec.optBoolean("popupNextAdEnabled");
    }

    public int getPopupUserWaitSeconds() {
        return spec.optInt("popupUserWaitTime");
    }

    public int getWaitTipsSeconds() {
        return spec.optInt("waitTipsTime");
    }

    public int getAutoToNextSeconds() {
        return spec.optInt("autoToNextTime");
    }

    public int getNextAdTipsSeconds() {
        return spec.optInt("nextAdTipsShowTime");
    }

    public int getMaxShowSeconds() {
        return spec.optInt("maxShowTime");
    }
}
