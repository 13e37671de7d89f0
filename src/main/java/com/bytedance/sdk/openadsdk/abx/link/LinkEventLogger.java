package com.bytedance.sdk.openadsdk.abx.link;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;

/** Reports a dynamic-link show that failed before its first page. */
public final class LinkEventLogger {
    private LinkEventLogger() {
    }

    public static void logFailure(AdModel ad, String adId, PagePerformanceTracker tracker, String reason) {
        AdEventReporter.sendEvent(ad == null ? null : ad.getEventTag(), "dynamic_link_fail:" + reason + ":" + adId, ad);
    }
}
