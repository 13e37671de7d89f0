package com.bytedance.sdk.openadsdk.monitor;

import com.bytedance.sdk.openadsdk.core.model.AdModel;

/** Where an ad event is logged from: the ad, its source type and whether its page is a video page. */
public final class PageEventListener {
    final AdModel ad;
    final int sourceType;
    final boolean video;

    private PageEventListener(int sourceType, boolean video, AdModel ad) {
        this.sourceType = sourceType;
        this.video = video;
        this.ad = ad;
    }

    public static PageEventListener create(int sourceType, boolean video, AdModel ad) {
        return new PageEventListener(sourceType, video, ad);
    }

    @Override
    public String toString() {
        return "source=" + sourceType + ", video=" + video;
    }
}
