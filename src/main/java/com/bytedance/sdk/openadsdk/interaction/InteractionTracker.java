package com.bytedance.sdk.openadsdk.interaction;

import com.bytedance.sdk.openadsdk.report.WebViewTracker;

import java.util.Collections;

/**
 * The landing page's interaction report: it counts the user's touches on the page and, on release,
 * reports them as "landing_interaction" through the page's tracker (its ad and tag).
 */
public class InteractionTracker {
    private final WebViewTracker tracker;
    private int touches;

    public InteractionTracker(WebViewTracker tracker) {
        this.tracker = tracker;
    }

    public void onTouch() {
        touches++;
    }

    public void release() {
        tracker.report("landing_interaction", Collections.<String, Object>singletonMap("interactions", touches));
        touches = 0;
    }
}
