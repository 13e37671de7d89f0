package com.bytedance.sdk.openadsdk.core.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The ads of one ad response; each ad is linked back to it, so a dynamic-link ad reaches its linked materials. */
public class AdResponse {
    private final List<AdModel> adList;
    private int renderMode;
    private int currentIndex;

    public AdResponse(List<AdModel> ads) {
        adList = Collections.unmodifiableList(new ArrayList<>(ads));
        for (AdModel ad : adList) {
            ad.setAdResponse(this);
        }
    }

    public List<AdModel> getAdList() {
        return adList;
    }

    /** A response holds at least one ad. */
    public boolean isValid() {
        return !adList.isEmpty();
    }

    /** The ad being shown. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public AdModel getFirstMaterial() {
        return adList.isEmpty() ? null : adList.get(0);
    }

    /** How the ads are shown; 0 sends them to the legacy full-screen player. */
    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public String getDebugInfo() {
        return "{renderMode=" + renderMode + ", ads=" + adList.size() + "}";
    }
}
