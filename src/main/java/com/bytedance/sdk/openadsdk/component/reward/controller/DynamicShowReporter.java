/*
 * Three static helpers. reportShow sends "show" with the caller's data, reportViewShow sends
 * "view_show" with the view's position and visibility, and markShown only sets the ad's shown flag
 * without sending anything. Both reporting helpers stamp the event with the time of the call.
 */
package com.bytedance.sdk.openadsdk.component.reward.controller;

import android.view.View;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.event.data.EventDataProvider;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;
import com.bytedance.sdk.openadsdk.utils.ParamUtils;

import org.json.JSONObject;

/** Sends the show of an ad that a dynamic (template) page showed directly, and marks the ad shown. */
public final class DynamicShowReporter {
    private DynamicShowReporter() {
    }

    public static void reportShow(AdModel ad, String tag, final JSONObject data, final JSONObject originalJson, final String customTag) {
        AdEventReporter.report(System.currentTimeMillis(), ad, tag, "show", new EventDataProvider() {
            @Override
            public JSONObject getParams() {
                // Data passed by the caller wins. When it is null, the parameters hold only
                // custom_tag.
                return data != null ? data : ParamUtils.json("custom_tag", customTag);
            }

            @Override
            public JSONObject getExtraData() {
                // The original JSON is handed to the reporter as extra data, exactly as given.
                return originalJson;
            }
        });
    }

    public static void reportViewShow(final View view, AdModel ad, final int index, final int dynamic, String customTag) {
        AdEventReporter.report(System.currentTimeMillis(), ad, customTag, "view_show", new EventDataProvider() {
            @Override
            public JSONObject getParams() {
                // visible is false for a null view. View.isShown is also false when the view or
                // any of its ancestors is not visible, or when it is not attached to a window.
                return ParamUtils.json("index", index, "dynamic", dynamic, "visible", view != null && view.isShown());
            }
        });
    }

    public static void markShown(AdModel ad, String customTag) {
        // Needs a non-null ad. It only sets the flag and reports nothing.
        ad.setHasReportShow(true);
    }
}
