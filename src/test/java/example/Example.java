/*
 * Runs SDK components end to end under Robolectric and prints what each returns, so the printed
 * lines are the result rather than assertions. Most tests build their inputs by hand from JSON
 * configs, protobuf builders and temporary files, then move time by idling the main looper. Some
 * idle once, some for a fixed span, and some repeat short idle-and-sleep steps while background
 * work finishes. The tests that read the service provider call the shared initializer first, and
 * the page tests each wire a session to a detached frame layout in an activity built by
 * Robolectric.
 */
package example;

import android.graphics.PointF;
import android.os.Looper;

import com.bykv.vk.openvk.tz.tz.wt.playback.AndroidMediaPlayer;
import com.bytedance.adsdk.anim.value.Keyframe;
import com.bytedance.adsdk.wt.tz.animation.PointKeyframeAnimation;

import java.time.Duration;
import java.util.List;

import com.bytedance.sdk.openadsdk.abx.link.CountdownTickGate;
import com.bytedance.sdk.openadsdk.abx.link.PagePerformanceTracker;
import com.bytedance.sdk.openadsdk.abx.page.AdSession;
import com.bytedance.sdk.openadsdk.abx.page.LoadEvent;
import com.bytedance.sdk.openadsdk.abx.page.Page;
import com.bytedance.sdk.openadsdk.abx.page.PageFactory;
import com.bytedance.sdk.openadsdk.dynamic.link.AdView;
import com.bytedance.sdk.openadsdk.dynamic.track.DynamicTrackerFactory;
import com.bytedance.sdk.openadsdk.abx.link.LinkResult;
import com.bytedance.sdk.openadsdk.abx.link.PlaybackState;
import com.bytedance.sdk.openadsdk.abx.link.RenderManager;
import com.bytedance.sdk.openadsdk.abx.link.SpecPageInfo;
import com.bytedance.sdk.openadsdk.abx.projection.PlayableTopBar;
import com.bytedance.sdk.openadsdk.abx.projection.ProjectionController;
import com.bytedance.sdk.openadsdk.abx.projection.TopBarCache;
import com.bytedance.sdk.openadsdk.abx.validation.DslValidator;
import com.bytedance.sdk.openadsdk.abx.validation.ErrorInfo;
import com.bytedance.sdk.openadsdk.adpage.container.AdViewTest;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.video.controller.PageVideoController;
import com.bytedance.sdk.openadsdk.core.video.controller.VideoPlayConfig;
import com.bytedance.sdk.openadsdk.core.model.AdResponse;
import com.bytedance.sdk.openadsdk.flow.dsl.FlowConfig;
import com.bytedance.sdk.openadsdk.flow.dsl.FlowConfigParser;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;

import java.util.Arrays;

import org.json.JSONObject;
import ad.telemetry.AssetLoadEvent;
import ad.telemetry.AuctionDsl;
import ad.telemetry.OperativeEventErrorType;
import ad.telemetry.PlatformInfo.AndroidInfo;
import ad.telemetry.TimingDsl;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.WireFormat;
import android.app.Application;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.vungle.ads.internal.embeddedbrowser.AdMetadata;
import com.vungle.ads.internal.embeddedbrowser.BrowserSessionManager;
import com.vungle.ads.internal.embeddedbrowser.EmbeddedBrowserActivity;
import com.vungle.ads.internal.embeddedbrowser.EmbeddedBrowserClickFlow;
import com.vungle.ads.internal.embeddedbrowser.EmbeddedBrowserResolution;
import com.vungle.ads.internal.embeddedbrowser.PolicyFactory;
import com.vungle.ads.internal.model.AdConfig;
import com.vungle.ads.internal.network.MetricsEndpoint;
import com.vungle.ads.internal.util.UrlUtils;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.android.controller.ActivityController;

