/*
 * Packs two page sizes, given as [width, height] in dp, and two display densities into one JSON
 * object for a size-mismatch report.
 */
package com.bytedance.sdk.openadsdk.component.reward.controller;

import android.app.Activity;
import android.content.res.Resources;

import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

/** The data of a page-size mismatch event: both sizes in dp and both densities. */
final class SizeReportBuilder {
    private SizeReportBuilder() {
    }

    /**
     * Both arrays must hold at least two entries. density is read from the activity's own
     * resources, while system_density comes from the system-wide resources, so the report shows
     * both values side by side.
     */
    static JSONObject build(Activity activity, float[] sourceSize, float[] systemSize) {
        JSONObject json = new JSONObject();
        try {
            json.put("width", sourceSize[0]);
            json.put("height", sourceSize[1]);
            json.put("system_width", systemSize[0]);
            json.put("system_height", systemSize[1]);
            json.put("density", activity.getResources().getDisplayMetrics().density);
            json.put("system_density", Resources.getSystem().getDisplayMetrics().density);
        } catch (JSONException e) {
            ErrorReporter.report(e, "", "", "", 0, "");
        }
        return json;
    }
}
