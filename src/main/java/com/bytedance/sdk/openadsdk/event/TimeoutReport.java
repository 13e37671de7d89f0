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

    /** An event with its label and a code (e.g. a close no listener heard). */
    public static void sendEvent(AdModel ad, String label, int code) {
        report(ad, label, ad == null ? null : ad.getEventTag(), String.valueOf(code));
    }

    /** An event under the tag, with its kind and detail (e.g. why the activity was recreated). */
    public static void sendEventWithExtra(AdModel ad, String label, String tag, String kind, String detail) {
        report(ad, label, tag, kind + ":" + detail);
    }

    public static void sendEventWithLabel(AdModel ad, String label, String tag, String extra) {
        report(ad, label, tag, extra);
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
