/*
 * Turns video events into ad events under the "video" tag, each named by its label. Most methods
 * take the layout and send it with the ad model the layout returns; a null layout sends with a
 * null ad. reportPlay instead uses the ad it is given and builds its own params from the play
 * config. The builder-based methods send the builder's JSON, and the start and play_track events
 * also add the video's URL.
 */
package com.bytedance.sdk.openadsdk.event.video.report;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.video.controller.VideoPlayConfig;
import com.bytedance.sdk.openadsdk.core.video.layout.VideoLayout;
import com.bytedance.sdk.openadsdk.event.VideoInfo;
import com.bytedance.sdk.openadsdk.event.data.EventDataProvider;
import com.bytedance.sdk.openadsdk.event.video.model.VideoEventModel;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;
import com.bytedance.sdk.openadsdk.utils.ParamUtils;

import org.json.JSONObject;

/** Sends an ad video's events (tag "video"): start, play, progress, track, loop change and error. */
public final class VideoEventReporter {
    private VideoEventReporter() {
    }

    public static void reportLoopChange(VideoLayout layout, boolean looping, String reason) {
        // Sent as two keys, e.g. looping=true with the given reason.
        send(layout, "loop_change", ParamUtils.json("looping", looping, "reason", reason));
    }

    public static void reportProgress(VideoLayout layout, VideoEventModel.Builder builder) {
        send(layout, "progress", builder.toJson());
    }

    public static void reportPlay(AdModel ad, VideoLayout layout, VideoPlayConfig config) {
        // With a null config, "config" holds the string "null" and the url value is null.
        send(ad, "play", ParamUtils.json("config", String.valueOf(config), "url", config == null ? null : config.getUrl()));
    }

    public static void reportPlayEvent(VideoLayout layout, VideoEventModel.Builder builder) {
        send(layout, "play_event", builder.toJson());
    }

    public static void reportPlayTrack(VideoLayout layout, VideoEventModel.Builder builder, VideoInfo info) {
        send(layout, "play_track", withUrl(builder, info));
    }

    public static void reportStart(Context context, VideoLayout layout, VideoEventModel.Builder builder, VideoInfo info) {
        send(layout, "start", withUrl(builder, info));
    }

    public static void reportError(VideoLayout layout, VideoEventModel.Builder builder) {
        send(layout, "error", builder.toJson());
    }

    private static JSONObject withUrl(VideoEventModel.Builder builder, VideoInfo info) {
        // Adds "url" to the caller's builder itself, so that builder keeps the URL for any later
        // report; with null info, the JSON is sent unchanged.
        return (info == null ? builder : builder.put("url", info.getUrl())).toJson();
    }

    private static void send(VideoLayout layout, String label, JSONObject data) {
        // Resolves the ad from the layout, e.g. reportError(null, b) sends b's JSON with a null
        // ad.
        send(layout == null ? null : layout.getAdModel(), label, data);
    }

    private static void send(AdModel ad, String label, final JSONObject data) {
        // The timestamp is taken at send time, and the params are the captured JSON object itself,
        // so builder changes made before the reporter reads it still show up.
        AdEventReporter.report(System.currentTimeMillis(), ad, "video", label, new EventDataProvider() {
            @Override
            public JSONObject getParams() {
                return data;
            }
        });
    }
}
