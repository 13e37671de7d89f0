/*
 * Sends one "show" event per material, either at once or held back until the caller flushes.
 * Materials are deduplicated by identity, so the same AdModel instance is recorded once however
 * often recordShow is called, while two equal but distinct instances each count. Each show is
 * wrapped in a Runnable that marks the material as reported and sends the event. It runs at once
 * when tracking is on or the caller sets needReport, and otherwise waits in the queue for flush().
 */
package com.bytedance.sdk.openadsdk.dynamic.track;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.event.data.EventDataProvider;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;
import com.bytedance.sdk.openadsdk.report.VideoProgressTracker;
import com.bytedance.sdk.openadsdk.utils.ParamUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Records the shows of a dynamic-link show's materials, once per material, with their page's report
 * parameters. A show is sent at once while tracking or when asked to; otherwise it waits for flush().
 */
public class EventTracker {
    private final Set<AdModel> recorded = Collections.newSetFromMap(new IdentityHashMap<AdModel, Boolean>());
    private final List<Runnable> pending = new ArrayList<>();
    private boolean tracking;

    public void recordShow(final String pageId, final AdModel material, final String tag,
                           final VideoProgressTracker progress, final boolean whiteScreen, boolean needReport,
                           final Map<String, Object> reportParams) {
        // The material is marked recorded before its show is sent, so a queued show that flush()
        // never runs still blocks any later show of that material.
        if (material == null || !recorded.add(material)) {
            return;
        }
        Runnable send = () -> {
            material.setHasReportShow(true);
            AdEventReporter.report(System.currentTimeMillis(), material, tag, "show", new EventDataProvider() {
                @Override
                public JSONObject getParams() {
                    // Built inside getParams, so video_started is read when the reporter asks for
                    // the params, not when recordShow ran; reportParams are merged on top of the
                    // three fixed keys.
                    return ParamUtils.putAll(ParamUtils.json("page_id", pageId, "white_screen", whiteScreen,
                            "video_started", progress != null && progress.isShowStart()), reportParams);
                }
            });
        };
        if (tracking || needReport) {
            send.run();
        } else {
            pending.add(send);
        }
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    public boolean isTracking() {
        return tracking;
    }

    public void flush() {
        // Copies then clears the queue before running, so a show queued during the loop waits for
        // the next flush instead of changing the list being iterated.
        List<Runnable> shows = new ArrayList<>(pending);
        pending.clear();
        for (Runnable send : shows) {
            send.run();
        }
    }
}
