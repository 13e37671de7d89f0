/*
 * Mutable holder the host fills through setters before handing it to the link runtime. Its eight
 * fields start null. Only the reward tracker, the tracker factory and the page event listener can
 * be read back. The setters do no checks, so a later call replaces an earlier value and passing
 * null clears it.
 */
package com.bytedance.sdk.openadsdk.dynamic.track;

/** What the host activity hands to the link runtime for its pages: handlers, listeners, the presenter factory and the reward tracker. */
public final class TrackerBuilder {
    private IntentHandler intentHandler;
    private RewardPageTracker rewardTracker;
    private ResourceHandler resourceHandler;
    private PlayableListener playableListener;
    /**
     * Read back through getTrackerFactory; it stays null until setTrackerFactory is called, so a
     * reader must handle null if the host never set it.
     */
    private TrackerFactory trackerFactory;
    private ViewListener viewListener;
    private ContextProvider contextProvider;
    /**
     * Read back through getPageEventListener and, like the other fields, null until the host sets
     * it.
     */
    private PageEventListener pageEventListener;

    public void setIntentHandler(IntentHandler intentHandler) {
        this.intentHandler = intentHandler;
    }

    public void setRewardTracker(RewardPageTracker rewardTracker) {
        this.rewardTracker = rewardTracker;
    }

    public RewardPageTracker getRewardTracker() {
        return rewardTracker;
    }

    public void setResourceHandler(ResourceHandler resourceHandler) {
        this.resourceHandler = resourceHandler;
    }

    public void setPlayableListener(PlayableListener playableListener) {
        this.playableListener = playableListener;
    }

    public void setTrackerFactory(TrackerFactory trackerFactory) {
        this.trackerFactory = trackerFactory;
    }

    public TrackerFactory getTrackerFactory() {
        return trackerFactory;
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    public void setContextProvider(ContextProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public void setPageEventListener(PageEventListener pageEventListener) {
        this.pageEventListener = pageEventListener;
    }

    public PageEventListener getPageEventListener() {
        return pageEventListener;
    }
}
