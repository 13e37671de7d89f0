/*
 * Tests PlayableTopBar, which renders the top-bar template from the ad's tpl_info into the
 * container, or adopts the view that TopBarCache prerendered. It then updates its countdown,
 * indicator, next-ad, skip and sound children. The view is attached only after the main looper
 * runs, so each test idles it before reading views. Children are read by their position in
 * TopBarCacheTest.TEMPLATE: 0 countdown, 1 indicator, 2 next ad, 3 skip, 4 close, 5 sound. Errors
 * reach the listener as "code message".
 */
package com.bytedance.sdk.openadsdk.abx.projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.abx.link.CountdownState;
import com.bytedance.sdk.openadsdk.core.AdSdkContext;
import com.bytedance.sdk.openadsdk.core.model.AdModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayableTopBarTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final FrameLayout container = new FrameLayout(context);
    private final List<String> errors = new ArrayList<>();

    /**
     * Countdown state with 5 as its first value, the given remaining count, every flag false and
     * the given scene last.
     */
    static CountdownState countdown(int remaining, String scene) {
        return new CountdownState(5, remaining, 0, false, false, false, false, false, false, 0, 0, "video", scene);
    }

    static String text(ViewGroup bar, int index) {
        return ((TextView) bar.getChildAt(index)).getText().toString();
    }

    /**
     * Bar for the given ad and an optional cache entry, with each error logged as its code and
     * message.
     */
    private PlayableTopBar topBar(AdModel ad, TopBarCache.CacheEntry cached) {
        PlayableTopBar bar = new PlayableTopBar(context, container, ad, cached, false, 0);
        bar.setListener(error -> errors.add(error.getCode() + " " + error.getMessage()));
        return bar;
    }

    @Test
    public void rendersTheTopBarAndShowsItsControlsWithTextsFromTheResources() throws Exception {
        PlayableTopBar bar = topBar(new AdModel(new JSONObject("{tpl_info: {template: " + TopBarCacheTest.TEMPLATE + "}}")), null);
        TopBarCacheTest.Results rendered = new TopBarCacheTest.Results();
        bar.setRenderCallback(rendered);
        bar.bindData(null, countdown(3, "ad"));
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup view = (ViewGroup) container.getChildAt(0);
        assertSame(view, rendered.all.get(0));
        assertEquals("3", text(view, 0));
        // With 3 left the skip child is hidden, and in the "ad" scene the sound child is shown.
        assertEquals(View.GONE, view.getChildAt(3).getVisibility());
        assertEquals(View.VISIBLE, view.getChildAt(5).getVisibility());
        bar.setIndicator(3, 1);
        bar.setNextAdEnabled(true);
        // setIndicator(3, 1) writes 1/3 into the indicator child, and enabling next ad fills and
        // shows the next-ad text.
        assertEquals("1/3", text(view, 1));
        assertEquals("Next ad", text(view, 2));
        assertEquals(View.VISIBLE, view.getChildAt(2).getVisibility());
        bar.setMultipleAds(true, 4, 3);
        // With multiple ads the indicator switches to the next-ad countdown, so 4 gives "Next ad
        // in 4s".
        assertEquals("Next ad in 4s", text(view, 1));
        bar.setSkipAvailable(true);
        // Once skip is available the countdown hides and the skip child shows.
        assertEquals(View.GONE, view.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, view.getChildAt(3).getVisibility());
        bar.refresh();
        // refresh removes the bar's view from the container.
        assertEquals(0, container.getChildCount());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void adoptsThePrerenderedTopBarOnceTheCacheHasIt() throws Exception {
        AdSdkContext.init(context);
        AdModel ad = TopBarCacheTest.loadedAd("adopted", TopBarCacheTest.TEMPLATE);
        TopBarCache.getInstance().show(ad.getAdResponse());
        TopBarCache.CacheEntry entry = TopBarCache.getInstance().findEntry(ad);
        topBar(ad, entry).bindData(null, countdown(2, "agg_endcard"));
        // Adopting the cached view also waits for the main looper, so nothing is attached yet.
        assertEquals(0, container.getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup view = (ViewGroup) container.getChildAt(0);
        // The attached view is the cache entry's own view, not a new render.
        assertSame(entry.getView(), view);
        assertEquals("2", text(view, 0));
        // In the agg_endcard scene the sound child is hidden.
        assertEquals(View.GONE, view.getChildAt(5).getVisibility());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void reportsAMissingTemplateOrAFailedPrerender() throws Exception {
        // An ad without tpl_info reports the invalid-template error and attaches nothing.
        topBar(new AdModel(new JSONObject()), null).bindData(null, countdown(2, "ad"));
        AdSdkContext.init(context);
        AdModel ad = TopBarCacheTest.loadedAd("failed", "{type: 'Unknown'}");
        TopBarCache.getInstance().show(ad.getAdResponse());
        shadowOf(Looper.getMainLooper()).idle();
        // The cache entry's prerender of an unknown type failed, and binding to that entry reports
        // the failure.
        topBar(ad, TopBarCache.getInstance().findEntry(ad)).bindData(null, countdown(2, "ad"));
        assertEquals("[3000 dynamic link topbar tpl_info is invalid, 3000 ugen widget view is null]", errors.toString());
        assertEquals(0, container.getChildCount());
    }
}
