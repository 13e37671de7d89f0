package com.bytedance.sdk.openadsdk.event;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.event.data.EventDataProvider;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;
import com.bytedance.sdk.openadsdk.utils.ParamUtils;

import org.json.JSONObject;

/** Sends a timeout of an ad's page (its label, e.g. "play_video_time_out") under the ad's event tag. */
public final class TimeoutReport {
    private TimeoutReport() {
    }

    public static void report(AdModel ad, String label, String tag, final String extra) {
        AdEventReporter.report(System.currentTimeMillis(), ad, tag, label, new EventDataProvider() {
            @Override
            public JSONObject getParams() {
                return ParamUtils.json("extra", extra);
            }
        });
    }
}
