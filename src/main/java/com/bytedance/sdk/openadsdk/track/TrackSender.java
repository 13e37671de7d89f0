package com.bytedance.sdk.openadsdk.track;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;

/** Sends an ad's third-party tracks (e.g. "videoPercent30"). */
public final class TrackSender {
    private static final TrackSender INSTANCE = new TrackSender();

    private TrackSender() {
    }

    public static TrackSender getInstance() {
        return INSTANCE;
    }

    public void send(String track, AdModel ad) {
        AdEventReporter.sendEvent("track", track, ad);
    }
}
