package com.bytedance.sdk.openadsdk.abx.link;

import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the click parameters a page hands to its script bridge. */
public final class ParamsBuilder {
    private ParamsBuilder() {
    }

    /** Adds the ad's show order (1-based; none when not positive) to pag_json_data. */
    public static Map<String, Object> build(Map<String, Object> params, int showOrder) {
        Map<String, Object> result = params == null ? new HashMap<String, Object>() : params;
        if (showOrder <= 0) {
            return result;
        }
        try {
            Object data = result.get("pag_json_data");
            JSONObject json = data == null ? new JSONObject() : new JSONObject(data.toString());
            json.put("ad_show_order", showOrder);
            result.put("pag_json_data", json.toString());
        } catch (JSONException e) {
            ErrorReporter.report(e, "", "", "", 0, "");
        }
        return result;
    }

    /** The base parameters with the extra ones put over them. */
    public static Map<String, Object> merge(Map<String, Object> base, Map<String, Object> extra) {
        Map<String, Object> result = base == null ? new HashMap<String, Object>() : base;
        if (extra != null) {
            result.putAll(extra);
        }
        return result;
    }
}
