package com.bytedance.sdk.openadsdk.abx.link;

import com.bytedance.sdk.openadsdk.abx.projection.ProjectionView;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.dynamic.link.AdView;
import com.bytedance.sdk.openadsdk.dynamic.track.TrackerBuilder;
import com.bytedance.sdk.openadsdk.dynamiclink.diagnostics.DiagnosticsCollector;
import com.bytedance.sdk.openadsdk.dynamiclink.resolver.LinkResolver;
import com.bytedance.sdk.openadsdk.flow.dsl.FlowConfig;

import org.json.JSONObject;

/** What the host hands to LinkRuntimeFactory: its view, the ad (with its DSL), and the page environment. */
public final class LinkRequest {

    /** What the page controller takes from the host: the tracker builder, the top bar and a saved countdown. */
    public static final class Environment {
        private TrackerBuilder trackerBuilder;
        private ProjectionView topBar;
        private CountdownTickGate.Snapshot tickSnapshot;

        public TrackerBuilder getTrackerBuilder() {
            return trackerBuilder;
        }

        public ProjectionView getTopBar() {
            return topBar;
        }

        public CountdownTickGate.Snapshot getTickSnapshot() {
            return tickSnapshot;
        }
    }

    private final Environment environment = new Environment();
    private AdView adView;
    private AdModel material;
    private FlowConfig flowConfig;
    private PagePerformanceTracker tracker;

    public void setAdView(AdView adView) {
        this.adView = adView;
    }

    public AdView getAdView() {
        return adView;
    }

    public void setAdModel(AdModel material) {
        this.material = material;
    }

    public AdModel getMaterial() {
        return material;
    }

    /** A flow already parsed; null lets the factory parse the ad's DSL. */
    public FlowConfig getFlowConfig() {
        return flowConfig;
    }

    public void setTrackerBuilder(TrackerBuilder trackerBuilder) {
        environment.trackerBuilder = trackerBuilder;
    }

    public void setTopBar(ProjectionView topBar) {
        environment.topBar = topBar;
    }

    public void setTickSnapshot(CountdownTickGate.Snapshot tickSnapshot) {
        environment.tickSnapshot = tickSnapshot;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public void setPerformanceTracker(PagePerformanceTracker tracker) {
        this.tracker = tracker;
    }

    public PagePerformanceTracker getTracker() {
        return tracker;
    }

    public LinkResolver getResolver() {
        return null;
    }

    /** The factory builds the page controller. */
    public PageController getPageController() {
        return null;
    }

    /** The factory builds the diagnostics for the host. */
    public DiagnosticsCollector getDiagnostics() {
        return null;
    }

    /** No preflight settings are delivered; the checker uses its defaults. */
    public JSONObject getPreflightConfig() {
        return null;
    }

    /** Told of each page the flow switches to; the activity needs none. */
    public PageFlow.PageSink getCallback() {
        return null;
    }
}
