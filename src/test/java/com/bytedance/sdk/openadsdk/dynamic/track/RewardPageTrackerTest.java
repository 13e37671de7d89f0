/*
 * Tests RewardPageTracker, which holds RewardPageContext pages registered under ids and routes
 * LinkEvent names and data to them. It also skips a page's video and reports the skip, and records
 * material shows until a flush. A proxy PageCallback writes each invoked method name into calls.
 * The report lists from reports(false) and reports(true) carry names and payloads for comparison.
 */
package com.bytedance.sdk.openadsdk.dynamic.track;

import static com.bytedance.sdk.openadsdk.adpage.container.AdViewTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.bytedance.sdk.component.utils.WeakHandler;
import com.bytedance.sdk.openadsdk.component.reward.controller.RewardPageContext;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.page.listener.PageCallback;
import com.bytedance.sdk.openadsdk.dynamic.link.LinkEvent;

import java.lang.reflect.Proxy;
import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class RewardPageTrackerTest {
    private final List<String> calls = new ArrayList<>();
    private final RewardPageTracker tracker = new RewardPageTracker();

    private RewardPageContext page(String id, String ad) throws Exception {
        PageCallback listener = (PageCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{PageCallback.class},
                (proxy, method, args) -> calls.add(method.getName()) && false);
        RewardPageContext page = new RewardPageContext(Robolectric.buildActivity(Activity.class).setup().get(), new WeakHandler(Looper.getMainLooper(), m -> { }),
                new AdModel(new JSONObject(ad)), listener, 1);
        // Registered under the given id so events naming it in eventPageId or activePageId reach
        // this page.
        tracker.registerPage(id, page);
        return page;
    }

    private void send(String... events) throws Exception {
        // Arguments alternate event name and JSON data; an odd count throws on the missing data
        // entry.
        for (int i = 0; i < events.length; i += 2) {
            tracker.onEvent(new LinkEvent(events[i], new JSONObject(events[i + 1])));
        }
    }

    @Test
    public void linkEventsShowClickAndTrackTheirPage() throws Exception {
        RewardPageContext page = page("p1", "{id: 5}");
        tracker.setTracking(true);
        // Both show events start the page, giving two onPageStart calls, but only one show report
        // is sent. The click for "x" matches no page, so the click count stays 1, and
        // pag_json_data is reported as ad_extra_data.
        send("ad_show", "{eventPageId: 'p1'}", "ad_show", "{activePageId: 'p1'}", "ad_click", "{eventPageId: 'p1'}",
                "dynamic_link_track", "{pag_json_data: {step: 2}}", "ad_click", "{eventPageId: 'x'}");
        assertEquals(Arrays.asList("onPageStart", "onPageStart"), calls);
        assertEquals(1, page.clickCount);
        assertEquals(Arrays.asList("fullscreen_interstitial_ad show", "fullscreen_interstitial_ad click",
                "fullscreen_interstitial_ad dynamic_link_track"), reports(false));
        assertTrue(reports(true).get(0).contains("\"white_screen\":false"));
        assertTrue(reports(true).get(2).endsWith("{\"ad_extra_data\":{\"step\":2}}"));
    }

    @Test
    public void skippingStopsThePagesVideoAndReportsTheCloseAndTheSkip() throws Exception {
        RewardPageContext page = page("p2", "{id: 6, video_url: '" + video(2000, true, 0) + "'}");
        // The video frame becomes the activity's content before play so createSurfaces can supply
        // its surface.
        page.activity.setContentView(page.videoContainer.getVideoFrame());
        page.videoController.startPlay(false, page.playConfig, false);
        createSurfaces(page.videoContainer.getVideoFrame());
        idle(500);
        // Switch, skip and report run in this order; the skip must leave the video neither playing
        // nor completed 2 s later.
        tracker.switchPage("p2");
        tracker.skipPage("p2");
        tracker.reportSkip("p2");
        idle(2000);
        assertFalse(page.videoController.isPlaying() || page.videoController.isCompleted());
        List<String> reports = reports(true);
        // The next-to-last report must be a video close with close_type 3, and the last the skip
        // with duration 2000 and scene_type 1.
        assertTrue(reports.get(reports.size() - 2).startsWith("video close") && reports.get(reports.size() - 2).contains("\"close_type\":3"));
        String skip = reports.get(reports.size() - 1);
        assertTrue(skip.startsWith("fullscreen_interstitial_ad skip") && skip.contains("\"duration\":2000")
                && skip.contains("\"scene_type\":1"));
    }

    @Test
    public void showsAreRecordedOncePerMaterialAndSentOnFlush() throws Exception {
        RewardPageTracker tracker = new RewardPageTracker(new AdModel(new JSONObject("{id: 9}")));
        // recordShow sends nothing at once; its show report only appears after flush.
        tracker.recordShow("p1", null, false, false);
        AdModel direct = new AdModel(new JSONObject("{id: 10}"));
        // Tracking the same material twice yields one pair of reports, so shows count once per
        // material.
        for (int i = 0; i < 2; i++) {
            tracker.trackDynamicView(new View(RuntimeEnvironment.getApplication()), direct, "t", null, null, 1, "v", "endcard", "p1");
        }
        assertEquals(Arrays.asList("t show", "dynamic_direct_endcard view_show"), reports(false));
        // Flush adds the queued show and two material_show monitor reports after the earlier ones.
        tracker.flush();
        assertEquals(Arrays.asList("t show", "dynamic_direct_endcard view_show", "fullscreen_interstitial_ad show",
                "monitor material_show", "monitor material_show"), reports(false));
    }
}
