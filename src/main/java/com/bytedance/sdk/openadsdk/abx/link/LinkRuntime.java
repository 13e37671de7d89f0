/*
 * Wraps a PageController for its host activity. start shows the first page at most once, and only
 * while the AdView reports itself available. Resume and pause switch the controller's host
 * visibility, focus and back are forwarded, and the other lifecycle callbacks are only recorded in
 * the diagnostics. destroy tears the controller down and clears the diagnostics only when the
 * activity is finishing. getTickSnapshot and getActivePageId expose the countdown and page the
 * host can hand to a later start.
 */
package com.bytedance.sdk.openadsdk.abx.link;

import com.bytedance.sdk.openadsdk.dynamic.link.AdView;
import com.bytedance.sdk.openadsdk.dynamiclink.diagnostics.DiagnosticsCollector;
import com.bytedance.sdk.openadsdk.flow.dsl.FlowConfig;

/** A running dynamic-link show, as its host activity drives it: start, its lifecycle, back and destroy. */
public final class LinkRuntime {
    private final AdView adView;
    private final FlowConfig flowConfig;
    private final PageController pageController;
    private final LinkStatusNotifier notifier;
    private final DiagnosticsCollector diagnostics;
    private final PagePerformanceTracker tracker;
    private boolean started;

    public LinkRuntime(AdView adView, FlowConfig flowConfig, PageController pageController, LinkStatusNotifier notifier,
                       DiagnosticsCollector diagnostics, PagePerformanceTracker tracker) {
        this.adView = adView;
        this.flowConfig = flowConfig;
        this.pageController = pageController;
        this.notifier = notifier;
        this.diagnostics = diagnostics;
        this.tracker = tracker;
    }

    /** Shows the restored page, or the entry page; once. */
    public void start(String pageId) {
        // A second call, a null host or an unavailable host does nothing. In the last two cases
        // started stays false, so a later call can still start.
        if (started || adView == null || !adView.isAvailable()) {
            return;
        }
        started = true;
        pageController.start(pageId);
    }

    public String getActivePageId() {
        return pageController.getActivePageId();
    }

    public void onAttachedToWindow() {
        diagnostics.record("attached");
    }

    public void onRestart() {
        diagnostics.record("restart");
    }

    public void onStart() {
        diagnostics.record("start");
    }

    /**
     * Resume and pause reach the countdown as the controller's host_invisible pause reason.
     */
    public void onResume() {
        pageController.setHostVisible(true);
    }

    public void onPause() {
        pageController.setHostVisible(false);
    }

    public void onStop() {
        diagnostics.record("stop");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        pageController.onWindowFocusChanged(hasFocus);
    }

    public void onBackPressed() {
        pageController.onBackPressed();
    }

    public PagePerformanceTracker getPerformanceTracker() {
        return tracker;
    }

    public CountdownTickGate.Snapshot getTickSnapshot() {
        return pageController.getTickSnapshot();
    }

    /** Releases the pages, the countdown and the top bar; finishing ends the show's diagnostics too. */
    public void destroy(boolean finishing) {
        // The controller is marked closed here, so page, top bar and countdown events that arrive
        // afterwards are ignored.
        pageController.destroy();
        // A destroy that is not finishing leaves the diagnostics in place.
        if (finishing) {
            diagnostics.clear();
        }
    }
}
