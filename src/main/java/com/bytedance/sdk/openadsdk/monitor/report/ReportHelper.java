package com.bytedance.sdk.openadsdk.monitor.report;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;

/** Sends the monitor's record of a material that was shown. */
public final class ReportHelper {
    private ReportHelper() {
    }

    public static void onMaterialShow(AdModel ad) {
        AdEventReporter.sendEvent("monitor", "material_show", ad);
    }
}
