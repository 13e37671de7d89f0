/*
 * Covers PageFactory and the pages it creates: which page class each type maps to, how a config is
 * bound to its material, and how a page's lifecycle turns presenter callbacks into bus events and
 * timing stamps. The fixture puts a playable ad at index 0 and a landing ad at index 1 into one
 * response. Pages share a container, a PagePerformanceTracker and the event and call logs. The
 * AdPage test swaps in a proxy presenter that logs each call and keeps the callbacks the page
 * registers, so the test can fire presenter events and prerender results by hand.
 */
package com.bytedance.sdk.openadsdk.abx.page;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.abx.link.*;
import com.bytedance.sdk.openadsdk.core.model.*;
import com.bytedance.sdk.openadsdk.dynamic.link.AdView;
import com.bytedance.sdk.openadsdk.dynamic.track.*;
import com.bytedance.sdk.openadsdk.flow.dsl.*;

import java.lang.reflect.Proxy;
import java.util.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * Minimal host that supplies the activity as its context and the given layout as its content
     * container; EndcardHostTest reuses it.
     */
    public static AdView host(final Activity activity, final FrameLayout container) {
        return new AdView() {
            public Context getHostContext() { return activity; }
            public ViewGroup getContentContainer() { return container; }
        };
    }

    private Activity activity;
    private FrameLayout container;
    private PageFactory factory;
    private AdModel ad;
    private final PagePerformanceTracker timing = new PagePerformanceTracker();
    private final List<String> events = new ArrayList<>();
    private PopupCallback callback;
    private PlayableControl.PrerenderCallback prerender;
    /**
     * What the proxy's prerenderTarget returns; setting it to false makes the page's load be
     * refused.
     */
    private boolean prerenderAccepted = true;
    /**
     * Names of the methods AdPage calls on the proxy presenter, in call order.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        ad = new AdModel(new JSONObject("{id: 1, playable_url: 'https://play/1'}"));
        // The second ad shares the response, so the playable ad at index 0 has a later material
        // after it.
        new AdResponse(Arrays.asList(ad, new AdModel(new JSONObject("{id: 2, landing_url: 'https://land/2'}"))));
        FlowConfig flow = new FlowConfig();
        flow.setMaterial(ad);
        factory = new PageFactory(flow);
    }

    private AdSession session(TrackerFactory presenters) {
        PlaybackState state = new PlaybackState();
        AdSession session = new AdSession(host(activity, container), presenters, state, new CountdownTickGate(state), timing);
        // Records each event as its name and the data's "name", or null when there is no data.
        session.getEventBus().addListener(e -> events.add(e.getName() + ":" + (e.getData() == null ? null : e.getData().get("name"))));
        return session;
    }

    private static PageConfig config(String id, String type, int index) throws Exception {
        PageConfig config = new PageConfig();
        config.setId(id);
        config.setType(type);
        config.setRaw(new JSONObject().put("materialBinding", new JSONObject().put("index", index)));
        return config;
    }

    @Test
    public void createPageBindsTheMaterialAndPicksThePageForItsType() throws Exception {
        AdSession session = session(new DynamicTrackerFactory());
        PageConfig playable = config("p1", "pure_playable", 0);
        BasePage page = (BasePage) factory.createPage(playable, session);
        // createPage binds the config to the material at its index, here the playable ad.
        assertTrue(page instanceof PlayablePage && playable.getModel() == ad);
        assertFalse("a later material follows", page.getRequest().shouldShowEndcard());
        BasePage landing = (BasePage) factory.createPage(config("l1", "landingpage", 1), session);
        // The landing ad is the last material, and for it the request does ask for an end card.
        assertTrue(landing instanceof LandingPage && landing.getRequest().shouldShowEndcard());
        assertTrue(factory.createPage(config("a", "ad", 0), session) instanceof AdPage);
        assertTrue(factory.createPage(config("e", "agg_endcard", 0), session) instanceof EndcardHost);
        try {
            // The factory has no page for the "video" type and throws UnsupportedPageException.
            factory.createPage(config("x", "video", 0), session);
            fail();
        } catch (UnsupportedPageException expected) {
        }
    }

    @Test
    public void pageLifecycleRunsItsPresenterAndTurnsItsCallbacksIntoPageEvents() throws Exception {
        Page page = factory.createPage(config("p1", "playable", 0), session(new DynamicTrackerFactory()));
        page.init(null, null);
        View view = page.getView();
        assertSame(container, view.getParent());
        // The page view is attached hidden and is made visible only when the PAGE load event
        // arrives after the main looper has run.
        assertEquals(View.INVISIBLE, view.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        page.onLoadEvent(LoadEvent.PAGE);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(events.toString(), events.containsAll(Arrays.asList("page.init:null",
                "page.notify_change:playable_loading_complete", "page.notify_change:render_finish", "page.notify_change:playable_show")));
        assertTrue(timing.buildPageJson("p1").toString().contains("render_success"));
        page.destroy();
        assertEquals(0, container.getChildCount());
        // After destroy the page also gives up its view, not only detaches it.
        assertNull(page.getView());
    }

    /** An ad-page presenter (the video page's role) that records what AdPage asks of it. */
    private TrackerFactory adPresenters() {
        // The lambda ignores its two arguments and returns a fresh proxy on each call. setCallback
        // and prerenderTarget keep the callback they receive, getView returns one fixed view, the
        // three readiness checks answer true, and any other method returns null.
        return (s, c) -> {
            View view = new View(activity);
            return (EndcardPresenter) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{RewardExpressController.class},
                    (proxy, method, args) -> {
                        calls.add(method.getName());
                        switch (method.getName()) {
                            case "setCallback": callback = (PopupCallback) args[0]; return null;
                            case "getView": return view;
                            case "prerenderTarget": prerender = (PlayableControl.PrerenderCallback) args[0]; return prerenderAccepted;
                            case "isReadyToPlay": case "isActivated": case "activatePage": return true;
                            default: return null;
                        }
                    });
        };
    }

    @Test
    public void adPagePrerendersHiddenShowsOnceAndTurnsPresenterEventsIntoPageEvents() throws Exception {
        // This earlier child shows that the ad page view is inserted at index 0, below what the
        // container already holds.
        container.addView(new View(activity));
        AdPage page = (AdPage) factory.createPage(config("a1", "ad", 0), session(adPresenters()));
        page.init(null, null);
        List<String> results = new ArrayList<>();
        // load hands a prerender callback to the presenter and returns what prerenderTarget
        // answered.
        assertTrue(page.load((ok, code, msg) -> results.add(ok + ":" + code)));
        assertEquals(0, container.indexOfChild(page.getView()));
        assertEquals(View.INVISIBLE, page.getView().getVisibility());
        prerender.onResult(true, 0, null);
        page.onLoadEvent(LoadEvent.PAGE);
        // A repeated PAGE event does not activate the page a second time.
        page.onLoadEvent(LoadEvent.PAGE);
        assertEquals(View.VISIBLE, page.getView().getVisibility());
        assertEquals(1, Collections.frequency(calls, "activatePage"));
        // start_timeout finishes the page and is stored in the timings, show_next_ad becomes a
        // notify_change with that name, and a play error also finishes the page; none of the
        // finishes carries a name.
        callback.onEvent("a1", "start_timeout", new HashMap<>(Collections.singletonMap("code", (Object) 7)));
        callback.onEvent("a1", "show_next_ad", null);
        callback.onPlayError("a1", 5, "boom");
        assertEquals("[page.init:null, page.finish:null, page.notify_change:show_next_ad, page.finish:null]", events.toString());
        assertTrue(timing.buildPageJson("a1").toString().contains("start_timeout"));
        page.releasePrerender();
        // Releasing the prerender calls nextGeneration on the presenter, after which a late
        // prerender result no longer reaches the load callback.
        assertTrue(calls.contains("nextGeneration"));
        prerender.onResult(false, 3, "late");
        assertEquals(Collections.singletonList("true:0"), results);
        prerenderAccepted = false;
        // When the presenter refuses the prerender target, load returns false and show fails as
        // well.
        assertFalse(page.load(null));
        assertFalse(page.show());
    }
}
