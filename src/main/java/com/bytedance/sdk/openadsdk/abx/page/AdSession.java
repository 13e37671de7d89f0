package com.bytedance.sdk.openadsdk.abx.page;

import com.bytedance.sdk.openadsdk.abx.link.CountdownTickGate;
import com.bytedance.sdk.openadsdk.abx.link.PagePerformanceTracker;
import com.bytedance.sdk.openadsdk.abx.link.PlaybackState;
import com.bytedance.sdk.openadsdk.dynamic.link.AdView;
import com.bytedance.sdk.openadsdk.dynamic.track.TrackerFactory;
import com.bytedance.sdk.openadsdk.flow.link.PageEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * What the pages of one dynamic-link show share: the host, the presenter factory, the playback
 * state (its active page id), the countdown gate, the timing tracker and the page event bus.
 */
public final class AdSession {

    /** Carries the pages' page.* events to the runtime's rules. */
    public static final class EventBus {

        public interface Listener {
            void onEvent(PageEvents event);
        }

        private final List<Listener> listeners = new ArrayList<>();

        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        public void dispatch(PageEvents event) {
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onEvent(event);
            }
        }
    }

    private final AdView host;
    private final TrackerFactory presenterFactory;
    private final PlaybackState playbackState;
    private final CountdownTickGate state;
    private final PagePerformanceTracker timingTracker;
    private final EventBus eventBus = new EventBus();

    public AdSession(AdView host, TrackerFactory presenterFactory, PlaybackState playbackState,
                     CountdownTickGate state, PagePerformanceTracker timingTracker) {
        this.host = host;
        this.presenterFactory = presenterFactory;
        this.playbackState = playbackState;
        this.state = state;
        this.timingTracker = timingTracker;
    }

    public AdView getHost() {
        return host;
    }

    public TrackerFactory getPresenterFactory() {
        return presenterFactory;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    /** The countdown gate; popups pause it through its pause reasons. */
    public CountdownTickGate getState() {
        return state;
    }

    public PagePerformanceTracker getTimingTracker() {
        return timingTracker;
    }

    public EventBus getEventBus() {
        return eventBus;
    }
}
