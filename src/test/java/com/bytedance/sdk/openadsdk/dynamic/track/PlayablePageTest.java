/*
 * Tests PlayablePage as returned by DynamicTrackerFactory.createTracker for a playable ad, with a
 * PopupCallback that writes finishes, coded errors and event names into one list. One
 * PlaybackState is shared by the gate and by every session started here, and its active page id
 * decides whether callbacks are delivered or held. Tests cover readiness and touch relay, the
 * idle-ask popup with stay and skip buttons that hold the countdown, replacing the ad on the same
 * page id, failure versus backup, and silence after release.
 */
package com.bytedance.sdk.openadsdk.dynamic.track;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.bytedance.sdk.openadsdk.abx.link.*;
import com.bytedance.sdk.openadsdk.abx.page.*;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;

import java.time.Duration;
import java.util.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayablePageTest {
    private Activity activity;
    /**
     * Shared across start calls and read by the gate; the last test sets its active page id before
     * starting.
     */
    private final PlaybackState state = new PlaybackState();
    private CountdownTickGate gate;
    private final List<String> events = new ArrayList<>();
    private EndcardPresenter presenter;
    /**
     * Kept so a test can re-initialise the same presenter on the same session with a new ad.
     */
    private AdSession session;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        gate = new CountdownTickGate(state);
    }

    private View start(String ad) throws Exception {
        // No tracker factory is passed to the session; a fresh FrameLayout host and timing tracker
        // are made on each start.
        session = new AdSession(PagesTest.host(activity, new FrameLayout(activity)), null, state, gate, new PagePerformanceTracker());
        PageConfig config = new PageConfig();
        config.setId("p1");
        config.setModel(new AdModel(new JSONObject(ad)));
        // The factory chooses the presenter type from the config; with playable material the tests
        // expect a PlayablePage.
        presenter = new DynamicTrackerFactory().createTracker(session, config);
        presenter.setCallback(new PopupCallback() {
            public void onRenderFinish(String pageId) { events.add("finish"); }
            public void onRenderError(String pageId, int code, String message) { events.add("renderError:" + code); }
            public void onPlayError(String pageId, int code, String message) { events.add("playError:" + code); }
            public void onEvent(String pageId, String event, Map<String, Object> data) { events.add(event); }
        });
        presenter.init(session, config);
        return presenter.getView();
    }

    /**
     * Playable ad with the idle-ask popup enabled; the text "id: 1" is replaced to build a second
     * ad.
     */
    private static final String PLAYABLE = "{id: 1, playable_url: 'https://play/1', user_idle_ask_popup: true, ad_slot: {duration_slot_type: 7}}";

    @Test
    public void createTrackerRendersThePlayableAndRelaysItsCallbacks() throws Exception {
        FrameLayout view = (FrameLayout) start(PLAYABLE);
        // The view stays INVISIBLE until a load event, even after the tracker is created.
        assertTrue(presenter instanceof PlayablePage && view.getVisibility() == View.INVISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.containsAll(Arrays.asList("playable_manager_ready", "playable_loading_complete", "finish")));
        // The playable is the view's last child; a touch down on it must emit
        // playable_interaction.
        View playable = view.getChildAt(view.getChildCount() - 1);
        playable.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(events.contains("playable_interaction"));
    }

    /** The popup's button: 1 stays, 2 skips to the next ad. */
    private View button(ViewGroup view, int index) {
        // The first LinearLayout child is taken as the popup's button row; returns null if no such
        // row exists.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof LinearLayout) return ((ViewGroup) view.getChildAt(i)).getChildAt(index);
        }
        return null;
    }

    @Test
    public void visiblePlayableStartsAndShowsTheIdlePopupWhenItAsks() throws Exception {
        FrameLayout view = (FrameLayout) start(PLAYABLE);
        shadowOf(Looper.getMainLooper()).idle();
        presenter.onLoadEvent(LoadEvent.PAGE);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(events.contains("playable_show"));
        // After 5 s of idling on a visible playable, the popup must show and the gate's snapshot
        // must be hidden, holding the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(events.toString(), events.contains("dialog_show"));
        assertTrue("countdown paused", gate.buildSnapshot().isHidden());
        // Staying releases the countdown hold.
        button(view, 1).performClick();
        assertTrue(events.contains("stay_current"));
        assertFalse(gate.buildSnapshot().isHidden());
        // Another 5 s passes so the popup is up again; skipping then emits resume, dismiss and
        // skip in that order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        events.clear();
        button(view, 2).performClick();
        assertEquals("[playable_popup_countdown_resume, dialog_dismiss, skip_next_ad]", events.toString());
        // Once hidden by the host, 10 s of idling brings no popup, yet calling setPopupVisible
        // still shows it.
        presenter.onHideEvent(LoadEvent.HOST);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse("paused playables ask for nothing", events.contains("dialog_show"));
        ((DialogHost) presenter).setPopupVisible(true);
        assertTrue("the dialog action shows the popup", events.contains("dialog_show"));
    }

    @Test
    public void aNewAdOnThePageEndsTheOldOneStartsAndGetsItsOwnPopup() throws Exception {
        FrameLayout old = (FrameLayout) start(PLAYABLE);
        shadowOf(Looper.getMainLooper()).idle();
        presenter.onLoadEvent(LoadEvent.PAGE);
        PageConfig next = new PageConfig();
        next.setId("p1");
        next.setModel(new AdModel(new JSONObject(PLAYABLE.replace("id: 1", "id: 2"))));
        // Same page id with ad id 2: the old view loses all its children and the new ad gets its
        // own playable and popup.
        presenter.init(session, next);
        FrameLayout view = (FrameLayout) presenter.getView();
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();
        presenter.onLoadEvent(LoadEvent.PAGE);
        assertTrue(events.toString(), events.contains("playable_show"));
        assertEquals("the old playable and its popup are gone", 0, old.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(events.toString(), events.contains("dialog_show"));
        // The new popup's button row must be visible after its 5 s wait.
        assertEquals(View.VISIBLE, ((View) button(view, 1).getParent()).getVisibility());
    }

    @Test
    public void failedPlayableReportsAPlayErrorUnlessItsBackupShows() throws Exception {
        // An ad without a playable URL fails with playError 1001; with playable_backup set, the
        // backup shows and no play error is reported.
        start("{id: 1}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.containsAll(Arrays.asList("playable_load_failed", "playError:1001")));
        events.clear();
        start("{id: 1, playable_backup: true}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("playable_backup_show") && events.contains("playable_load_failed"));
        assertFalse(events.toString(), events.contains("playError:1001"));
    }

    @Test
    public void lateCallbacksAreHeldWhileInactiveAndDroppedAfterRelease() throws Exception {
        // While another page is active, the failure is held; making "p1" active and sending a load
        // event delivers playError 1001.
        state.setActivePageId("other");
        start("{id: 1}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.toString(), events.contains("playable_load_failed"));
        state.setActivePageId("p1");
        presenter.onLoadEvent(LoadEvent.PAGE);
        assertTrue(events.toString(), events.contains("playError:1001"));
        // After release, idling must deliver no callback at all, even from a newly started
        // playable.
        start(PLAYABLE);
        events.clear();
        presenter.release();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", events.toString());
    }
}
