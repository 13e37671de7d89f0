/*
 * Runs the dynamic-link activity through Robolectric on ads made of a top-bar template, per-test
 * ad fields and a one-page DSL. The host helper logs host calls such as show, close, click and
 * reward, and AdViewTest helpers advance time, create video surfaces and read sent reports. The
 * tests cover a video page that ends and pays, a landing page whose load completion starts its
 * popup countdown, and a playable page ended by its own countdown. They also cover a close button
 * gated by the countdown with its track report, and an end card whose sound and close go to its
 * script.
 */
package com.bytedance.sdk.openadsdk.abx.link;

import static com.bytedance.sdk.openadsdk.activity.single.TTDynamicLinkActivityTest.ad;
import static com.bytedance.sdk.openadsdk.activity.single.TTDynamicLinkActivityTest.click;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bytedance.sdk.component.webkit.AdWebView;
import com.bytedance.sdk.openadsdk.activity.single.TTDynamicLinkActivity;
import com.bytedance.sdk.openadsdk.activity.single.TTDynamicLinkActivityTest;
import com.bytedance.sdk.openadsdk.adpage.container.AdViewTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The page controller as the dynamic-link activity runs it: what each page is handed, the countdown gate, the top bar and the track event. */
@RunWith(RobolectricTestRunner.class)
public class PageControllerTest {
    /**
     * A bar with a countdown text and three texts whose shown labels are Skip, X and S, each tied
     * to an event; the tests find and click them by that label.
     */
    static final String BAR = "tpl_info: {template: {type: 'LinearLayout', children: [{type: 'CountdownText'},"
            + " {type: 'Text', id: 'Skip', text: 'Skip', event: 'skip'}, {type: 'Text', id: 'Close', text: 'X', event: 'close'},"
            + " {type: 'Text', id: 'SoundView', text: 'S', event: 'sound'}]}}";
    /**
     * On the page's finish event, sends a reward_verify report for 1 coin and closes the page; the
     * host then logs close followed by the reward.
     */
    static final String PAYS_AND_CLOSES = "events: [{on: {protocol: 'page', name: 'finish'}, actions: ["
            + "{type: 'report.send', args: {event: 'reward_verify', rewardAmount: 1, rewardName: 'coin'}}, {type: 'page.close'}]}]";

    private final TTDynamicLinkActivityTest host = new TTDynamicLinkActivityTest();

    /** Starts the activity for an ad with the given fields and one page of the given type and DSL fields. */
    private TTDynamicLinkActivity start(String adFields, String type, String pageFields) throws Exception {
        // p1 is the only and entry page, bound to material 0; pageFields is spliced in after a
        // comma, so it must be DSL fields.
        String dsl = "dynamic_link_dsl: {entryPageId: 'p1', pages: [{pageId: 'p1', type: '" + type + "', materialBinding: {index: 0}, "
                + pageFields + "}]}";
        TTDynamicLinkActivity activity = Robolectric.buildActivity(TTDynamicLinkActivity.class,
                host.intent(ad(BAR + ", " + adFields + ", " + dsl), "k-" + type)).setup().get();
        // Lets posted start-up work run before a test inspects the activity.
        AdViewTest.idle(10);
        return activity;
    }

