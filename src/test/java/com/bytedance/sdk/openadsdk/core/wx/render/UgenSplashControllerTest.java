/*
 * Tests UgenSplashController, which renders a JSON widget template into a ViewGroup and fills
 * ${...} placeholders from the data object or from later update calls. It shows or hides widgets
 * by id and forwards widget clicks to an AdEventListener with the widget id in the extra map.
 * Render results arrive through RenderCallback; Results queues every success view and every
 * failure string, so a test can check that exactly one result came. Rendering needs the main
 * looper idled before a success is available.
 */
package com.bytedance.sdk.openadsdk.core.wx.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.model.AdEventData;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.model.MaterialInfo;
import com.bytedance.sdk.openadsdk.core.wx.listener.AdEventListener;
import com.bytedance.sdk.openadsdk.core.wx.listener.RenderCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UgenSplashControllerTest {

    /**
     * Seven children whose order the tests index: 0 countdown, 1 indicator, 2 next-ad text, 3 tip,
     * 4 Skip, 5 Close, 6 SoundView; only the last three carry events.
     */
    static final String TOP_BAR = "{type: 'LinearLayout', children: ["
            + "{type: 'CountdownText'}, {type: 'IndicatorView'},"
            + "{type: 'NextAd', text: '${multiAdScene.endcard_next_ad_text}'},"
            + "{type: 'Text', id: 'NextTip', text: '${tip}'},"
            + "{type: 'Text', id: 'Skip', text: 'Skip', event: 'skip'},"
            + "{type: 'Text', id: 'Close', text: 'X', event: 'close'},"
            + "{type: 'Image', id: 'SoundView', event: 'mute'}]}";

    /** Records every render result in the order it came. */
    static class Results implements RenderCallback {
        /**
         * A blocking queue lets the timeout test wait up to five seconds for a failure delivered
         * without idling the main looper.
         */
        final BlockingQueue<Object> all = new LinkedBlockingQueue<>();

        @Override
        public void onRenderSuccess(View view) {
            all.add(view);
        }

        @Override
        public void onRenderFail(int code, String message) {
            // Failures are flattened to "code message" so one string comparison checks both.
            all.add(code + " " + message);
        }
    }

    /**
     * Each controller gets a fresh AdModel from empty JSON; the data object supplies tip, so
     * ${tip} renders as "Next in 3".
     */
    private static UgenSplashController controller(String template) throws Exception {
        return new UgenSplashController(RuntimeEnvironment.getApplication(), new AdModel(new JSONObject()),
                new JSONObject(template), new JSONObject("{tip: 'Next in 3'}"));
    }

    /**
     * Assumes the child at index is a TextView; any other widget makes the cast throw.
     */
    private static String text(ViewGroup bar, int index) {
        return ((TextView) bar.getChildAt(index)).getText().toString();
    }

    @Test
    public void rendersTheTopBarBindsItsWidgetsAndForwardsEvents() throws Exception {
        UgenSplashController controller = controller(TOP_BAR);
        final List<String> events = new ArrayList<>();
        controller.setListener(new AdEventListener() {
            @Override
            public void onAdEvent(View view, String type, AdEventData data, Map<String, Object> extra) {
                events.add(type + ":" + extra.get("id"));
            }
        });
        Results results = new Results();
        // A timeout of 0 is used here; the success is only queued once the main looper is idled.
        controller.render(results, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // poll does not wait, so a null here means no success was queued by the idle.
        ViewGroup bar = (ViewGroup) results.all.poll();
        assertEquals(7, bar.getChildCount());
        assertEquals("Next in 3", text(bar, 3));
        // Countdown arguments 2 and 5 are expected to show as "3"; the multi-ad scene fills the
        // ${multiAdScene.endcard_next_ad_text} placeholder.
        controller.updateCountdown(2, 5);
        controller.updateIndicator("1/3");
        controller.sendMultiAdScene(MaterialInfo.fromJson(new JSONObject("{endcard_next_ad_text: 'Next ad'}")));
        assertEquals("3", text(bar, 0));
        assertEquals("1/3", text(bar, 1));
        assertEquals("Next ad", text(bar, 2));

        // "hidden" maps to GONE, "invisible" to INVISIBLE, and "visible" restores VISIBLE on the
        // same widget.
        controller.setViewVisibility("Skip", "hidden");
        controller.setViewVisibility("Close", "invisible");
        assertEquals(View.GONE, bar.getChildAt(4).getVisibility());
        assertEquals(View.INVISIBLE, bar.getChildAt(5).getVisibility());
        controller.setViewVisibility("Skip", "visible");
        assertEquals(View.VISIBLE, bar.getChildAt(4).getVisibility());

        // Clicking Close and then SoundView forwards each event type with its widget id, in click
        // order.
        bar.getChildAt(5).performClick();
        bar.getChildAt(6).performClick();
        assertEquals("[close:Close, mute:SoundView]", events.toString());
        // None of the updates or clicks may produce another render result.
        assertTrue(results.all.isEmpty());
    }

    @Test
    public void reportsTimeoutOrNullViewOnce() throws Exception {
        Results late = new Results();
        // A 50 ms timeout with the looper never idled must yield failure 3006; idling afterwards
        // must not add a late success.
        controller(TOP_BAR).render(late, 50);
        assertEquals("3006 topbar render timeout", late.all.poll(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(late.all.isEmpty());

        Results empty = new Results();
        // An unknown root type yields no view, so exactly one failure, 3000, is reported.
        controller("{type: 'Unknown', children: [{type: 'Text', id: 'Skip'}]}").render(empty, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[3000 ugen widget view is null]", empty.all.toString());
    }
}
