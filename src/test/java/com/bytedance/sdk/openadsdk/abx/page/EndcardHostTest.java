/*
 * Checks EndcardHost, the page that shows an end card either as a web page in a WebView or as a
 * template rendered into native views, and reports its render, show and close as session events.
 * Each test builds the page through PageFactory with a real AdSession and a shared
 * PagePerformanceTracker, and records every bus event as a "name:detail" string. The tests then
 * drive the WebViewClient by hand or click the rendered views. Results are read from the event
 * list, the container's children and the timing JSON for the page id, which is "e" followed by the
 * ad id.
 */
package com.bytedance.sdk.openadsdk.abx.page;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.component.webkit.AdWebView;
import com.bytedance.sdk.openadsdk.abx.link.*;
import com.bytedance.sdk.openadsdk.core.model.*;
import com.bytedance.sdk.openadsdk.dynamic.track.DynamicTrackerFactory;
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
public class EndcardHostTest {
    private Activity activity;
    private FrameLayout container;
    /**
     * Shared by every page a test builds; each page's timings are read back by its own id, such as
     * e1 or e5.
     */
    private final PagePerformanceTracker timing = new PagePerformanceTracker();
    /**
     * Each bus event as its name, a colon and the detail chosen by the listener in page().
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
    }

    private EndcardHost page(String ad, String type, boolean prerender) throws Exception {
        FlowConfig flow = new FlowConfig();
        AdModel model = new AdModel(new JSONObject(ad));
        flow.setMaterial(model);
        // Built for its effect on the model, which then reports this response, as getAdResponse
        // does in TopBarCacheTest.
        new AdResponse(Collections.singletonList(model));
        PageConfig config = new PageConfig();
        config.setId("e" + model.getId());
        config.setType(type);
        config.setPrerender(prerender);
        PlaybackState state = new PlaybackState();
        AdSession session = new AdSession(PagesTest.host(activity, container), new DynamicTrackerFactory(), state, new CountdownTickGate(state), timing);
        // The detail is the data's "name" when present, otherwise its "reason", or null when the
        // event carries no data.
        session.getEventBus().addListener(e -> events.add(e.getName() + ":" + (e.getData() == null ? null
                : e.getData().containsKey("name") ? e.getData().get("name") : e.getData().get("reason"))));
        EndcardHost page = (EndcardHost) new PageFactory(flow).createPage(config, session);
        // With null arguments, init already attaches the view and starts the load, which the tests
        // check right after.
        page.init(null, null);
        return page;
    }

    /**
     * The page view holds an AdWebView as its first child, and the WebView sits inside it.
     */
    private static WebView web(EndcardHost page) {
        return ((AdWebView) ((ViewGroup) page.getView()).getChildAt(0)).getWebView();
    }

