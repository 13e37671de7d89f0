/*
 * Runs TTDynamicLinkActivity under Robolectric with ads whose JSON carries a top bar template and
 * a dynamic link DSL. The InteractionListener registered under a key records what reaches the
 * host. intent() registers that listener first and then writes the ad response and key into the
 * Intent with RewardIntentWriter, which is where the activity reads them. Clicking the top bar's
 * texts moves through pages, and idling the main looper runs posted work. The tests check page
 * flow, listener calls, window flags, back handling, saved and restored state, and the reports
 * logged under AdEventReporter.
 */
package com.bytedance.sdk.openadsdk.activity.single;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import static android.view.WindowManager.LayoutParams.*;

import com.bytedance.sdk.openadsdk.adpage.container.AdViewTest;
import com.bytedance.sdk.openadsdk.component.reward.launch.RewardIntentWriter;
import com.bytedance.sdk.openadsdk.core.ListenerRegistry;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.model.AdResponse;
import com.bytedance.sdk.openadsdk.dynamic.link.LinkEvent;
import com.bytedance.sdk.openadsdk.listener.reward.InteractionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TTDynamicLinkActivityTest {
    /**
     * A countdown text and two texts, Skip and Close, with events skip and close. click() finds
     * them by their text.
     */
    public static final String TOP_BAR = "tpl_info: {template: {type: 'LinearLayout', children: [{type: 'CountdownText'},"
            + " {type: 'Text', id: 'Skip', text: 'Skip', event: 'skip'}, {type: 'Text', id: 'Close', text: 'X', event: 'close'}]}}";
    /** Two playable pages: p1's finish goes to p2 and reports a click; skipping p2 verifies the reward and closes. */
    public static final String DSL = "dynamic_link_dsl: {entryPageId: 'p1', pages: ["
            + "{pageId: 'p1', type: 'playable', materialBinding: {index: 0}, countdown: {enabled: true, maxSeconds: 5}, events: [{on: {protocol: 'page', name: 'finish'},"
            + "  actions: [{type: 'report.send', args: {event: 'ad_click'}}, {type: 'page.goto', args: {id: 'p2'}}]}]},"
            + "{pageId: 'p2', type: 'playable', materialBinding: {index: 0}, events: [{on: {protocol: 'page', name: 'finish'}, actions: ["
            + "  {type: 'report.send', args: {event: 'reward_verify', rewardAmount: 10, rewardName: 'coin'}}, {type: 'page.close'}]}]}]}";

    /**
     * JUnit builds a new test instance per method, so each test starts with an empty list.
     */
    public final List<String> calls = new ArrayList<>();

    /** A sample ad of a response, as the host holds it; "extra" adds or replaces its fields. */
    public static AdModel ad(String extra) throws Exception {
        // The ad comes back from a one-ad response, so ad.getAdResponse() works in intent(). The
        // fixed fields come before extra.
        return new AdResponse(Collections.singletonList(new AdModel(new JSONObject("{id: 'a1', slot_id: 's1', playable_url: 'https://play/1',"
                + " ad_slot: {duration_slot_type: 7}, " + extra + "}")))).getFirstMaterial();
    }

    /** The Intent the launcher's writer makes, with the listener registered under its key. */
    public Intent intent(AdModel ad, String key) {
        // The listener must be registered before the Intent is written, because the key in the
        // Intent is how the activity finds it.
        ListenerRegistry.get().register(key, new InteractionListener() {
            public void onAdShow() { calls.add("show"); }
            public void onAdClicked() { calls.add("click"); }
            public void onAdClose() { calls.add("close"); }
            public void onRewardVerify(boolean verify, int amount, String name, int code, String msg) { calls.add("reward " + verify + " " + amount + " " + name); }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TTDynamicLinkActivity.class);
        RewardIntentWriter.write(intent, null, false, ad.getAdResponse(), key);
        return intent;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheEntryPageMovesByTheRulesAndReportsToTheListener() throws Exception {
        ActivityController<TTDynamicLinkActivity> controller = Robolectric.buildActivity(TTDynamicLinkActivity.class,
                intent(ad(TOP_BAR + ", interaction_type: 4, " + DSL), "k1")).setup();
        idle();
        TTDynamicLinkActivity activity = controller.get();
        ViewGroup content = activity.getContentContainer();
        // Only the entry page's view is in the container.
        assertEquals(1, content.getChildCount());
        assertEquals("[show]", calls.toString());
        assertNull("the top bar renders: no fallback to the classic player", shadowOf(activity).getNextStartedActivity());
        int flags = activity.getWindow().getAttributes().flags;
        // Masking checks that both flags are set, whatever other flags the window has.
        assertEquals(FLAG_KEEP_SCREEN_ON | FLAG_FULLSCREEN, flags & (FLAG_KEEP_SCREEN_ON | FLAG_FULLSCREEN));
        activity.onBackPressed();
        // p1 has a countdown of at most 5 seconds, so back does not finish the activity.
        assertFalse("back is ignored while the countdown runs", activity.isFinishing());

        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // Both the active page and the listener key are saved, so a recreated activity can resume
        // at the same page and report to the same listener.
        assertEquals("p1", saved.getString("dynamic_link_active_page_id"));
        assertEquals("k1", saved.getString("single_process_listener_key"));

        // A second ad_show link event does not repeat the show call.
        activity.onLinkEvent(new LinkEvent("ad_show", null));
        assertEquals("the show is reported once", "[show]", calls.toString());
        // The first Skip ends p1, whose finish rule sends ad_click and goes to p2; the single
        // child is replaced, not added to.
        click(activity.getWindow().getDecorView(), "Skip");
        assertEquals("[show, click]", calls.toString());
        assertEquals(1, content.getChildCount());
        // Skipping p2 sends reward_verify with amount 10 and name "coin", then closes the page.
        click(activity.getWindow().getDecorView(), "Skip");
        idle();
        // The reward is posted to the main thread; the close is told at once.
        assertEquals("[show, click, close, reward true 10 coin]", calls.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAdPagesShowSkipAndClickAreReportedWithItsShowOrder() throws Exception {
        // One ad page whose finish reports a click and then closes.
        String page = "{pageId: 'a1', type: 'ad', materialBinding: {index: 0}, events: [{on: {protocol: 'page', name: 'finish'},"
                + " actions: [{type: 'report.send', args: {event: 'ad_click'}}, {type: 'page.close'}]}]}";
        // The page plays a 3000 ms video that shows its first frame.
        AdModel ad = ad(TOP_BAR + ", video_url: '" + AdViewTest.video(3000, true, 0) + "', dynamic_link_dsl: {entryPageId: 'a1', pages: [" + page + "]}");
        TTDynamicLinkActivity activity = Robolectric.buildActivity(TTDynamicLinkActivity.class, intent(ad, "k3")).setup().get();
        idle();
        click(activity.getWindow().getDecorView(), "Skip");
        assertEquals("[show, click, close]", calls.toString());
        List<String> reports = new ArrayList<>();
        for (String report : AdViewTest.reports(true)) {
            // "rewarded_video " is 15 characters, so the substring is the event word. The check
            // looks for ad_show_order":1 with an escaped quote, as the logged data holds it.
            if (report.matches("rewarded_video (show|skip|click) .*")) {
                reports.add(report.substring(15, report.indexOf(' ', 15)) + (report.contains("ad_show_order\\\":1") ? " 1" : ""));
            }
        }
        // Show, skip and click are each logged once, each with show order 1.
        assertEquals("[show 1, skip 1, click 1]", reports.toString());
    }

    /** Clicks the top bar's widget that shows the text (Skip ends the page when no rule takes the click). */
    public static void click(android.view.View view, String text) {
        // Every matching text view is clicked, searched depth first; contentEquals compares the
        // CharSequence text.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void restoresTheActivePageFromTheSavedState() throws Exception {
        ActivityController<TTDynamicLinkActivity> first = Robolectric.buildActivity(TTDynamicLinkActivity.class, intent(ad(TOP_BAR + ", " + DSL), "k2")).setup();
        idle();
        // This Skip moves from p1 to p2 and adds "show" and "click" to calls.
        click(first.get().getWindow().getDecorView(), "Skip");
        Bundle saved = new Bundle();
        // The state is saved before pause and stop, while p2 is active.
        first.saveInstanceState(saved).pause().stop();
        assertEquals("p2", saved.getString("dynamic_link_active_page_id"));

        // The same Intent keeps key k2, so the restored activity reports to the same listener.
        ActivityController<TTDynamicLinkActivity> second = Robolectric.buildActivity(TTDynamicLinkActivity.class, first.getIntent()).setup(saved);
        idle();
        assertEquals(1, second.get().getContentContainer().getChildCount());
        click(second.get().getWindow().getDecorView(), "Skip");
        idle();
        assertTrue(calls.contains("reward true 10 coin"));
        // The first two calls come from the first activity. A later "click" would mean p1's finish
        // rule ran again.
        assertFalse("the restored show does not start over at p1", calls.subList(2, calls.size()).contains("click"));
    }
}

