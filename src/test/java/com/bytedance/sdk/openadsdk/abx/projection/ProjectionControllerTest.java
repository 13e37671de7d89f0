/*
 * Checks ProjectionController, which takes playback and countdown updates, decides whether skip
 * and close are offered, and pushes that decision to the attached PlayableTopBar and to a state
 * listener. The listener logs each decision as its key followed by the skip and close flags, and
 * the tests read the newest entry after each update. The first test follows a countdown with a
 * rendered bar. The second, using an ad without a template, walks through the close delay, an
 * override and the closing state.
 */
package com.bytedance.sdk.openadsdk.abx.projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.abx.link.CountdownState;
import com.bytedance.sdk.openadsdk.abx.link.PlaybackState;
import com.bytedance.sdk.openadsdk.core.model.AdModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectionControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ProjectionController controller = new ProjectionController();
    private final List<String> decisions = new ArrayList<>();

    /**
     * Countdown state whose third value is (5 - remaining) * 200, so remaining 3 gives 400; it
     * carries the three given flags and leaves every other flag false.
     */
    static CountdownState countdown(int remaining, boolean canSkip, boolean closeDelayRunning, boolean closeDelayReady) {
        return new CountdownState(5, remaining, (5 - remaining) * 200, false, false, canSkip, false,
                closeDelayRunning, closeDelayReady, 2, 1, "video", "ad");
    }

    private String last() {
        return decisions.get(decisions.size() - 1);
    }

    private void attach(AdModel ad, FrameLayout container) {
        controller.setStateListener((key, skip, close) -> decisions.add(key + " skip=" + skip + " close=" + close));
        // The bar is built without a cache entry, so it renders its own template.
        controller.attachView(new PlayableTopBar(context, container, ad, null, false, 0), null);
    }

    @Test
    public void pushesTheCountdownIndicatorAndSkipToTheTopBar() throws Exception {
        FrameLayout container = new FrameLayout(context);
        attach(new AdModel(new JSONObject("{tpl_info: {template: " + TopBarCacheTest.TEMPLATE + "}}")), container);
        PlaybackState playback = new PlaybackState();
        playback.setActivePageId("video");
        playback.addSeenId(0);
        playback.addSeenId(1);
        controller.updatePlayback(playback);
        controller.updateCountdown(countdown(3, true, false, false));
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup bar = (ViewGroup) container.getChildAt(0);
        // With 3 left, skip is not offered even though the countdown allows it.
        assertEquals("video skip=false close=false", last());
        assertEquals("3", PlayableTopBarTest.text(bar, 0));
        assertEquals("1/2", PlayableTopBarTest.text(bar, 1));
        assertEquals(View.GONE, bar.getChildAt(3).getVisibility());
        controller.updateCountdown(countdown(0, true, false, false));
        // At 0 with skip allowed, the decision flips to skip, the skip child shows and the record
        // reports it.
        assertEquals("video skip=true close=false", last());
        assertEquals(View.VISIBLE, bar.getChildAt(3).getVisibility());
        assertTrue(controller.getRecord().isSkipAvailable());
    }

    @Test
    public void closeDelayOverrideAndClosingDecideSkipAndClose() throws Exception {
        attach(new AdModel(new JSONObject()), new FrameLayout(context));
        controller.updateCountdown(countdown(0, true, false, false));
        // When disabled, the controller offers close instead of skip once the countdown has ended.
        controller.setEnabled(false);
        assertEquals("video skip=false close=true", last());
        controller.updateCountdown(countdown(0, true, true, false));
        // While the close delay is running, close is withheld; once the delay is ready, close is
        // offered again.
        assertEquals("video skip=false close=false", last());
        controller.updateCountdown(countdown(0, true, false, true));
        assertEquals("video skip=false close=true", last());
        controller.setOverride(true, true);
        // The override replaces the computed decision with skip and no close, and clearing it
        // restores close.
        assertEquals("video skip=true close=false", last());
        controller.clearOverride();
        assertEquals("video skip=false close=true", last());
        PlaybackState closing = new PlaybackState();
        closing.setFinished(true);
        controller.updatePlayback(closing);
        // A finished playback puts the controller into closing, where neither skip nor close is
        // offered.
        assertEquals("video skip=false close=false", last());
        assertTrue(controller.getRecord().isClosing());
    }
}