    /**
     * Dynamic proxy request: getUrl returns the given URL and every other method answers true, so
     * isForMainFrame reports a main-frame request and the error counts against the page itself.
     */
    private static WebResourceRequest mainFrame(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : Boolean.TRUE);
    }

    @Test
    public void webEndcardLoadsItsUrlShowsOnceLoadedReportsItsRenderAndClosesThroughItsScript() throws Exception {
        EndcardHost page = page("{id: 1, endcard_url: 'https://ec.test/1'}", "endcard", true);
        assertSame(container, page.getView().getParent());
        WebView web = web(page);
        // A prerendered page appends is_pre_render=1 to its URL; without prerender the URL loads
        // unchanged.
        assertEquals("https://ec.test/1?is_pre_render=1", shadowOf(web).getLastLoadedUrl());
        assertEquals("no plain-http content on a secure page", WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        page.onLoadEvent(LoadEvent.PAGE);
        assertFalse("the show waits for the page", events.contains("page.notify_change:web_shown"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Finishing the load emits the load-url, page-finished, render-finish and shown notices
        // together and stamps render_success in the timings.
        client.onPageFinished(web, "https://ec.test/1");
        assertTrue(events.toString(), events.containsAll(Arrays.asList("page.notify_change:web_render_load_url",
                "page.notify_change:web_page_finished", "page.notify_change:render_finish", "page.notify_change:web_shown")));
        assertTrue(timing.buildPageJson("e1").toString().contains("render_success"));
        assertTrue(client.shouldOverrideUrlLoading(web, "adbridge://close"));
        assertEquals("page.finish:js_close", events.get(events.size() - 1));
        assertTrue("the close button goes to the page's script first", page.onCloseRequested());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("click_endcard_close"));
        assertTrue(client.shouldOverrideUrlLoading(web, "adbridge://closeEndcard"));
        assertEquals("page.finish:endcard_close", events.get(events.size() - 1));
        // destroy detaches the page view, leaving the container empty.
        page.destroy();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void webEndcardFailsOnAMainFrameErrorAndATemplatePageRendersOnItsScriptsWord() throws Exception {
        EndcardHost page = page("{id: 1, endcard_url: 'https://ec.test/1'}", "endcard", false);
        WebView web = web(page);
        assertEquals("https://ec.test/1", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An HTTP 404 on the main frame before the load finishes turns onPageFinished into a
        // render error, and the status code is stored in the page timings.
        client.onReceivedHttpError(web, mainFrame("https://ec.test/1"), new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        client.onPageFinished(web, "https://ec.test/1");
        assertTrue(events.toString(), events.contains("page.notify_change:render_error"));
        assertFalse(events.contains("page.notify_change:render_finish"));
        assertTrue(timing.buildPageJson("e1").toString().contains("404"));

        events.clear();
        // An aggregate end card takes its URL from multi_ad_config.agg_endcard_url.
        EndcardHost agg = page("{id: 2, multi_ad_config: {agg_endcard_url: 'https://agg.test/'}}", "agg_endcard", false);
        WebView aggWeb = web(agg);
        assertEquals("https://agg.test/", shadowOf(aggWeb).getLastLoadedUrl());
        WebViewClient aggClient = shadowOf(aggWeb).getWebViewClient();
        aggClient.onPageFinished(aggWeb, "https://agg.test/");
        assertFalse("a template page's load is not its render", events.contains("page.notify_change:render_finish"));
        aggClient.shouldOverrideUrlLoading(aggWeb, "adbridge://renderResult?success=true");
        assertTrue(events.contains("page.notify_change:render_finish"));
    }

    /**
     * A text node whose click raises the template's close event.
     */
    private static final String CLOSE = "{type: 'Text', id: 'x', text: 'x', event: 'close'}";

    @Test
    public void templateEndcardRendersAddsItsViewAndClosesThroughTheTemplate() throws Exception {
        // The ${title} placeholder is filled from the ad's data block, so the first child reads
        // "Install".
        EndcardHost page = page("{id: 3, ugen_endcard: {template: {type: 'FrameLayout', children: [{type: 'Text', text: '${title}'}, "
                + CLOSE + "]}, data: {title: 'Install'}}}", "endcard", false);
        // The template renders through the main looper, so the looper must be idled before any
        // view exists.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = (ViewGroup) ((ViewGroup) page.getView()).getChildAt(0);
        assertEquals("Install", ((TextView) root.getChildAt(0)).getText().toString());
        assertTrue(events.toString(), events.containsAll(Arrays.asList("page.notify_change:ugen_render_start",
                "page.notify_change:ugen_render_success", "page.notify_change:render_finish")));
        // Without an overlay the close request is not taken, and closing happens through the
        // template's own close node.
        assertFalse("no overlay to show", page.onCloseRequested());
        root.getChildAt(1).performClick();
        assertEquals("page.finish:ugen_close", events.get(events.size() - 1));
    }

    @Test
    public void templateOverlayTakesTheCloseAndAMissingTemplateFails() throws Exception {
        EndcardHost page = page("{id: 4, ugen_endcard: {template: {type: 'FrameLayout', children: [" + CLOSE + "]}},"
                + " ugen_overlay: {template: {type: 'LinearLayout', children: [" + CLOSE + "]}}}", "endcard", false);
        shadowOf(Looper.getMainLooper()).idle();
        // Children of the page view: index 0 is the main template and index 1 the overlay.
        ViewGroup view = (ViewGroup) page.getView();
        ((ViewGroup) view.getChildAt(0)).getChildAt(0).performClick();
        assertFalse("the main template's close waits for the overlay", events.toString().contains("page.finish"));
        // The close request is taken, and the overlay's close node then finishes the page with
        // ugen_overlay_close.
        assertTrue(page.onCloseRequested());
        ((ViewGroup) view.getChildAt(1)).getChildAt(0).performClick();
        assertEquals("page.finish:ugen_overlay_close", events.get(events.size() - 1));

        events.clear();
        // An ugen_endcard without a template fails at once, and code 1005 is stored in the timing
        // for page e5.
        page("{id: 5, ugen_endcard: {data: {}}}", "endcard", false);
        assertTrue(events.toString(), events.contains("page.notify_change:render_error"));
        assertTrue(timing.buildPageJson("e5").toString().contains("1005"));
    }
}
