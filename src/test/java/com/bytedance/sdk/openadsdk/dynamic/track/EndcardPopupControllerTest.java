/*
 * Builds a landing page the way the runtime does, from a PlaybackState, a CountdownTickGate over
 * that state and an AdSession with DynamicTrackerFactory and a shared PagePerformanceTracker.
 * PageFactory creates the page, which is then initialised and handed the state. Tests drive its
 * WebView through Robolectric shadows: loads, bridge URLs, touches and errors. They check the
 * session's event-bus names, visibility, timing JSON, the popup's hold on the countdown, the
 * reports sent on destroy, and the fallback to a native EndcardLayout.
 */
package com.bytedance.sdk.openadsdk.dynamic.track;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.bytedance.sdk.component.webkit.AdWebView;
import com.bytedance.sdk.openadsdk.abx.link.*;
import com.bytedance.sdk.openadsdk.abx.page.*;
import com.bytedance.sdk.openadsdk.adpage.container.AdViewTest;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.widget.ugen.endcard.EndcardLayout;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;

import java.util.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndcardPopupControllerTest {
    /**
     * A direct landing ad with no creative; one test splices creative_id in by replacing the exact
     * text "id: 1,", so the two must change together.
     */
    private static final String AD = "{id: 1, title: 'Game', landing_url: 'https://land/1', landing_type: 'no_creative_direct', user_idle_ask_popup: true, ad_slot: {}}";
    private Activity activity;
    private FrameLayout container;
    /**
     * Shared with every session built here and read by page id "l1" after the page finishes
     * loading.
     */
    private final PagePerformanceTracker timing = new PagePerformanceTracker();
    private final List<String> events = new ArrayList<>();
    /**
     * Reassigned by each start call, so gate assertions always see the newest page's gate.
     */
    private CountdownTickGate gate;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /** A landing page built, started and loaded as the runtime does it; its page events are recorded by name. */
    private BasePage start(String ad) throws Exception {
        PlaybackState state = new PlaybackState();
        gate = new CountdownTickGate(state);
        AdSession session = new AdSession(PagesTest.host(activity, container), new DynamicTrackerFactory(), state, gate, timing);
        // Records the event name when there is no data, otherwise the data's "name" value;
        // String.valueOf turns a missing name into "null".
        session.getEventBus().addListener(e -> events.add(String.valueOf(e.getData() == null ? e.getName() : e.getData().get("name"))));
        PageConfig config = new PageConfig();
        config.setId("l1");
        config.setType("landingpage");
        // A null ad builds a page without material, which the last test uses to trigger the backup
        // request.
        config.setModel(ad == null ? null : new AdModel(new JSONObject(ad)));
        BasePage page = (BasePage) new PageFactory().createPage(config, session);
        // Initialisation precedes onPlaybackState, matching the order the page is given its
        // session and then its state.
        page.init(session, null);
        page.onPlaybackState(state);
        return page;
    }

    private static WebView web(Page page) {
        // The WebView is looked up by the tag "landingpage_direct" on the page's view; if that tag
        // is absent this throws.
        return ((AdWebView) page.getView().findViewWithTag("landingpage_direct")).getWebView();
    }

    @Test
    public void landingPageLoadsHiddenShowsOnTheLoadEventAndRelaysItsEvents() throws Exception {
        BasePage page = start(AD);
        assertTrue(page.getPlayer() instanceof EndcardPopupController);
        WebView web = web(page);
        // The URL is already loaded while the page stays INVISIBLE; only onLoadEvent(PAGE) makes
        // it VISIBLE, and onHideEvent hides it again.
        assertEquals("https://land/1", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, page.getView().getVisibility());
        page.onLoadEvent(LoadEvent.PAGE);
        assertEquals(View.VISIBLE, page.getView().getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://land/1");
        // The adbridge showPopup URL is intercepted by the page's client and surfaces as
        // dialog_show.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "adbridge://showPopup");
        // Order: init, render_finish from onPageFinished, loading_hidden, then the dialog; the
        // tracker must also hold render_success for "l1".
        assertEquals("[page.init, render_finish, loading_hidden, dialog_show]", events.toString());
        assertTrue(timing.buildPageJson("l1").toString().contains("render_success"));
        page.onHideEvent(LoadEvent.PAGE);
        assertEquals(View.INVISIBLE, page.getView().getVisibility());
    }

    @Test
    public void landingPageReportsItsClickAndOnDestroyItsFiguresToTheEventUpload() throws Exception {
        BasePage page = start(AD.replace("id: 1,", "id: 1, creative_id: 'c1',"));
        page.onLoadEvent(LoadEvent.PAGE);
        WebView web = web(page);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://land/1");
        // The adInfo bridge call is answered with evaluated JavaScript that must carry the spliced
        // creative_id.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "adbridge://adInfo");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"creative_id\":\"c1\""));
        // Scrolling to 40, then a down at x 5 and an up at x 6, expects click down_x 5, up_x 6 and
        // click_scene 1, plus close max_scroll 40 and touches 1.
        web.scrollTo(0, 40);
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 6, 6, 0));
        page.destroy();
        Map<String, JSONObject> sent = new HashMap<>();
        // Each report is keyed by its text before " ad=", with the JSON parsed from the first '{',
        // or null when the report has none.
        for (String report : AdViewTest.reports(true)) {
            sent.put(report.substring(0, report.indexOf(" ad=")), report.contains("{") ? new JSONObject(report.substring(report.indexOf('{'))) : null);
        }
        JSONObject click = sent.get("landingpage_direct click"), close = sent.get("landingpage_direct landing_close");
        assertEquals("5 6 1", click.getInt("down_x") + " " + click.getInt("up_x") + " " + click.getInt("click_scene"));
        assertEquals("https://land/1 40 1 true", close.getString("url") + " " + close.getInt("max_scroll") + " " + close.getInt("touches") + " " + close.getBoolean("closed"));
        // The interaction report must count 2 interactions.
        assertEquals(2, sent.get("landingpage_direct landing_interaction").getInt("interactions"));
    }

    @Test
    public void dialogActionsShowThePopupAndHoldTheCountdownUntilDismissed() throws Exception {
        BasePage page = start(AD);
        page.onLoadEvent(LoadEvent.PAGE);
        // Showing the popup emits dialog_show and marks the gate's snapshot hidden, which holds
        // the countdown; hiding the popup clears that.
        page.getDialogHost().setPopupVisible(true);
        assertTrue(events.contains("dialog_show") && gate.buildSnapshot().isHidden());
        page.getDialogHost().setPopupVisible(false);
        assertFalse(gate.buildSnapshot().isHidden());
    }

    @Test
    public void renderFailureWhileVisibleFallsBackToTheNativeEndcard() throws Exception {
        BasePage page = start(AD);
        page.onLoadEvent(LoadEvent.PAGE);
        WebView web = web(page);
        // An error after the page is visible appends a visible EndcardLayout as the root's last
        // child.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "https://land/1");
        ViewGroup root = (ViewGroup) page.getView();
        View endcard = root.getChildAt(root.getChildCount() - 1);
        assertTrue(endcard instanceof EndcardLayout && endcard.getVisibility() == View.VISIBLE);
        // The main looper is idled before the endcard's second child is clicked; that click must
        // surface as legacy_click_callback after render_finish.
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) endcard).getChildAt(1).performClick();
        assertEquals("[page.init, render_error, loading_hidden, render_finish, legacy_click_callback]", events.toString());
    }

    @Test
    public void failureWhileHiddenKeepsThePageAndOneWithoutMaterialAsksThePageForABackup() throws Exception {
        BasePage page = start(AD);
        // The same error before any load event appends no EndcardLayout and emits only the error
        // and loading_hidden.
        shadowOf(web(page)).getWebViewClient().onReceivedError(web(page), -2, "offline", "https://land/1");
        assertFalse(((ViewGroup) page.getView()).getChildAt(((ViewGroup) page.getView()).getChildCount() - 1) instanceof EndcardLayout);
        assertEquals("[page.init, render_error, loading_hidden]", events.toString());
        events.clear();
        // A page without material additionally asks for an endcard backup after loading_hidden.
        start(null);
        assertEquals("[page.init, render_error, loading_hidden, landing_page_request_endcard_backup]", events.toString());
    }
}
