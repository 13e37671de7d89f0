package com.bytedance.sdk.openadsdk.dynamiclink.diagnostics;

import com.bytedance.sdk.openadsdk.dynamic.link.AdView;

import java.util.ArrayList;
import java.util.List;

/** The host lifecycle steps of one show, kept for diagnosing it. */
public final class DiagnosticsCollector {
    private final AdView adView;
    private final List<String> steps = new ArrayList<>();

    public DiagnosticsCollector(AdView adView) {
        this.adView = adView;
    }

    public void record(String step) {
        steps.add(step);
    }

    public void clear() {
        steps.clear();
    }
}
