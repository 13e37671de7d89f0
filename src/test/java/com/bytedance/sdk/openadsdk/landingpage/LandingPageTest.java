/*
 * Drives the landing page under Robolectric. PageFactory turns a landingpage PageConfig holding an
 * AdModel into an AdInfo, and LandingPageController binds it with a callback, joins its view to
 * the activity and loads the ad's landing URL in a WebView. Callback and popup-listener calls go
 * through dynamic proxies into one calls list, and each test compares that list as a string, so
 * the order of calls is part of what is checked. Delayed work runs by idling the main looper for
 * set durations. Other tests cover ContainerFactory's layer order and PopupHandlerImpl's idle
 * dialog, with its effect on a CountdownTickGate.
 */
package com.bytedance.sdk.openadsdk.landingpage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.bytedance.sdk.openadsdk.abx.link.*;
import com.bytedance.sdk.openadsdk.abx.page.*;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;
import com.bytedance.sdk.openadsdk.utils.ScreenUtils;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ad.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class LandingPageTest {
    /**
     * Keys are unquoted, which org.json accepts. Tests that need an ad without a landing URL or
     * without the idle popup flag pass their own JSON.
     */
    static final String AD = "{id: 1, landing_url: 'https://land/1', landing_type: 'no_creative_direct', user_idle_ask_popup: true, ad_slot: {}}";
    private Activity activity;
    private FrameLayout content;
    /**
     * JUnit makes a new instance for each test, so the list starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through to resumed, so views added to it are attached to a
        // window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = new FrameLayout(activity);
        activity.setContentView(content);
    }

    /** Records each call by name, with the code for a failure. */
    private <T> T recorder(Class<T> type) {
        // Each interface method only appends its name. A call with four arguments also appends its
        // second argument after a colon, which is where the failure code appears in strings like
        // onLoadFailed:404.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (p, m, a) -> calls.add(a != null && a.length == 4 ? m.getName() + ":" + a[1] : m.getName())));
    }

    /** The landing page PageFactory builds for a landingpage config. */
    static AdInfo info(String ad, JSONObject topBar) throws Exception {
        PageConfig config = new PageConfig();
        config.setId("l1");
        config.setType("landingpage");
        config.setTopBar(topBar);
        config.setModel(new AdModel(new JSONObject(ad)));
        // createPage is called for its effect on the config: the built landing page is stored
        // there and read back by getLandingPage. Null is passed as the second argument.
        new PageFactory().createPage(config, null);
        return config.getLandingPage();
    }

    private WebView load(LandingPageController page, String ad) throws Exception {
        // The ad is bound first and the view attached before load, so the WebView has a window
        // when the URL is loaded. The method returns null when no view carries the direct tag.
        page.bindAd(info(ad, null), recorder(LandingCallback.class));
        content.addView(page.getView());
        page.load();
        View web = page.getView().findViewWithTag("landingpage_direct");
        return web == null ? null : ((com.bytedance.sdk.component.webkit.AdWebView) web).getWebView();
    }

    @Test
    public void loadsTheLandingUrlAndCallsBackItsLoadClicksAndScriptRequests() throws Exception {
        WebView web = load(new LandingPageController(activity), AD);
        assertEquals("https://land/1", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Page start and finish are called on the client directly, so the test decides when they
        // happen.
        client.onPageStarted(web, "https://land/1", null);
        client.onPageFinished(web, "https://land/1");
        for (String message : new String[]{"showPopup", "hidePopup", "pauseCountdown", "resumeCountdown", "popupRenderFinish"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, "adbridge://" + message));
        }
        // Two taps follow, each a down and an up one pixel apart; the expected list holds a single
        // onClick among them.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 6, 6, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 5, 5, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 6, 6, 0));
        assertEquals("[onPageStarted, onLoadSuccess, onShow, onHide, onPause, onResume, onPopupRenderFinish, onFinish, onClick, onFinish]", calls.toString());
    }

    @Test
    public void failuresShowTheFailedLayerAndReportOncePerLoad() throws Exception {
        LandingPageController page = new LandingPageController(activity);
        WebView web = load(page, AD);
        ViewGroup root = (ViewGroup) page.getView();
        View failed = null;
        // The failed layer is the last child whose own first child is a TextView; later matches
        // overwrite earlier ones.
        for (int i = 0; i < root.getChildCount(); i++) {
            failed = ((ViewGroup) root.getChildAt(i)).getChildAt(0) instanceof TextView ? root.getChildAt(i) : failed;
        }
        assertEquals(View.GONE, failed.getVisibility());
        // Ten seconds of looper time with no load event gives one failure pair, the same code
        // reported as load and as render failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("[onLoadFailed:-1, onRenderFailed:-1]", calls.toString());
        assertEquals(View.VISIBLE, failed.getVisibility());
        // reset hides the failed layer again, so the next load starts from the hidden state.
        page.reset();
        assertEquals(View.GONE, failed.getVisibility());
        page.load();
        // A minimal request: only getUrl and isForMainFrame answer, and every other method returns
        // null.
        WebResourceRequest main = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse("https://land/1") : m.getName().equals("isForMainFrame") ? true : null);
        WebResourceResponse notFound = new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null);
        // The same 404 arrives twice for one load but yields one failure pair, since failures are
        // reported once per load.
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, main, notFound);
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, main, notFound);
        // Idling again adds no -1 pair, because this load has already reported its failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("[onLoadFailed:-1, onRenderFailed:-1, onLoadFailed:404, onRenderFailed:404]", calls.toString());
        calls.clear();
        // An ad with no landing_url fails at once with code 1003; the assertion follows without
        // idling, so the report is synchronous.
        load(new LandingPageController(activity), "{id: 2}");
        assertEquals("[onLoadFailed:1003, onRenderFailed:1003]", calls.toString());
    }

    @Test
    public void createLayoutStacksContentLoadingAndFailedLayersUnderTheTopBar() throws Exception {
        // A top bar JSON, even an empty one, gives the root 58 dp of top padding; a null one gives
        // none.
        ContainerFactory.Container container = new ContainerFactory().createLayout(activity, info(AD, new JSONObject()));
        FrameLayout root = container.getRootLayout();
        assertEquals(ScreenUtils.dpToPx(activity, 58), root.getPaddingTop());
        // Children are in drawing order: web content first, then loading, then the error layer on
        // top.
        assertEquals(Arrays.asList(container.getWebLayout(), container.getLoadingLayout(), container.getErrorLayout()),
                Arrays.asList(root.getChildAt(0), root.getChildAt(1), root.getChildAt(2)));
        // The error layer starts hidden and clickable, so while it shows it takes taps instead of
        // passing them to the layers below.
        assertTrue(container.getErrorLayout().getVisibility() == View.GONE && container.getErrorLayout().isClickable());
        assertEquals(0, new ContainerFactory().createLayout(activity, info(AD, null)).getRootLayout().getPaddingTop());
        // A null context gives no container rather than throwing.
        assertNull(new ContainerFactory().createLayout(null, null));
    }

    private PopupHandlerImpl popup(CountdownTickGate gate) {
        // The given gate is the one the test inspects, so pausing and resuming the countdown show
        // in its snapshot. The popup listener is recorded like the landing callback.
        return new PopupHandlerImpl(new AdSession(PagesTest.host(activity, content), null, new PlaybackState(), gate,
                new PagePerformanceTracker()), recorder(PopupHandlerImpl.PopupStateListener.class));
    }

    /** The idle dialog: its tips, then its stay and next-ad buttons. */
    private ViewGroup dialog() {
        // The popup is the newest child of content, added after anything already there.
        return (ViewGroup) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
    }

    @Test
    public void popupShowsOverTheHostPausesTheCountdownAndReportsStayAndSkip() throws Exception {
        CountdownTickGate gate = new CountdownTickGate(new PlaybackState());
        PopupHandlerImpl popup = popup(gate);
        AdInfo info = info(AD, null);
        // A shown popup marks the info as shown and sets the gate's snapshot to hidden, which is
        // how the paused countdown appears.
        assertTrue(popup.show(info, null));
        assertTrue(info.isShown() && gate.buildSnapshot().isHidden());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < dialog().getChildCount(); i++) {
            texts.add(((TextView) dialog().getChildAt(i)).getText().toString());
        }
        // The tip text is formatted with the gate's current remaining seconds.
        assertEquals(Arrays.asList(activity.getString(R.string.tt_user_idle_dialog_tips, gate.getRemainSeconds()), "Stay", "Next ad"), texts);
        assertEquals(View.VISIBLE, dialog().getVisibility());
        // Stay dismisses the dialog and unhides the gate.
        dialog().getChildAt(1).performClick();
        assertFalse(gate.buildSnapshot().isHidden());
        // The same info can be shown again after a stay.
        assertTrue(popup.show(info, null));
        dialog().getChildAt(2).performClick();
        // Next ad reports onSkipNext with no onDialogDismiss before it, unlike Stay.
        assertEquals("[onDialogShow, onDialogDismiss, onStayCurrent, onDialogShow, onSkipNext]", calls.toString());
        assertFalse("next ad resumes the countdown", gate.buildSnapshot().isHidden());
        // Releasing after the dialog has closed leaves the gate unhidden.
        popup.release();
        assertFalse(gate.buildSnapshot().isHidden());
    }

    @Test
    public void popupRetriesThreeTimesThenReportsItCouldNotShow() throws Exception {
        PopupHandlerImpl popup = popup(new CountdownTickGate(new PlaybackState()));
        // This ad has neither the popup flag nor a landing URL, yet show returns true while it
        // keeps retrying.
        assertTrue("retrying", popup.show(info("{id: 1, landing_type: 'no_creative_direct', ad_slot: {}}", null), null));
        // The failure lands at exactly 900 ms of looper time: nothing at 899, then onShowFailed
        // one millisecond later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(899));
        assertEquals("[]", calls.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("[onShowFailed]", calls.toString());
    }
}
