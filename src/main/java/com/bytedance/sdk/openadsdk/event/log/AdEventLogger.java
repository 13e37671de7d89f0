/*
 * Reports an ad's load stage as an event under the "load" tag, named "stage_" plus the stage
 * number, e.g. stage 3 gives "stage_3". The source goes under "source" and extraInfo becomes
 * "ad_extra_data".
 */
package com.bytedance.sdk.openadsdk.event.log;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.event.data.EventDataProvider;
import com.bytedance.sdk.openadsdk.monitor.PageEventListener;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;
import com.bytedance.sdk.openadsdk.utils.ParamUtils;

import org.json.JSONObject;

/** Logs an ad's load-stage event (its stage number) with where it came from and the ad's extra data. */
public final class AdEventLogger {
    private AdEventLogger() {
    }

    public static void logEvent(final PageEventListener source, final int stage, final JSONObject extraInfo, AdModel ad) {
        AdEventReporter.report(System.currentTimeMillis(), ad, "load", "stage_" + stage, new EventDataProvider() {
            @Override
            public JSONObject getParams() {
                // String.valueOf of a null source gives the string "null", so the key is always
                // present.
                return ParamUtils.json("source", String.valueOf(source));
            }

            @Override
            public JSONObject getExtraData() {
                // Returned as-is; when it is null, getEventData leaves "ad_extra_data" out.
                return extraInfo;
            }
        });
    }
}
