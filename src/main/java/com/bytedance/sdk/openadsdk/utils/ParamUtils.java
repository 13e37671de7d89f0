package com.bytedance.sdk.openadsdk.utils;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** Builds the data of the SDK's events. */
public final class ParamUtils {
    private ParamUtils() {
    }

    /** The video part of an ad's event data: how long and in which mode its video played. */
    public static JSONObject buildVideoExtra(AdModel ad, long playTime, int playMode) {
        return json("ad_id", ad == null ? null : ad.getAdId(), "play_time", playTime, "play_mode", playMode);
    }

    /** The JSON object with the map's entries put in it (none when the map is null). */
    public static JSONObject putAll(JSONObject json, Map<String, Object> values) {
        try {
            if (values != null) {
                for (Map.Entry<String, Object> value : values.entrySet()) {
                    json.put(value.getKey(), value.getValue());
                }
            }
        } catch (JSONException e) {
            ErrorReporter.report(e, "", "", "", 0, "");
        }
        return json;
    }

    /** A JSON object of the given keys and values (key, value, key, value, ...). */
    public static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                json.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            ErrorReporter.report(e, "", "", "", 0, "");
        }
        return json;
    }
}
