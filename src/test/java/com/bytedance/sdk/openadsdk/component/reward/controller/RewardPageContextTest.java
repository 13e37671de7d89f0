/*
 * Checks RewardPageContext's constructor, report parameters, show time and countdown gate. setUp
 * builds an activity, initializes AdSdkContext with it, and makes a type 1 page from
 * ScreenLayoutHelperTest.ad with a WeakHandler on the main looper that handles nothing. The tests
 * read the context's fields directly and read reports logged under the AdEventReporter tag.
 */
package com.bytedance.sdk.openadsdk.component.reward.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.Button;

import com.bytedance.sdk.component.utils.WeakHandler;
import com.bytedance.sdk.openadsdk.activity.single.SingleActivityBase;
import com.bytedance.sdk.openadsdk.activity.single.SingleActivityImpl;
import com.bytedance.sdk.openadsdk.component.reward.view.NativeVideoContainer;
import com.bytedance.sdk.openadsdk.component.reward.view.PlayableVideoContainer;
import com.bytedance.sdk.openadsdk.component.reward.view.VideoContainer;
import com.bytedance.sdk.openadsdk.core.AdSdkContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RewardPageContextTest {
    private Activity activity;
    private RewardPageContext page;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdSdkContext.init(activity);
        // Orientation 2 and aspect ratio 0.5 are read back in the first test.
        page = page("{id: 7, ad_slot: {duration_slot_type: 7}, orientation: 2, aspect_ratio: 0.5}", 1);
    }

    private RewardPageContext page(String ad, int type) throws Exception {
        WeakHandler handler = new WeakHandler(Looper.getMainLooper(), new WeakHandler.Callback() {
            @Override
            public void handleMessage(Message msg) {
            }
        });
        return new RewardPageContext(activity, handler, ScreenLayoutHelperTest.ad(ad), null, type);
    }

    @Test
    public void constructorBuildsThePageComponentsAndItsForceButton() throws Exception {
        // The context keeps the application context, not the activity.
        assertSame(activity.getApplicationContext(), page.context);
        assertEquals("rewarded_video", page.adType);
        assertEquals(2, page.orientation);
        assertEquals(0.5f, page.ratio, 0);
        // The container class follows the type: 1 gives native and 2 gives playable. An express ad
        // with type 0 gets a plain VideoContainer and the fullscreen interstitial ad type.
        assertSame(NativeVideoContainer.class, page.videoContainer.getClass());
        assertSame(PlayableVideoContainer.class, page("{}", 2).videoContainer.getClass());
        RewardPageContext express = page("{is_express: true}", 0);
        assertSame(VideoContainer.class, express.videoContainer.getClass());
        assertEquals("fullscreen_interstitial_ad", express.adType);
        // The six-argument form given a previous page shares that page's express container and
        // loader.
        RewardPageContext next = new RewardPageContext(activity, null, page.adModel, null, 1, page);
        assertSame(page.expressContainer, next.expressContainer);
        assertSame(page.expressLoader, next.expressLoader);

        // the force button goes over the video frame once that is on screen, and a click is the bar's
        ShadowLog.clear();
        // Once the anchor is on screen and the looper idles, the force button is its first child.
        activity.setContentView(page.videoContainer.getAnchorView());
        shadowOf(Looper.getMainLooper()).idle();
        Button button = (Button) ((ViewGroup) page.videoContainer.getAnchorView()).getChildAt(0);
        button.performClick();
        assertEquals(1, page.clickCount);
        StringBuilder events = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdEventReporter")) {
            // Each message is cut before " at=" to drop its time part.
            events.append(item.msg.substring(0, item.msg.indexOf(" at="))).append('\n');
        }
        assertEquals("force_button_tracker show ad=7\nforce_button_tracker click ad=7\n", events.toString());
    }

    @Test
    public void appendsTheShowOrderIntoThePageJsonData() throws Exception {
        Map<String, Object> untouched = new HashMap<>();
        // Without pag_json_data, and with no order set, the map is left empty.
        page.appendShowOrder(untouched);
        assertTrue(untouched.isEmpty());

        page.setAdShowOrder(3);
        // buildReportParams writes the set order 3 into the pag_json_data JSON string.
        assertEquals(3, new JSONObject((String) page.buildReportParams().get("pag_json_data")).getInt("ad_show_order"));

        Map<String, Object> params = new HashMap<>();
        params.put("pag_json_data", "{\"slot\": \"a\"}");
        // With the countdown enabled and showIndex 4, the order becomes 4 + 1 = 5, overriding the
        // 3 set earlier; existing keys such as "slot" survive.
        page.isCountdownEnabled = true;
        page.activityBase = new SingleActivityBase();
        page.activityBase.showIndex = 4;
        page.appendShowOrder(params);
        JSONObject json = new JSONObject((String) params.get("pag_json_data"));
        assertEquals("a", json.getString("slot"));
        assertEquals(5, json.getInt("ad_show_order"));

        params.put("pag_json_data", "not json");
        // Unparseable data is replaced by a JSON object holding only ad_show_order.
        page.appendShowOrder(params);
        assertEquals("{\"ad_show_order\":5}", params.get("pag_json_data"));

        RewardPageContext dynamic = page("{dynamic_type: 2}", 1);
        // dynamic_type 2 still reports dynamic_show_type 0.
        assertEquals(0, dynamic.buildReportParams().get("dynamic_show_type"));
    }

    @Test
    public void keepsTheShowTimeAndTheCountdownGate() {
        // The trace is: 1000 ms accumulated, then 4000 ms not counted because the start is reset,
        // then 500 ms running gives 1500. Accumulating again keeps 1500.
        page.recordStartTime();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        page.accumulateTime();
        ShadowSystemClock.advanceBy(Duration.ofMillis(4000));
        page.recordStartTime();
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        assertEquals(1500, page.getElapsedTime());
        page.accumulateTime();
        assertEquals(1500, page.getElapsedTime());

        SingleActivityImpl single = new SingleActivityImpl();
        page.activityBase = single;
        // Without a countdown the page is allowed; with one, the result follows the single
        // activity's allowed flag.
        assertTrue(page.isAllowed());
        page.isCountdownEnabled = true;
        assertFalse(page.isAllowed());
        single.allowed = true;
        assertTrue(page.isAllowed());
    }
}
