/*
 * Drives CountdownTickGate by advancing Robolectric's main looper clock, so the gate's per-second
 * ticks and delayed steps run on demand. A shared PlaybackState names the active page, and the
 * gate binds a page whose countdown settings come from JSON. It publishes CountdownState snapshots
 * to one listener and page events, recorded as "pageId:name", to a sink. The tests cover a
 * countdown with pauses, the playable, popup and landing-page flows, an end-card close delay,
 * snapshot restore and the gate stopping after failing ticks.
 */
package com.bytedance.sdk.openadsdk.abx.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountdownTickGateTest {
    /**
     * Shared by every gate in a test; its active page id decides which page's events are handled.
     */
    private final PlaybackState playback = new PlaybackState();
    private final CountdownTickGate gate = new CountdownTickGate(playback);
    private final List<CountdownState> states = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @Before
    public void listen() {
        // Every snapshot is appended, so last() is the newest.
        gate.setSnapshotListener(states::add);
        gate.setEventSink((pageId, name, payload) -> events.add(pageId + ":" + name));
    }

    /**
     * The countdown text becomes the value of a JSON object; org.json accepts the unquoted keys
     * used throughout. Every page gets type "ad".
     */
    static SpecPageInfo spec(String id, String countdown) throws Exception {
        PageConfig page = new PageConfig();
        page.setId(id);
        page.setType("ad");
        page.setRaw(new JSONObject("{countdown: " + countdown + "}"));
        return new SpecPageInfo(page);
    }

    /**
     * Advances the main looper clock by whole seconds, running every task that falls due, the
     * gate's ticks included.
     */
    static void seconds(int count) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(count));
    }

    private CountdownState last() {
        return states.get(states.size() - 1);
    }

    @Test
    public void countsTheFlowDownEverySecondAndHoldsWhilePaused() throws Exception {
        playback.setActivePageId("video");
        gate.bindSpecPage(spec("video", "{enabled: true, maxSeconds: 5, nextAdAvailable: true}"), 0);
        seconds(2);
        // Two of five seconds elapsed: 3 remain and progress is 2/5 of 1000, i.e. 400.
        assertEquals(3, last().getRemaining());
        assertEquals(400, last().getProgress());
        // While the "dialog" reason holds, three seconds pass without changing the remaining 3,
        // and the snapshot reports hidden.
        gate.setPauseReason("dialog", true);
        seconds(3);
        assertEquals(3, gate.getRemainSeconds());
        assertTrue(last().isHidden());
        // Clearing with "dialog_dismiss" lifts the dialog pause; four more seconds exceed the 3
        // left, so the count stops at 0, can be skipped and is keyed by the page id.
        gate.clearInteractionPauseReasons("dialog_dismiss");
        seconds(4);
        assertEquals(0, last().getRemaining());
        assertTrue(gate.isSpecCountdownFinished());
        assertTrue(last().canSkip());
        assertEquals("video", last().getKey());
    }

    @Test
    public void playableShowsWaitTipsThenAsksOnceForTheNextAdAndDropsEventsOfOtherPages() throws Exception {
        playback.setActivePageId("play");
        gate.bindSpecPage(spec("play", "{playable: true, legacyCountdownEnabled: true, waitTipsTime: 2, autoToNextTime: 2}"), 0);
        // The timers count from the moment the playable's loading is hidden.
        gate.onPlayableLoadingHidden("play", null);
        seconds(2);
        assertEquals("[play:show_wait_tips]", events.toString());
        // After seven seconds in all, four events have been sent and the last asks for the next
        // ad.
        seconds(5);
        assertEquals("play:request_auto_next", events.get(events.size() - 1));
        assertEquals(4, events.size());
        // "other" is not the active page, so its event is dropped under its own id; once "next"
        // becomes active, "play" is dropped too.
        gate.onPlayableInteraction("other", null);
        playback.setActivePageId("next");
        gate.onPlayableInteraction("play", null);
        assertEquals("[other:drop_late_event, play:drop_late_event]", events.subList(4, 6).toString());
    }

    @Test
    public void playablePopupBranchShowsNextAdTipsAfterInteractionAndWait() throws Exception {
        playback.setActivePageId("play");
        gate.bindSpecPage(spec("play", "{playable: true, popupEnabled: true, popupNextAdEnabled: true, popupUserWaitTime: 2}"), 0);
        gate.onPlayableLoadingHidden("play", null);
        // Three seconds without interaction send nothing, so the two-second user wait starts only
        // with an interaction.
        seconds(3);
        assertTrue(events.isEmpty());
        gate.onPlayableInteraction("play", null);
        seconds(3);
        assertEquals("[play:show_next_ad_tips]", events.toString());
    }

    @Test
    public void landingPageAsksForThePopupAfterInactivityAndShowsNextAdTipsOnDismiss() throws Exception {
        playback.setActivePageId("land");
        gate.bindSpecPage(spec("land", "{waitingForLoading: true, nextAd: true, maxPopupCount: 1, waitSeconds: 2, nextAdTipsDelay: 3}"), 0);
        // With waitingForLoading set, three seconds before the loading hides send nothing.
        seconds(3);
        assertTrue(events.isEmpty());
        gate.onLoadingHidden("land", null);
        // Three seconds after loading hid exceeds waitSeconds 2, so the popup is requested.
        seconds(3);
        assertEquals("[land:dialog_show]", events.toString());
        // Once the dialog hides, nextAdTipsDelay 3 passes within the next three seconds and the
        // tips are shown.
        gate.onDialogVisibilityChanged("land", false, null);
        seconds(3);
        assertEquals("[land:dialog_show, land:show_next_ad_tips]", events.toString());
    }

    @Test
    public void landingPageStayingOnItAsksForNoPopup() throws Exception {
        playback.setActivePageId("land");
        gate.bindSpecPage(spec("land", "{waitingForLoading: true, nextAd: true, maxPopupCount: 1, waitSeconds: 2, nextAdTipsDelay: 3}"), 0);
        gate.onLoadingHidden("land", null);
        // Staying on the landing right after loading hid means five seconds later neither the
        // popup nor the tips are asked for.
        gate.onStayCurrentLanding("land", null);
        seconds(5);
        assertTrue(events.toString(), events.isEmpty());
    }

    @Test
    public void endcardCloseDelayRunsThroughPauses() throws Exception {
        playback.setActivePageId("endcard");
        // The pause is set before the delay starts, yet the 2000 ms delay still completes after
        // two seconds.
        gate.setPauseReason("video_player", true);
        gate.startEndcardCloseDelay("endcard", 2000);
        assertTrue(last().isCloseDelayRunning());
        seconds(2);
        assertFalse(last().isCloseDelayRunning());
        assertTrue(last().isCloseDelayReady());
        assertEquals(0, last().getCloseDelayRemaining());
    }

    @Test
    public void snapshotRestoresOnlyIntoTheSamePage() throws Exception {
        playback.setActivePageId("video");
        gate.bindSpecPage(spec("video", "{enabled: true, maxSeconds: 9}"), 0);
        seconds(4);
        // Four of nine seconds have run, so the snapshot holds 5 remaining.
        CountdownTickGate.Snapshot snapshot = gate.saveSnapshot();
        gate.destroy();
        CountdownTickGate restored = new CountdownTickGate(playback);
        restored.bindSpecPage(spec("video", "{enabled: true, maxSeconds: 9}"), 0);
        // Restoring works into the same page id and brings back 5; the "endcard" page refuses it
        // and keeps its own 9.
        assertTrue(restored.restoreSnapshot(snapshot));
        assertEquals(5, restored.getRemainSeconds());
        CountdownTickGate other = new CountdownTickGate(playback);
        other.bindSpecPage(spec("endcard", "{enabled: true, maxSeconds: 9}"), 0);
        assertFalse(other.restoreSnapshot(snapshot));
        assertEquals(9, other.getRemainSeconds());
    }

    @Test
    public void stopsItselfAfterThreeFailingTicks() throws Exception {
        playback.setActivePageId("video");
        gate.bindSpecPage(spec("video", "{enabled: true, maxSeconds: 10}"), 0);
        // Every snapshot now throws; only 3 of 10 seconds are counted in six, so the gate stopped
        // after three failing ticks, and a built snapshot still allows skipping.
        gate.setSnapshotListener(state -> {
            throw new IllegalStateException("listener broke");
        });
        seconds(6);
        assertEquals(7, gate.getRemainSeconds());
        assertTrue(gate.buildSnapshot().canSkip());
    }
}
