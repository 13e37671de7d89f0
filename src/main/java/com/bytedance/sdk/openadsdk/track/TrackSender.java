package com.bytedance.sdk.openadsdk.track;

import callback.TrackCallback;
import com.bykv.vk.openvk.core.media.request.model.TextureHolder;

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

    /** Sends the end-card show track of the holder's ad ("material_meta") and reports the result. */
    public static void send(TextureHolder holder, TrackCallback callback) {
        Object ad = holder.get("material_meta");
        if (!(ad instanceof AdModel)) {
            callback.onError(holder, 1, "no material");
            return;
        }
        INSTANCE.send("endcard_show", (AdModel) ad);
        callback.onComplete(holder, 0);
    }

    public void send(String track, AdModel ad) {
        AdEventReporter.sendEvent("track", track, ad);
    }
}