    /**
     * Depth-first search returning the first view of the given type whose text equals the given
     * one; null text matches any such view. A non-null text casts the view to TextView, so it then
     * needs a TextView type.
     */
    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anAdPagePlaysItsVideoInThePageToItsEnd() throws Exception {
        TTDynamicLinkActivity activity = start("vast: {}, video_url: '" + AdViewTest.video(1000, true, 0) + "'", "ad", PAYS_AND_CLOSES);
        // Surfaces let the page's player render; 1500 of idling passes the video's end, so the
        // finish event pays and closes.
        AdViewTest.createSurfaces(activity.getContentContainer());
        AdViewTest.idle(1500);
        assertEquals("the video ended its page well before the start timeout", "[show, close, reward true 1 coin]", host.calls.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLandingPageLoadsItsUrlAndItsLoadingStartsThePopupCountdown() throws Exception {
        TTDynamicLinkActivity activity = start("landing_url: 'https://example.com/landing', landing_type: 'no_creative_direct'", "landingpage",
                "countdown: {waitingForLoading: true, nextAd: true, maxPopupCount: 1, waitSeconds: 2},"
                        + " events: [{on: {name: 'countdown.dialog_show'}, actions: [{type: 'report.send', args: {event: 'ad_click'}}]}]");
        // With landing_type no_creative_direct, the landing web view is found by the tag
        // "landingpage_direct".
        WebView web = ((AdWebView) activity.getContentContainer().findViewWithTag("landingpage_direct")).getWebView();
        assertEquals("https://example.com/landing", shadowOf(web).getLastLoadedUrl());
        AdViewTest.idle(3000);
        // 3000 of idling exceeds waitSeconds 2, yet only show is logged, since the page has not
        // finished loading.
        assertEquals("the popup waits for the page's loading to hide", "[show]", host.calls.toString());
        // Finishing the load hides the loading; 2500 later the popup is asked for, and its
        // report.send is logged as a click.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        AdViewTest.idle(2500);
        assertEquals("[show, click]", host.calls.toString());
    }

    @Test
    public void aPagesOwnCountdownEndsIt() throws Exception {
        TTDynamicLinkActivity activity = start("x: 0", "playable", "countdown: {maxSeconds: 2}, " + PAYS_AND_CLOSES);
        // 1000 is short of the two-second countdown and 2500 in total passes it, after which the
        // finish actions run.
        AdViewTest.idle(1000);
        assertFalse(activity.isFinishing());
        AdViewTest.idle(1500);
        assertEquals("[show, close, reward true 1 coin]", host.calls.toString());
    }

    @Test
    public void closeShowsOnceTheCountdownAllowsItClosesTheAdAndIsTracked() throws Exception {
        TTDynamicLinkActivity activity = start("x: 0", "playable", "countdown: {enabled: true, maxSeconds: 2, endcardVisible: true}");
        View bar = activity.getWindow().getDecorView();
        // X stays hidden until the two-second countdown ends, and Skip stays hidden even then.
        assertEquals(View.GONE, find(bar, TextView.class, "X").getVisibility());
        AdViewTest.idle(2500);
        assertEquals(View.VISIBLE, find(bar, TextView.class, "X").getVisibility());
        assertEquals(View.GONE, find(bar, TextView.class, "Skip").getVisibility());
        // Clicking X closes the ad: the host logs close and the activity finishes.
        click(bar, "X");
        assertEquals("[show, close]", host.calls.toString());
        assertTrue(activity.isFinishing());

        // Takes the first report containing " dynamic_link_track " and parses the JSON from its
        // first '{'.
        String log = AdViewTest.reports(true).stream().filter(m -> m.contains(" dynamic_link_track ")).findFirst().get();
        JSONObject track = new JSONObject(log.substring(log.indexOf('{'))).getJSONObject("ad_extra_data");
        // The close button was shown no later than it was clicked, and the skip button, never
        // shown, has a null show entry.
        assertTrue(track.getJSONObject("close").getJSONObject("show").getLong("ts")
                <= track.getJSONObject("close").getJSONObject("click").getLong("ts"));
        assertTrue(track.getJSONObject("skip").isNull("show"));
        JSONObject page = track.getJSONArray("pages").getJSONObject(0);
        // The page was entered with 2 seconds of skip time left, matching maxSeconds, and bound to
        // material 0.
        assertEquals(2, page.getJSONObject("enter").getInt("remain_skip_time"));
        assertEquals(0, page.getInt("material_index"));
    }

    @Test
    public void anEndcardPageTakesSoundAndCloseFromTheTopBarWithoutBuiltInBehavior() throws Exception {
        TTDynamicLinkActivity activity = start("endcard_url: 'https://ec.test/1', multi_ad_config: {show_time: 5}", "endcard", "x: 0");
        WebView web = ((AdWebView) find(activity.getContentContainer(), AdWebView.class, null)).getWebView();
        View bar = activity.getWindow().getDecorView();
        // The mute toggle reaches the end card's script as a volume_change event with mute true.
        click(bar, "S");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript(), shadowOf(web).getLastEvaluatedJavascript().contains("\"volume_change\",{\"mute\":true}"));
        click(bar, "X");
        assertTrue("the end card's script closes it", shadowOf(web).getLastEvaluatedJavascript().contains("click_endcard_close"));
        // Clicking X only sends click_endcard_close to the script, so the activity itself keeps
        // running.
        assertFalse(activity.isFinishing());
    }
}
