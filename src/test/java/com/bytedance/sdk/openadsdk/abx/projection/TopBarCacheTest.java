/*
 * Tests TopBarCache, which prerenders the top bar of dynamic-link ads when their response is shown
 * and hands the view to whoever asks for it. Each entry starts pending, queues render callbacks
 * and delivers the result to them once the main looper runs. The cache keeps only the two newest
 * entries and skips ads whose RenderManager result is not a dynamic link. On a failed prerender it
 * downgrades the ad's result, unless finishFor has already marked the ad as used.
 */
package com.bytedance.sdk.openadsdk.abx.projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.bytedance.sdk.openadsdk.abx.link.LinkResult;
import com.bytedance.sdk.openadsdk.abx.link.RenderManager;
import com.bytedance.sdk.openadsdk.abx.validation.ErrorLevel;
import com.bytedance.sdk.openadsdk.core.AdSdkContext;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.model.AdResponse;
import com.bytedance.sdk.openadsdk.core.wx.listener.RenderCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopBarCacheTest {
    /**
     * Six children that PlayableTopBarTest and ProjectionControllerTest read by position; the
     * next-ad text is bound to multiAdScene.endcard_next_ad_text.
     */
    static final String TEMPLATE = "{type: 'LinearLayout', children: [{type: 'CountdownText'}, {type: 'IndicatorView'},"
            + " {type: 'NextAd', text: '${multiAdScene.endcard_next_ad_text}'}, {type: 'Text', id: 'Skip', text: 'Skip', event: 'skip'},"
            + " {type: 'Text', id: 'Close', text: 'X', event: 'close'}, {type: 'Image', id: 'SoundView'}]}";

    /** Records each render result as the view or "code message". */
    static class Results implements RenderCallback {
        /**
         * Successful views and failure strings, in the order they arrive.
         */
        final List<Object> all = new ArrayList<>();

        @Override
        public void onRenderSuccess(View view) {
            all.add(view);
        }

        @Override
        public void onRenderFail(int code, String message) {
            all.add(code + " " + message);
        }
    }

    /** A loaded dynamic-link ad (and one linked ad) whose route the ad load set. */
    static AdModel loadedAd(String id, String template) throws Exception {
        // Ad with a dynamic_link_dsl and a tpl_info wrapping the given template.
        AdModel ad = new AdModel(new JSONObject("{id: '" + id + "', req_id: 'r1', creative_id: 'c1', dynamic_link_dsl: {},"
                + " tpl_info: {template: " + template + "}}"));
        // Response holding the ad and a second, linked ad; the ad then reports it through
        // getAdResponse.
        new AdResponse(Arrays.asList(ad, new AdModel(new JSONObject("{id: 'linked'}"))));
        // Marks the ad as a dynamic link so that show builds an entry for it.
        RenderManager.setResult(ad, LinkResult.dynamicLink(Collections.emptyList(), 0));
        return ad;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void startSdk() {
        AdSdkContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void prerendersTheTopBarWhenTheAdLoadsAndQueuesCallbacksUntilTheResult() throws Exception {
        AdModel ad = loadedAd("ok", TEMPLATE);
        TopBarCache.getInstance().show(ad.getAdResponse());
        TopBarCache.CacheEntry entry = TopBarCache.getInstance().findEntry(ad);
        // The render is posted, so right after show the entry is still pending and callbacks are
        // only queued.
        assertTrue(entry.isPending());
        Results queued = new Results();
        entry.addCallback(queued);
        assertTrue(queued.all.isEmpty());
        idle();
        // Idling runs the render, and the queued callback then receives the entry's view.
        assertTrue(entry.isReady());
        assertEquals(Collections.singletonList(entry.getView()), queued.all);
        Results late = new Results();
        entry.addCallback(late);
        // A callback added after the result receives it at once.
        assertSame(entry.getView(), late.all.get(0));
        assertNotNull(entry.getPreloadTask());
    }

    @Test
    public void keepsTheTwoNewestEntriesAndSkipsAdsThatAreNoDynamicLink() throws Exception {
        AdModel first = loadedAd("first", TEMPLATE);
        AdModel second = loadedAd("second", TEMPLATE);
        AdModel third = loadedAd("third", TEMPLATE);
        for (AdModel ad : Arrays.asList(first, second, third)) {
            TopBarCache.getInstance().show(ad.getAdResponse());
        }
        // Three shows leave only the two newest entries, so the oldest one, first, is gone.
        assertNull(TopBarCache.getInstance().findEntry(first));
        assertNotNull(TopBarCache.getInstance().findEntry(second));
        assertNotNull(TopBarCache.getInstance().findEntry(third));

        AdModel fallback = loadedAd("fallback", TEMPLATE);
        RenderManager.setResult(fallback, LinkResult.notDynamicLink());
        TopBarCache.getInstance().show(fallback.getAdResponse());
        // An ad whose result is not a dynamic link gets no entry.
        assertNull(TopBarCache.getInstance().findEntry(fallback));
        TopBarCache.getInstance().releaseMaterial(third);
        // releaseMaterial drops the entry for that ad.
        assertNull(TopBarCache.getInstance().findEntry(third));
    }

    @Test
    public void aFailedPrerenderDowngradesTheAdUnlessItWasAlreadyUsed() throws Exception {
        AdModel broken = loadedAd("broken", "{type: 'Unknown'}");
        AdModel used = loadedAd("used", "{type: 'Unknown'}");
        TopBarCache.getInstance().show(broken.getAdResponse());
        TopBarCache.getInstance().show(used.getAdResponse());
        Results queued = new Results();
        TopBarCache.getInstance().findEntry(broken).addCallback(queued);
        // finishFor marks this ad as used before its prerender fails.
        TopBarCache.getInstance().finishFor(used);
        idle();

        // The queued callback receives the failure, and the entry keeps the error with code 3000.
        assertEquals(Collections.singletonList("3000 ugen widget view is null"), queued.all);
        assertEquals(3000, TopBarCache.getInstance().findEntry(broken).getError().getCode());
        LinkResult result = RenderManager.getResult(broken);
        // The failed ad's result is replaced by a non-dynamic one with reason
        // topbar_prerender_failed, a total of 2 and a fatal first item.
        assertFalse(result.isDynamic());
        assertEquals("topbar_prerender_failed", result.getReason());
        assertEquals(2, result.getTotal());
        assertEquals(ErrorLevel.FATAL, result.getItems().get(0).getLevel());
        // The used ad's entry is marked failed, but its result stays dynamic.
        assertTrue(TopBarCache.getInstance().findEntry(used).isFailed());
        assertTrue(RenderManager.getResult(used).isDynamic());
    }
}