/** The host app's part: creates the SDK's real entry classes, feeds them sample input and prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void mediaAndAnimation() throws Throwable {
        // The shadow player is told the sample lasts 1500 ms and reports buffering start at 500
        // ms, so the two-second idle after start covers both the info event and completion.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1500, 0);
        info.scheduleInfoAtOffset(500, android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("sample.mp4"), info);
        AndroidMediaPlayer player = new AndroidMediaPlayer();
        player.setOnPreparedListener(p -> System.out.println("player: prepared"));
        player.setOnInfoListener((p, what, extra) -> {
            System.out.println("player: info " + what);
            return true;
        });
        player.setOnCompletionListener(p -> System.out.println("player: completed"));
        player.setDataSourcePath("sample.mp4");
        // prepareAsync only queues preparation. Idling the main looper delivers the prepared
        // callback before start is called.
        player.prepareAsync();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        player.start();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        player.release();

        // Two keyframes meeting at (100, 50) trace a path from (0, 0) to (100, 200). The loop
        // samples it at five progress values, both ends included, and prints each interpolated
        // point.
        PointKeyframeAnimation point = new PointKeyframeAnimation(List.of(
                new Keyframe<>(new PointF(0, 0), new PointF(100, 50), null, 0f, 30f),
                new Keyframe<>(new PointF(100, 50), new PointF(100, 200), null, 30f, 60f)));
        for (float progress : new float[] {0f, 0.25f, 0.5f, 0.75f, 1f}) {
            point.setProgress(progress);
            System.out.println("point at " + progress + ": " + point.getValue());
        }
    }

    @Test
    public void coherence() throws Exception {
        // A module that outputs its JSON argument, then the last value written to it.
        String hex = "0061736d01000000010b0260027f7f0060017f017f020e0103656e76066f7574707574000003040301"
                + "000005030100010611037f014180080b7f0141000b7f0141000b072304066d656d6f7279020005616c6c6f"
                + "63000106696e766f6b65000205777269746500030a27030b002300230020006a24000b0e00200020011000"
                + "2301230210000b0a0020002401200124020b";
        // parseHex turns the module text into the raw bytes the module builder takes.
        byte[] wasm = java.util.HexFormat.of().parseHex(hex);
        // Both resources sit in one try, so Java closes the instance before the engine that
        // created it.
        try (com.unity3d.coherence.CoherenceEngine engine = new com.unity3d.coherence.CoherenceEngine(
                new com.unity3d.coherence.AppContextConfig.Builder(RuntimeEnvironment.getApplication()).build());
             com.unity3d.coherence.WasmInstance instance = engine.getInstanceFactory().createInstance(
                     new com.unity3d.coherence.WasmModule.Builder().setWasmBytes(wasm).build())) {
            // write stores the value the module appends after echoing its argument. The printed
            // result is therefore the JSON followed by " (written)".
            instance.write(" (written)".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            byte[] out = instance.invoke("{\"greeting\":\"hello\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            System.out.println("coherence: " + new String(out, java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    @Test
    public void flowDsl() throws Exception {
        // A video ad, then an end card its linked material can't show (no show time), then a playable page that goes back.
        AdModel ad = new AdResponse(Arrays.asList(new AdModel(new JSONObject("{'id':1,'playable_url':'https://p'}")),
                new AdModel(new JSONObject("{'id':2,'multi_ad_config':{'show_time':0}}")))).getAdList().get(0);
        // Template for one page event: when the page protocol reports finish, page.goto moves to
        // the id filled in by format. The three pages thus form the loop video, endcard, play and
        // back to video.
        String finishGoto = "'events':[{'on':{'protocol':'page','name':'finish'},'actions':[{'type':'page.goto','args':{'id':'%s'}}]}]";
        JSONObject dsl = new JSONObject("{'dynamic_link_dsl':{'entryPageId':'video','pages':["
                + "{'pageId':'video','type':'ad','materialBinding':{'index':0}," + String.format(finishGoto, "endcard") + "},"
                + "{'pageId':'endcard','type':'endcard','materialBinding':{'index':1}," + String.format(finishGoto, "play") + "},"
                + "{'pageId':'play','type':'playable','materialBinding':{'index':0}," + String.format(finishGoto, "video") + "}]}}");
        // The flow is parsed for the first ad of the response. Each page's materialBinding index
        // picks ad 0 or ad 1 of that response.
        FlowConfig flow = new FlowConfigParser().parseFlow(dsl, ad);
        // The validator checks the flow against the ad's materials and prints each problem it
        // returns, which is where the end card's missing show time is expected to appear.
        for (ErrorInfo error : new DslValidator().validateWithMaterials(flow, ad)) {
            System.out.println("DSL error: " + error);
        }
        for (PageConfig page : flow.getPages()) {
            // The entry page is marked by comparing each page id with the flow's entry page id,
            // video here.
            System.out.println("DSL page: " + page.getPageId() + " (" + page.getType() + ")" + (page.getPageId().equals(flow.getEntryPage()) ? " entry" : ""));
        }
    }

    @Test
    public void bytedanceBases() throws Exception {
        // The controller renders a layout given as JSON: a linear layout with a countdown text and
        // a Skip text. The second JSON object supplies the value for the ${skip} placeholder.
        com.bytedance.sdk.openadsdk.core.wx.render.UgenSplashController topBar =
                new com.bytedance.sdk.openadsdk.core.wx.render.UgenSplashController(RuntimeEnvironment.getApplication(),
                        new AdModel(new JSONObject()),
                        new org.json.JSONObject("{type: 'LinearLayout', children: [{type: 'CountdownText'},"
                                + " {type: 'Text', id: 'Skip', text: '${skip}', event: 'skip'}]}"),
                        new org.json.JSONObject("{skip: 'Skip ad'}"));
        topBar.render(new com.bytedance.sdk.openadsdk.core.wx.listener.RenderCallback() {
            @Override
            public void onRenderSuccess(android.view.View view) {
                // The countdown is set only once rendering has produced the view. The print then
                // reads the two children by position, countdown first.
                topBar.updateCountdown(3, 15);
                android.view.ViewGroup bar = (android.view.ViewGroup) view;
                System.out.println("top bar: " + bar.getClass().getSimpleName() + " with "
                        + ((android.widget.TextView) bar.getChildAt(0)).getText() + " s left and '"
                        + ((android.widget.TextView) bar.getChildAt(1)).getText() + "'");
            }

            @Override
            public void onRenderFail(int code, String message) {
                System.out.println("top bar failed: " + code + " " + message);
            }
        }, 0);
        // Idling the main looper lets any posted rendering work run, so the callback can arrive
        // before the test returns.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A load-error event payload and a quick-capability report: built, printed, parsed back. */
    @Test
    public void telemetry() throws Exception {
        // The DSL wrapper fills an AssetLoadEvent builder, and build yields the message that is
        // serialized below.
        TimingDsl timing = TimingDsl.Dsl.create(AssetLoadEvent.newBuilder());
        timing.setErrorType(OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_TIMEOUT);
        timing.setMessage("load timed out");
        timing.setErrorToken(ByteString.copyFromUtf8("error-token"));
        timing.setLoadTimeMs(30000);
        timing.setMandatoryFilesRequested(3);
        byte[] loadError = timing.build().toByteArray();
        System.out.println("load-error payload: " + loadError.length + " bytes, parsed back:");
        // The payload is parsed and reserialized, then walked with the raw wire reader, which
        // prints field numbers rather than names.
        CodedInputStream in = CodedInputStream.newInstance(AssetLoadEvent.newBuilder().mergeFrom(loadError).build().toByteArray());
        // readTag returns 0 at the end of input, which ends the loop. Length-delimited fields are
        // read as UTF-8 strings and every other field as a varint, so the error type prints as its
        // number.
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            System.out.println("  field " + WireFormat.getTagFieldNumber(tag) + " = "
                    + (WireFormat.getTagWireType(tag) == WireFormat.WIRETYPE_LENGTH_DELIMITED ? in.readStringRequireUtf8() : in.readRawVarint64()));
        }

        // From Java the Kotlin builder lambda must return Unit.INSTANCE. addAll appends both
        // capabilities to the repeated capabilities field.
        AndroidInfo info = AuctionDsl.INSTANCE.createAndroidInfo(dsl -> {
            dsl.addAll(dsl.getCapabilities(), Arrays.asList(AndroidInfo.Capability.CAPABILITY_OKHTTP3, AndroidInfo.Capability.CAPABILITY_OMID));
            return Unit.INSTANCE;
        });
        byte[] report = info.toByteArray();
        // Repeated fields keep their order, so the parsed list shows the capabilities in the order
        // they were added.
        System.out.println("capability report: " + report.length + " bytes, parsed back: "
                + AndroidInfo.newBuilder().mergeFrom(report).build().getCapabilitiesList());
    }

    @Test
    public void embeddedBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        // Positional Kotlin constructor arguments: only the third, the inline-install URL, is set.
        AdConfig config = new AdConfig(null, null, "https://ii.example.com/install", null);
        // Kotlin objects are reached through INSTANCE and the lambdas return Unit.INSTANCE. The
        // presenter callback is null, and the test instance is the owner. A store URL with a Valid
        // policy starts the embedded browser activity, which is then built from that intent.
        EmbeddedBrowserClickFlow.INSTANCE.handleAdClick(app, "https://play.google.com/store/apps/details?id=com.example.game",
                null, new EmbeddedBrowserResolution.Valid(PolicyFactory.INSTANCE.createPolicy(config)),
                new AdMetadata("banner"), new UrlUtils("placement-1", "creative-1"), null, BrowserSessionManager.INSTANCE,
                this, () -> { System.out.println("ad clicked"); return Unit.INSTANCE; }, () -> Unit.INSTANCE);
        ActivityController<EmbeddedBrowserActivity> browser = Robolectric.buildActivity(
                EmbeddedBrowserActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup();
        // The browser's root layout is the first child of the content view, and its second child
        // is taken as the WebView, which shows the inline-install page for a store URL.
        ViewGroup root = (ViewGroup) ((ViewGroup) browser.get().findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("opened " + browser.get().getClass().getSimpleName() + " showing "
                + Shadows.shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl());
        browser.get().finish();
        browser.destroy();
        // The session state and the metrics received so far are printed only after the activity
        // has been finished and destroyed.
        System.out.println("browser open: " + BrowserSessionManager.INSTANCE.isOpen() + ", sent " + MetricsEndpoint.INSTANCE.getReceived());
    }

    @Test
    public void countdownAndTopBar() throws Exception {
        // The SDK context is initialized with the application before any ad model is built.
        com.bytedance.sdk.openadsdk.core.AdSdkContext.init(RuntimeEnvironment.getApplication());
        // One ad whose tpl_info template is the top bar: a countdown text and a Skip text.
        AdModel ad = new AdResponse(Arrays.asList(new AdModel(new JSONObject("{id: 'a1', req_id: 'r1', creative_id: 'c1',"
                + " dynamic_link_dsl: {}, tpl_info: {template: {type: 'LinearLayout', children: [{type: 'CountdownText'},"
                + " {type: 'Text', id: 'Skip', text: 'Skip'}]}}}")))).getAdList().get(0);
        RenderManager.setResult(ad, LinkResult.dynamicLink(java.util.Collections.emptyList(), 1));
        // show prepares the top bar for the ad's response. Idling lets that work run before the
        // entry is looked up and its readiness printed.
        TopBarCache.getInstance().show(ad.getAdResponse());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        TopBarCache.CacheEntry entry = TopBarCache.getInstance().findEntry(ad);
        System.out.println("top bar cache: " + entry.getKey() + " ready=" + entry.isReady());

        android.widget.FrameLayout container = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());
        ProjectionController controller = new ProjectionController();
        // The top bar is built into the container from the cached entry and attached to the
        // controller, so countdown updates reach the bar's first text view.
        controller.attachView(new PlayableTopBar(RuntimeEnvironment.getApplication(), container, ad, entry, false, 0), null);
        PlaybackState playback = new PlaybackState();
        playback.setActivePageId("video");
        // The gate watches the playback state, whose active page is video. Each snapshot it
        // reports goes to the listener, which forwards it to the controller and prints the bar's
        // text and whether skip is available.
        CountdownTickGate gate = new CountdownTickGate(playback);
        gate.setSnapshotListener(state -> {
            controller.updateCountdown(state);
            android.view.ViewGroup bar = (android.view.ViewGroup) container.getChildAt(0);
            System.out.println("countdown: " + state.getRemaining() + " s, top bar shows '"
                    + ((android.widget.TextView) bar.getChildAt(0)).getText() + "', skip " + controller.getRecord().isSkipAvailable());
        });
        PageConfig page = new PageConfig();
        page.setId("video");
        // The page config with id video enables a countdown of at most 3 seconds. Binding it to
        // the gate and idling three seconds lets the countdown snapshots arrive.
        page.setRaw(new JSONObject("{countdown: {enabled: true, maxSeconds: 3, nextAdAvailable: true}}"));
        gate.bindSpecPage(new SpecPageInfo(page), 0);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void screenLayout() throws Exception {
        // A square (1:1) creative on a portrait page: the layout pads the window around it.
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The SDK context is initialized with the activity whose window the layout pads.
        com.bytedance.sdk.openadsdk.core.AdSdkContext.init(activity);
        com.bytedance.sdk.openadsdk.component.reward.controller.RewardPageContext page =
                new com.bytedance.sdk.openadsdk.component.reward.controller.RewardPageContext(activity, null,
                        new AdModel(new JSONObject("{ad_slot: {duration_slot_type: 7}, aspect_ratio: 1}")), null, 1);
        // applyLayout sizes the page and pads the activity's window. The adType, width, height and
        // padding printed next are read back from the page and the decor view.
        page.screenHelper.applyLayout(page, false);
        android.view.View decor = activity.getWindow().getDecorView();
        // getSizeForOrientation is asked separately for the size the same ad would get in
        // landscape.
        System.out.println("screen layout: " + page.adType + " page " + page.width + "x" + page.height + " dp, window padding "
                + decor.getPaddingLeft() + "/" + decor.getPaddingTop() + "/" + decor.getPaddingRight() + "/" + decor.getPaddingBottom()
                + ", size for landscape " + Arrays.toString(com.bytedance.sdk.openadsdk.component.reward.controller.ScreenLayoutHelper
                .getSizeForOrientation(android.content.res.Configuration.ORIENTATION_LANDSCAPE, activity, page.adModel)));
    }

    /** Caches an ad's assets from file URLs, reports a load error, and prints what the event endpoint received. */
    @Test
    public void unityPlumbing() throws Exception {
        // Initialization runs first, because the services fetched below come from the same service
        // provider.
        initializeUnity();
        // The real temporary HTML file gives a file URL that can be cached, and appending .missing
        // to it gives one that names no file.
        java.io.File page = java.io.File.createTempFile("page", ".html");
        page.deleteOnExit();
        java.nio.file.Files.writeString(page.toPath(), "<html>ad</html>");
        // The ad object carries a fixed id, the rewarded type, a tracking token, a coroutine scope
        // on the IO dispatcher and a fresh cache tracker whose snapshot is printed after caching.
        com.unity3d.ads.core.data.model.AdObject adObject = new com.unity3d.ads.core.data.model.AdObject(ByteString.copyFrom(new byte[16]),
                "rewarded", ByteString.copyFromUtf8("track"), kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()),
                new com.unity3d.ads.core.data.model.AssetCacheTracker());
        com.unity3d.services.core.di.ServiceProvider services = com.unity3d.services.core.di.ServiceProvider.INSTANCE;
        // CacheAssets is assembled from a file cacher on the IO dispatcher and the diagnostic
        // event sender taken from the service provider.
        com.unity3d.ads.core.domain.CacheAssets cacheAssets = new com.unity3d.ads.core.domain.CacheAssets(
                new com.unity3d.ads.core.domain.CacheFile(com.unity3d.services.core.properties.ClientProperties.INSTANCE.getApplicationContextProvider(),
                        kotlinx.coroutines.Dispatchers.getIO()), services.get(com.unity3d.ads.core.domain.SendDiagnosticEvent.class, ""));
        for (String url : new String[] {page.toURI().toString(), page.toURI() + ".missing"}) {
            // Each URL is cached as a required asset in its own runBlocking call. From Java the
            // suspend function takes the continuation done as its last argument.
            Object cached = kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, (scope, done) -> cacheAssets.invoke(adObject,
                    List.of(ad.telemetry.AssetRequest.newBuilder().setUrl(url).setRequired(true).build()), done));
            System.out.println("cache " + url + ": " + cached);
        }
        System.out.println("cache work: " + adObject.getAssetCacheTracker().snapshot());
        com.unity3d.ads.core.domain.events.SendLoadErrorEvent sendLoadError = new com.unity3d.ads.core.domain.events.SendLoadErrorEvent(
                services.get(com.unity3d.ads.core.domain.events.GetOperativeEventApi.class, ""), new com.unity3d.ads.core.log.Logger("AdsSdk"));
        // A load failure with reason asset_cache that names the missing file is sent through the
        // operative event API, again as a blocking call from Java.
        kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, (scope, done) -> sendLoadError.invoke(
                new com.unity3d.ads.core.data.model.LoadResult.Failure("asset_cache", null, "ad.html.missing", null, null),
                ByteString.copyFromUtf8("session"), null, false, done));
        // The event endpoint keeps what was sent. Diagnostic events print their type and string
        // tags, and operative events print their type and the size of their additional data.
        for (ad.telemetry.DiagnosticEvent event : com.unity3d.services.core.network.EventEndpoint.INSTANCE.getDiagnosticEvents()) {
            System.out.println("diagnostic event: " + event.getCustomEventType() + " " + event.getStringTagsMap());
        }
        for (ad.telemetry.OperativeEvent event : com.unity3d.services.core.network.EventEndpoint.INSTANCE.getOperativeEvents()) {
            System.out.println("operative event: " + event.getEventType() + ", payload " + event.getAdditionalData().size() + " bytes");
        }
    }

    @Test
    public void pages() throws Exception {
        // A playable page built from its config and shown; its presenter's events arrive as page bus events.
        final android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        final android.widget.FrameLayout container = new android.widget.FrameLayout(activity);
        FlowConfig flow = new FlowConfig();
        // The flow carries the material, an ad with a playable URL, which the page factory reads
        // for the pages it creates.
        flow.setMaterial(new AdModel(new JSONObject("{id: 1, playable_url: 'https://example.com/playable'}")));
        PlaybackState state = new PlaybackState();
        // The session ties together an ad view backed by the activity and the detached frame
        // layout, a tracker factory, the playback state, a countdown gate on that same state and a
        // performance tracker. Page events are posted on its bus.
        AdSession session = new AdSession(new AdView() {
            public android.content.Context getHostContext() { return activity; }
            public ViewGroup getContentContainer() { return container; }
        }, new DynamicTrackerFactory(), state, new CountdownTickGate(state), new PagePerformanceTracker());
        session.getEventBus().addListener(e -> System.out.println("page event: " + e.getName() + " " + e.getData()));
        PageConfig config = new PageConfig();
        config.setId("playable-1");
        config.setType("playable");
        // createPage picks the page class from the config's type, playable here. init runs before
        // any load event, as in every page test here.
        Page page = new PageFactory(flow).createPage(config, session);
        page.init(session, null);
        // Idling lets work posted during init run before the page load event is delivered.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        page.onLoadEvent(LoadEvent.PAGE);
        System.out.println("page " + page.getPageId() + " (" + page.getClass().getSimpleName() + ") visible: " + (page.getView().getVisibility() == android.view.View.VISIBLE));
    }

    @Test
    public void endcards() throws Exception {
        // An end card page loads its URL in a web view; its page load is its render, reported as page events.
        final android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        final android.widget.FrameLayout container = new android.widget.FrameLayout(activity);
        FlowConfig flow = new FlowConfig();
        flow.setMaterial(new AdModel(new JSONObject("{id: 7, endcard_url: 'https://example.com/endcard'}")));
        PlaybackState state = new PlaybackState();
        AdSession session = new AdSession(new AdView() {
            public android.content.Context getHostContext() { return activity; }
            public ViewGroup getContentContainer() { return container; }
        }, new DynamicTrackerFactory(), state, new CountdownTickGate(state), new PagePerformanceTracker());
        session.getEventBus().addListener(e -> System.out.println("end card event: " + e.getName() + " " + e.getData()));
        PageConfig config = new PageConfig();
        config.setId("endcard-1");
        config.setType("endcard");
        Page page = new PageFactory(flow).createPage(config, session);
        page.init(session, null);
        page.onLoadEvent(LoadEvent.PAGE);
        // The page view's first child is the ad web view wrapper, and its inner WebView is read to
        // print the URL that was loaded.
        WebView web = ((com.bytedance.sdk.component.webkit.AdWebView) ((ViewGroup) page.getView()).getChildAt(0)).getWebView();
        System.out.println("end card loads " + Shadows.shadowOf(web).getLastLoadedUrl());
        // Robolectric loads nothing, so onPageFinished is called directly on the page's client to
        // deliver the finished load.
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
    }

    /** Loads a rewarded offers ad for a placement, shows it in an activity, taps it and prints each listener call. */
    @Test
    public void rewardedOffersAd() throws Exception {
        initializeUnity();
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        java.util.concurrent.atomic.AtomicReference<com.unity3d.ads.RewardedOffersAd> loaded = new java.util.concurrent.atomic.AtomicReference<>();
        java.util.concurrent.CountDownLatch shown = new java.util.concurrent.CountDownLatch(1);
        // The load callback may run after posted or background work, so its ad is kept in an
        // atomic reference. The looper is then idled for up to 500 rounds of about 10 ms until the
        // ad is set.
        com.unity3d.ads.RewardedOffersAd.load(new com.unity3d.ads.LoadConfiguration("rewardedOffers"), (ad, error) -> {
            System.out.println("load: onAdLoaded(" + (ad == null ? "null" : "ad") + ", " + error + ")");
            loaded.set(ad);
        });
        for (int i = 0; i < 500 && loaded.get() == null; i++) idleMainLooper();
        // onCompleted and onFailed both release the latch, so either one ends the final wait.
        loaded.get().show(activity, new com.unity3d.ads.ShowConfiguration("reward-42"), new com.unity3d.ads.RewardedOffersShowListener() {
            @Override public void onStarted(com.unity3d.ads.RewardedOffersAd ad) { System.out.println("show: onStarted"); }
            @Override public void onClicked(com.unity3d.ads.RewardedOffersAd ad) { System.out.println("show: onClicked"); }
            @Override public void onCompleted(com.unity3d.ads.RewardedOffersAd ad, com.unity3d.ads.ShowFinishState state) {
                System.out.println("show: onCompleted(" + state + ")");
                shown.countDown();
            }
            @Override public void onFailed(com.unity3d.ads.RewardedOffersAd ad, com.unity3d.ads.UnityAdsError error) {
                System.out.println("show: onFailed(" + error + ")");
                shown.countDown();
            }
        });
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The ad view reaches the content view asynchronously, so the test waits for it before
        // tapping.
        for (int i = 0; i < 500 && content.getChildCount() == 0; i++) idleMainLooper();
        content.getChildAt(0).performClick(); // the viewer taps the ad
        for (int i = 0; i < 500 && shown.getCount() > 0; i++) idleMainLooper();
    }

    @Test
    public void dynamicLinkActivity() throws Exception {
        // The activity's own test class supplies the ad builder, the start intent, the Skip click
        // helper and the record of listener calls.
        com.bytedance.sdk.openadsdk.activity.single.TTDynamicLinkActivityTest sample = new com.bytedance.sdk.openadsdk.activity.single.TTDynamicLinkActivityTest();
        AdModel ad = com.bytedance.sdk.openadsdk.activity.single.TTDynamicLinkActivityTest.ad(
                com.bytedance.sdk.openadsdk.activity.single.TTDynamicLinkActivityTest.TOP_BAR + ", " + com.bytedance.sdk.openadsdk.activity.single.TTDynamicLinkActivityTest.DSL);
        com.bytedance.sdk.openadsdk.activity.single.TTDynamicLinkActivity activity = org.robolectric.Robolectric.buildActivity(
                com.bytedance.sdk.openadsdk.activity.single.TTDynamicLinkActivity.class, sample.intent(ad, "example")).setup().get();
        // Each round idles the looper, prints the calls recorded so far and taps Skip. The loop
        // stops after three pages or as soon as the activity is finishing.
        for (int page = 1; !activity.isFinishing() && page <= 3; page++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            System.out.println("dynamic link: page " + page + " shown, listener calls so far " + sample.calls);
            com.bytedance.sdk.openadsdk.activity.single.TTDynamicLinkActivityTest.click(activity.getWindow().getDecorView(), "Skip");
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("dynamic link: finished=" + activity.isFinishing() + ", listener calls " + sample.calls);
    }

    /** Initializes the ads SDK for a game and prints the game's configuration the ad server answered. */
    private static void initializeUnity() throws InterruptedException {
        java.util.concurrent.CountDownLatch initialized = new java.util.concurrent.CountDownLatch(1);
        com.unity3d.ads.UnityAds.initialize(RuntimeEnvironment.getApplication(), "demo-game", error -> {
            System.out.println("initialize: onInitializationComplete(" + error + ")");
            initialized.countDown();
        });
        // await returns on the completion callback or after ten seconds, whichever comes first.
        // The session repository is then read from the service provider.
        initialized.await(10, java.util.concurrent.TimeUnit.SECONDS);
        com.unity3d.ads.core.data.repository.SessionRepository session = com.unity3d.services.core.di.ServiceProvider.INSTANCE.get(
                com.unity3d.ads.core.data.repository.SessionRepository.class, "");
        System.out.println("session: game " + session.getGameId() + ", ad viewer token timeout "
                + session.getNativeConfiguration().getJsConfig().getTokenTimeoutMs() + " ms, " + session.getFeatureFlags());
    }

    /**
     * One wait step: runs every main-looper task that is due, then sleeps 10 ms so background
     * threads can post more.
     */
    private static void idleMainLooper() throws InterruptedException {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    @Test
    public void landingPage() throws Exception {
        // A landing page built from its config: its presenter loads the ad's landing URL in a web view, hidden until shown,
        // and reports the load as page events.
        final android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        final android.widget.FrameLayout container = new android.widget.FrameLayout(activity);
        FlowConfig flow = new FlowConfig();
        // The landing URL and landing type come from the material, and the presenter's web view is
        // later found by the tag landingpage_direct.
        flow.setMaterial(new AdModel(new JSONObject("{id: 9, landing_url: 'https://example.com/landing', landing_type: 'no_creative_direct'}")));
        PlaybackState state = new PlaybackState();
        AdSession session = new AdSession(new AdView() {
            public android.content.Context getHostContext() { return activity; }
            public ViewGroup getContentContainer() { return container; }
        }, new DynamicTrackerFactory(), state, new CountdownTickGate(state), new PagePerformanceTracker());
        session.getEventBus().addListener(e -> System.out.println("landing page event: " + e.getName() + " " + e.getData()));
        PageConfig config = new PageConfig();
        config.setId("landing-1");
        config.setType("landingpage");
        Page page = new PageFactory(flow).createPage(config, session);
        page.init(session, null);
        // This page gets the playback state before its load event, unlike the other page tests
        // here.
        page.onPlaybackState(state);
        page.onLoadEvent(LoadEvent.PAGE);
        WebView web = ((com.bytedance.sdk.component.webkit.AdWebView) page.getView().findViewWithTag("landingpage_direct")).getWebView();
        System.out.println("landing page loads " + Shadows.shadowOf(web).getLastLoadedUrl() + ", visible: " + (page.getView().getVisibility() == android.view.View.VISIBLE));
        // As with the end card, onPageFinished is called directly so the page receives a finished
        // load.
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
    }

    @Test
    public void videoPage() throws Exception {
        // The page's video controller plays a sample video file once the device gives its view a surface.
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.widget.FrameLayout frame = new android.widget.FrameLayout(activity);
        // The frame becomes the content view, so it is attached to the activity's window before
        // playback starts.
        activity.setContentView(frame);
        PageVideoController video = new PageVideoController(activity, new AdModel(null), frame);
        video.setStateListener(state -> System.out.println("video state: " + state));
        // play is requested before any view has a surface. createSurfaces then supplies the
        // surfaces, and the two-second idle lets playback run before the position and completion
        // are printed.
        video.play(new VideoPlayConfig(AdViewTest.video(1000, true, 0), false));
        AdViewTest.createSurfaces(frame);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("video played " + video.getCurrentPosition() + " ms, completed: " + video.isVideoCompleted());
    }
}
