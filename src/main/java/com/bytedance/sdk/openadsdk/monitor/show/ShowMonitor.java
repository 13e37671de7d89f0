package com.bytedance.sdk.openadsdk.monitor.show;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;

/** Checks that a shown ad reported its show; a missing show report is sent as "show_missing". */
public final class ShowMonitor {
    private ShowMonitor() {
    }

    public static void check(AdModel ad) {
        if (ad != null && !ad.hasReportShow()) {
            AdEventReporter.sendEvent("monitor", "show_missing", ad);
        }
    }
}
