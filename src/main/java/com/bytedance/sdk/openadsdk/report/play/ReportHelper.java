package com.bytedance.sdk.openadsdk.report.play;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;

/** Sends an ad's play actions by number (8: paused for the dislike dialog, 4: resumed after it). */
public final class ReportHelper {
    private ReportHelper() {
    }

    public static void report(AdModel ad, int action) {
        AdEventReporter.sendEvent("play_action", String.valueOf(action), ad);
    }
}
