package com.bytedance.sdk.openadsdk.dynamic.track;

import com.bytedance.sdk.openadsdk.abx.link.AdLog;
import com.bytedance.sdk.openadsdk.abx.page.AdSession;

import java.util.Map;

/** Logs a presenter's events with their page and data. */
final class EventLogger {
    void logEvent(AdSession session, String pageId, String event, Map<String, Object> params) {
        AdLog.info("playable page", "page=" + pageId + ", event=" + event + ", params=" + params);
    }
}
