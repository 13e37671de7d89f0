/*
 * Builds a LinkRequest from an ad model and an AdView backed by a live Robolectric activity and
 * container, then asks LinkRuntimeFactory for a runtime. The first test checks that a valid DSL
 * yields a runtime whose entry page becomes active on start. It also checks that each of three
 * broken ads yields null and one FATAL_PREFLIGHT render failure. The second launches the
 * dynamic-link activity and checks its switch to the reward video activity, carrying the fallback
 * flag, user id and listener key, while it finishes itself.
 */
package com.bytedance.sdk.openadsdk.abx.link;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.activity.single.TTDynamicLinkActivity;
import com.bytedance.sdk.openadsdk.activity.single.TTDynamicLinkActivityTest;
import com.bytedance.sdk.openadsdk.activity.single.TTRewardVideoActivity;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.dynamic.link.AdRequestParams;
import com.bytedance.sdk.openadsdk.dynamic.link.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LinkRuntimeFactoryTest {
    /**
     * Render-failure types in the order the host was told of them.
     */
    private final List<String> failures = new ArrayList<>();

    private LinkRuntime create(AdModel ad) {
        // setup() takes the activity through its start-up callbacks, so it can host the
        // container's views.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        LinkRequest request = new LinkRequest();
        request.setAdModel(ad);
        request.setAdView(new AdView() {
            public android.content.Context getHostContext() { return activity; }
            public FrameLayout getContentContainer() { return container; }
            // The only place failures are recorded, one name per reported render failure.
            public void onRenderFailed(AdRequestParams type, Object detail) { failures.add(type.name()); }
        });
        return new LinkRuntimeFactory().create(request);
    }

    @Test
    public void createBuildsTheRuntimeOrTellsTheHostToFallBack() throws Exception {
        LinkRuntime runtime = create(TTDynamicLinkActivityTest.ad(TTDynamicLinkActivityTest.DSL));
        assertNotNull(runtime);
        // Starting with null is accepted and makes the DSL's entry page p1 active.
        runtime.start(null);
        assertEquals("p1", runtime.getActivePageId());
        assertTrue(failures.isEmpty());

        // No DSL key, a page without a materialBinding, and an empty page list each give null and
        // add one FATAL_PREFLIGHT.
        assertNull("no DSL", create(TTDynamicLinkActivityTest.ad("x: 1")));
        assertNull("a page without material", create(TTDynamicLinkActivityTest.ad(
                "dynamic_link_dsl: {entryPageId: 'p1', pages: [{pageId: 'p1', type: 'playable'}]}")));
        assertNull("no pages", create(TTDynamicLinkActivityTest.ad("dynamic_link_dsl: {pages: []}")));
        assertEquals("[FATAL_PREFLIGHT, FATAL_PREFLIGHT, FATAL_PREFLIGHT]", failures.toString());
    }

    @Test
    public void aTopBarThatFailsToRenderFallsBackToTheClassicPlayer() throws Exception {
        TTDynamicLinkActivityTest helper = new TTDynamicLinkActivityTest();
        Intent intent = helper.intent(TTDynamicLinkActivityTest.ad(TTDynamicLinkActivityTest.DSL), "k3");
        // An extra on the launching intent, checked below to reach the fallback intent.
        intent.putExtra("user_id", "u1");
        TTDynamicLinkActivity activity = Robolectric.buildActivity(TTDynamicLinkActivity.class, intent).setup().get();
        // The fallback is observed as the activity the shadow recorded as started next.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(TTRewardVideoActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("back_up", false));
        assertEquals("u1", started.getStringExtra("user_id"));
        assertTrue(activity.isFinishing());
        assertEquals("the fallback keeps the show's listeners", "k3", started.getStringExtra("single_process_listener_key"));
    }
}
