/*
 * Wraps a close model, the player and the progress tracker in an event provider and sends it under
 * tag video with no ad model.
 */
package com.bytedance.sdk.openadsdk.report.video.sender;

import com.bytedance.sdk.openadsdk.event.data.EventDataProvider;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;
import com.bytedance.sdk.openadsdk.report.VideoProgressTracker;
import com.bytedance.sdk.openadsdk.report.video.model.close.VideoCloseModel;

import org.json.JSONObject;

import playback.Player;

/** Sends a video's close report (tag "video", label "close") with the quartiles it reached. */
public final class VideoEventSender {
    private VideoEventSender() {
    }

    public static void sendVideoClose(final Player player, final VideoCloseModel model, final VideoProgressTracker progress) {
        // The JSON is built inside getParams, so it holds the model, player and progress values at
        // the moment the provider is read.
        AdEventReporter.report(System.currentTimeMillis(), null, "video", "close", new EventDataProvider() {
            @Override
            public JSONObject getParams() {
                JSONObject data = model.toJson();
                try {
                    // A null player is recorded as -1, and a null progress leaves out all four
                    // quartile keys.
                    data.put("player_state", player == null ? -1 : player.getState());
                    if (progress != null) {
                        data.put("first_quartile", progress.isFirstQuartile()).put("mid", progress.isMid())
                                .put("third_quartile", progress.isThirdQuartile()).put("full", progress.isFull());
                    }
                } catch (Exception ignored) {
                    // booleans and ints always fit
                }
                // If a put fails, the data keeps whatever keys went in before it.
                return data;
            }
        });
    }
}
