package com.bytedance.sdk.openadsdk.event.data;

import org.json.JSONObject;

/** Builds an event's data when the event is sent. */
public interface EventDataProvider {
    JSONObject getEventData();
}
