/*
 * Exercises PagePerformanceTracker by stamping one show's timeline and reading it back from the
 * JSON that buildPageJson nests under "pag_json_data". The first test checks where each value
 * lands and that buildTrackEvent yields an event only once per page id. The second checks that
 * each stamp keeps its first value, that a failure blocks a later render success, and that an
 * unknown slot name is dropped.
 */
package com.bytedance.sdk.openadsdk.abx.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagePerformanceTrackerTest {

    /**
     * Builds a page whose raw JSON holds materialBinding.index; org.json accepts the unquoted
     * keys, and the index comes back as material_index.
     */
    static PageConfig page(String id, String type, int material) throws Exception {
        PageConfig page = new PageConfig();
        page.setId(id);
        page.setType(type);
        page.setRaw(new JSONObject("{materialBinding: {index: " + material + "}}"));
        return page;
    }

    @Test
    public void recordsTheShowAndEachPageAndBuildsTheTrackEventOnce() throws Exception {
        PagePerformanceTracker tracker = new PagePerformanceTracker();
        tracker.setShowStart(100);
        tracker.setPreflight(PagePerformanceTracker.PreflightInfo.create(new JSONObject("{v: 1}"), 7, 2, 2));
        tracker.recordEnter(page("endcard", "endcard", 1), 1, true, "video", 3, 900);
        tracker.recordPrerender(page("video", "ad", 0), 0, 110);
        tracker.recordEnter(page("video", "ad", 0), 0, false, null, 5, 120);
        tracker.markRenderSuccess("video", 140);
        assertTrue(tracker.tryMarkShow("video", 150));
        tracker.markFinish("video", 800);
        tracker.markClick("close", "endcard", 950);

        assertNotNull(tracker.buildTrackEvent("video"));
        // A second build for the same page id yields null.
        assertNull(tracker.buildTrackEvent("video"));
        JSONObject data = tracker.buildPageJson("video").getJSONObject("pag_json_data");
        // The 7 passed to PreflightInfo.create comes back as the preflight duration.
        assertEquals(7, data.getJSONObject("preflight").getLong("duration"));
        JSONArray pages = data.getJSONArray("pages");
        // The endcard was recorded first, yet pages[0] is the video page, so the order follows
        // slot and material index (0 before 1), not call order.
        JSONObject video = pages.getJSONObject(0);
        assertEquals("ad", video.getString("page_type"));
        assertEquals(140, video.getJSONObject("render_success").getLong("ts"));
        assertEquals(150, video.getJSONObject("first_visible").getLong("ts"));
        JSONObject endcard = pages.getJSONObject(1);
        assertEquals(1, endcard.getInt("material_index"));
        assertEquals("video", endcard.getJSONObject("enter").getString("previous_page_id"));
        // markClick's first argument names the top-level object the click goes into, so 950 is
        // read from close.click.ts.
        assertEquals(950, data.getJSONObject("close").getJSONObject("click").getLong("ts"));
    }

    @Test
    public void keepsTheFirstOfEachStampAndIgnoresUnknownSlots() throws Exception {
        PagePerformanceTracker tracker = new PagePerformanceTracker();
        tracker.recordPrerender(page("play", "playable", 0), 2, 10);
        tracker.recordEnter(page("play", "playable", 0), 2, true, null, 4, 50);
        // Render start is taken from the prerender stamp (10); the later markRenderStart at 60
        // leaves it unchanged.
        tracker.startRenderFromPrerender("play");
        tracker.markRenderStart("play", 60);
        tracker.markRenderFailed("play", 70, 3001, "broken");
        // After a recorded failure this success is not stored, so render_success stays null.
        tracker.markRenderSuccess("play", 80);
        assertTrue(tracker.tryMarkShow("play", 90));
        assertFalse(tracker.tryMarkShow("play", 95));
        // Clearing with 95, which is not the stored show stamp 90, leaves first_visible at 90.
        tracker.clearShowStamp("play", 95);
        // "banner" is not a slot the tracker keeps, so this show is dropped and skip.show stays
        // null.
        tracker.markShow("banner", "play", 99);

        JSONObject data = tracker.buildPageJson("play").getJSONObject("pag_json_data");
        JSONObject play = data.getJSONArray("pages").getJSONObject(0);
        assertEquals(10, play.getJSONObject("render_start").getLong("ts"));
        assertEquals(3001, play.getJSONObject("render_failed").getInt("code"));
        assertTrue(play.isNull("render_success"));
        assertEquals(90, play.getJSONObject("first_visible").getLong("ts"));
        assertTrue(data.getJSONObject("skip").isNull("show"));
        // Clearing with the stored stamp 90 frees the slot, so the next tryMarkShow succeeds
        // again.
        tracker.clearShowStamp("play", 90);
        assertTrue(tracker.tryMarkShow("play", 120));
    }
}
