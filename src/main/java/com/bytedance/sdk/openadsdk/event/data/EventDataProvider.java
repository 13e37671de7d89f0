package com.bytedance.sdk.openadsdk.event.data;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds an event's data when the event is sent: its params, with its extra data under "ad_extra_data". */
public interface EventDataProvider {
    default JSONObject getEventData() {
        JSONObject params = getParams();
        JSONObject data = params == null ? new JSONObject() : params;
        JSONObject extra = getExtraData();
        try {
            return extra == null ? data : data.put("ad_extra_data", extra);
        } catch (JSONException e) {
            return data;
        }
    }

    default JSONObject getParams() {
        return null;
    }

    default JSONObject getExtraData() {
        return null;
    }
}
