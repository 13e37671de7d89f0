/*
 * Hosts a full-screen ad page whose content is driven by a LinkRuntime presenter. onCreate
 * restores keys and timing from the saved bundle or the intent, builds the root layers, then
 * creates the presenter from a LinkRequest carrying a TrackerBuilder of handlers, a top bar, and
 * any tracker and tick snapshot cached by an earlier instance. Lifecycle callbacks reach the
 * presenter only after applyContentLayout sets contentReady, which replays the flags recorded
 * before then. Link events become show, click, close and reward callbacks on listeners found by
 * listenerKey, each fired at most once through an AtomicBoolean guard. A render failure hands the
 * ad to a full-screen video launcher, and static maps keyed by listenerKey carry presenter state
 * across a configuration change.
 */
package com.bytedance.sdk.openadsdk.activity.single;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bykv.vk.openvk.core.media.request.model.TextureHolder;
import com.bytedance.sdk.openadsdk.component.reward.RewardVerifyReporter;
import com.bytedance.sdk.openadsdk.component.reward.controller.RewardIntentParser;
import com.bytedance.sdk.openadsdk.component.reward.controller.ScreenLayoutHelper;
import com.bytedance.sdk.openadsdk.core.AdSdkContext;
import com.bytedance.sdk.openadsdk.core.ListenerRegistry;
import com.bytedance.sdk.openadsdk.core.MainExecutor;
import com.bytedance.sdk.openadsdk.core.ViewTracker;
import com.bytedance.sdk.openadsdk.core.display.window.WindowSupport;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.track.TrackSender;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;
import com.bytedance.sdk.openadsdk.landingpage.AdInfo;
import com.bytedance.sdk.openadsdk.flow.landing.AdInfoResolver;
import com.bytedance.sdk.openadsdk.dynamic.link.AdRequestParams;
import com.bytedance.sdk.openadsdk.dynamic.link.AdView;
import com.bytedance.sdk.openadsdk.abx.link.CountdownTickGate;
import com.bytedance.sdk.openadsdk.abx.link.FullScreenLauncher;
import com.bytedance.sdk.openadsdk.abx.link.LinkRequest;
import com.bytedance.sdk.openadsdk.dynamic.link.LinkEvent;
import com.bytedance.sdk.openadsdk.abx.link.LinkRuntime;
import com.bytedance.sdk.openadsdk.abx.link.LinkRuntimeFactory;
import com.bytedance.sdk.openadsdk.abx.link.PagePerformanceTracker;
import com.bytedance.sdk.openadsdk.abx.link.PlaybackState;
import com.bytedance.sdk.openadsdk.abx.link.LinkStatusNotifier;
import com.bytedance.sdk.openadsdk.abx.page.AdSession;
import com.bytedance.sdk.openadsdk.abx.page.ErrorEvent;
import com.bytedance.sdk.openadsdk.abx.page.LoadEvent;
import com.bytedance.sdk.openadsdk.abx.projection.PlayableTopBar;
import com.bytedance.sdk.openadsdk.abx.projection.PrerenderError;
import com.bytedance.sdk.openadsdk.abx.projection.ProjectionView;
import com.bytedance.sdk.openadsdk.abx.projection.TopBarCache;
import com.bytedance.sdk.openadsdk.dynamic.track.ActionCallback;
import com.bytedance.sdk.openadsdk.dynamic.track.CallbackDispatcher;
import com.bytedance.sdk.openadsdk.dynamic.track.ClickListener;
import com.bytedance.sdk.openadsdk.dynamic.track.ContextProvider;
import com.bytedance.sdk.openadsdk.dynamic.track.DynamicTrackerFactory;
import com.bytedance.sdk.openadsdk.dynamic.track.IntentHandler;
import com.bytedance.sdk.openadsdk.dynamic.track.PageEventListener;
import com.bytedance.sdk.openadsdk.dynamic.track.PlayableListener;
import com.bytedance.sdk.openadsdk.dynamic.track.PopupCallback;
import com.bytedance.sdk.openadsdk.dynamic.track.ResourceHandler;
import com.bytedance.sdk.openadsdk.dynamic.track.RewardPageTracker;
import com.bytedance.sdk.openadsdk.dynamic.track.ShowListener;
import com.bytedance.sdk.openadsdk.dynamic.track.TrackerBuilder;
import com.bytedance.sdk.openadsdk.dynamic.track.ViewListener;
import com.bytedance.sdk.openadsdk.event.TimeoutReport;
import com.bytedance.sdk.openadsdk.listener.common.SecondaryListener;
import com.bytedance.sdk.openadsdk.listener.reward.InteractionListener;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;
import com.bytedance.sdk.openadsdk.settings.RuntimeSwitches;
import com.bytedance.sdk.openadsdk.style.background.BackgroundStyler;
import com.bytedance.sdk.openadsdk.utils.DensityUtils;
import com.bytedance.sdk.openadsdk.utils.RecreateTracker;
import com.bytedance.sdk.openadsdk.utils.ResourceCleaner;
import com.bytedance.sdk.openadsdk.utils.UrlInterceptor;
import com.bytedance.sdk.openadsdk.widget.ProgressView;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import callback.TrackCallback;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class TTDynamicLinkActivity extends TTBaseActivity implements AdView {

    // Presenter state kept across configuration changes, keyed by the listener key.
    private static final ConcurrentHashMap<String, PagePerformanceTracker> sessionCache = new ConcurrentHashMap<>();

    /**
     * Countdown tick snapshot for the same key as sessionCache; releaseResources writes it only
     * while the activity is changing configurations, and createPresenter reads it and removes it
     * once a presenter is built.
     */
    private static final ConcurrentHashMap<String, CountdownTickGate.Snapshot> sessionStateCache = new ConcurrentHashMap<>();

    private AdModel adModel;
    private SecondaryListener secondaryListener;
    private InteractionListener interactionListener;
    private FrameLayout rootLayout;
    private FrameLayout contentContainer;
    private FrameLayout topBarContainer;
    private ProgressView progressBar;
    private PlayableTopBar topBarView;
    private LinkRuntime linkPresenter;
    private RewardPageTracker rewardPageTracker;
    private ScreenLayoutHelper layoutHelper;
    private ScreenLayoutHelper.PaddingApplier paddingApplier;
    /**
     * SystemClock.elapsedRealtime based start time taken from the bundle or intent, falling back
     * to the current time; it is saved again in onSaveInstanceState and passed to the model and
     * the fallback video launcher.
     */
    private long startShowTime;
    private boolean videoCached;
    private int orientationAngle;
    /**
     * -1 means no meta entry is held; onSaveInstanceState stores an index from
     * ListenerRegistry.saveMeta, and if this same instance reaches onStart again the entry is
     * discarded and the field reset to -1.
     */
    private int metaIndex = -1;
    private int layoutMode;
    private String activePageId;

    /**
     * Each guard is flipped with compareAndSet, so its action runs at most once per instance: show
     * notification, close, reward verify, render-failure fallback and resource release.
     */
    private final AtomicBoolean showHandledGuard = new AtomicBoolean(false);
    private final AtomicBoolean closeGuard = new AtomicBoolean(false);
    private final AtomicBoolean rewardGuard = new AtomicBoolean(false);
    private final AtomicBoolean renderFailedGuard = new AtomicBoolean(false);
    private final AtomicBoolean destroyGuard = new AtomicBoolean(false);

    /**
     * Stays false until applyContentLayout first starts the presenter from onResume; lifecycle
     * callbacks before then only record the flags below so they can be replayed after start.
     */
    private boolean contentReady;
    private boolean finishRequested;
    private boolean attached;
    private boolean restarted;
    private boolean started;
    private boolean resumed;
    private boolean hasWindowFocusEvent;
    private boolean windowFocused;

    /**
     * Implements several tracker listener interfaces with mostly empty bodies; onCreateView builds
     * a FrameLayout on the session host context, notifyReady hands itself to CallbackDispatcher,
     * and release drops the view and popup callback. buildHandlers creates two separate instances
     * of it, one as the playable listener and one as the view listener.
     */
    private static final class PrerenderViewHolder
            implements ShowListener, ClickListener, PlayableListener, ViewListener, ActionCallback {
        private View view;
        private PopupCallback popupCallback;

        @Override
        public void onCreateView(final AdSession adSession, final PageConfig pageConfig) {
            // When the session, its host or the host context is missing no view is made, so
            // getView returns null.
            if (adSession != null && adSession.getHost() != null && adSession.getHost().getHostContext() != null) {
                view = new FrameLayout(adSession.getHost().getHostContext());
            }
        }

        @Override
        public void notifyReady() {
            CallbackDispatcher.dispatch(this);
        }

        @Override
        public void onPlaybackStateChanged(final PlaybackState playbackState) {
        }

        @Override
        public void release() {
            view = null;
            popupCallback = null;
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void onError(final ErrorEvent errorEvent) {
        }

        @Override
        public void onPageLoadStarted(final LoadEvent loadEvent) {
        }

        @Override
        public void onPageLoadFinished(final LoadEvent loadEvent) {
        }

        @Override
        public void setPopupCallback(final PopupCallback popupCallback) {
            this.popupCallback = popupCallback;
        }
    }

    /** Sends an ad page's end card track once, and switches the reward tracker to each page shown. */
    private static final class EndcardTracker implements PageEventListener {
        /**
         * Page ids whose end card track has already been sent; onClosePage removes the id, so a
         * page opened again after closing can be tracked again.
         */
        private final Set<String> trackedKeys = new HashSet<>();
        private final RewardPageTracker rewardTracker;

        EndcardTracker(final RewardPageTracker rewardTracker) {
            this.rewardTracker = rewardTracker;
        }

        @Override
        public void onOpenPage(final PageConfig pageConfig) {
            if (pageConfig == null) {
                return;
            }
            // The reward tracker switches for every non-null page before the type checks, so it
            // follows landing pages and other types as well as ad pages.
            rewardTracker.switchPage(pageConfig.getPageId());

            if ("ad".equals(pageConfig.getType())) {
                trackEndcard(pageConfig);
                return;
            }

            if (isEndcardDirect(pageConfig)) {
                pageConfig.getPageId();
                pageConfig.getType();
                return;
            }

            pageConfig.getPageId();
            pageConfig.getType();
        }

        @Override
        public void onClosePage(final String pageId) {
            trackedKeys.remove(pageId);
            rewardTracker.closePage(pageId);
        }

        private boolean isEndcardDirect(final PageConfig pageConfig) {
            return "landingpage".equals(pageConfig == null ? null : pageConfig.getType())
                    && AdInfoResolver.resolveSourceType(pageConfig.getModel()) == AdInfo.SourceType.ENDCARD_DIRECT;
        }

        private void trackEndcard(final PageConfig pageConfig) {
            final String pageId = pageConfig.getPageId();
            // Empty ids and ids already tracked are skipped; for example opening page "p1" twice
            // without closing it sends a single track.
            if (TextUtils.isEmpty(pageId) || trackedKeys.contains(pageId)) {
                return;
            }

            final AdModel tracker = pageConfig.getModel();
            if (tracker != null && tracker.getEndcardUrl() != null) {
                // The id is marked before sending and the callback bodies are empty, so a send
                // that fails is not retried for that page.
                trackedKeys.add(pageId);

                final TextureHolder trackerHolder = AdModel.createTrackHolder(tracker);
                trackerHolder.put("material_meta", tracker);
                trackerHolder.put("ad_slot", tracker.getAdSlot());
                TrackSender.send(trackerHolder, new TrackCallback() {
                    @Override
                    public void onComplete(final TextureHolder endcardTrackerHolder, final int code) {
                    }

                    @Override
                    public void onError(final TextureHolder endcardTrackerHolder, final int code,
                            final String message) {
                    }
                });
                return;
            }

            if (tracker != null) {
                tracker.getEndcardUrl();
            }
        }
    }

    /**
     * Builds the root FrameLayout with a full-screen content container, a 2dp progress bar at the
     * bottom that stays hidden until progress is above zero, and a wrap-content top bar container
     * at the top that is brought to the front so it draws over the other layers.
     */
    private void initRootLayers() {
        rootLayout = new FrameLayout(this);
        contentContainer = new FrameLayout(this);
        topBarContainer = new FrameLayout(this);

        rootLayout.addView(contentContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        progressBar = new ProgressView(this);
        progressBar.setVisibility(View.INVISIBLE);
        final FrameLayout.LayoutParams progressLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(this, 2.0f));
        progressLp.gravity = Gravity.BOTTOM;
        rootLayout.addView(progressBar, progressLp);

        final FrameLayout.LayoutParams topLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        topLp.gravity = Gravity.TOP;
        rootLayout.addView(topBarContainer, topLp);
        topBarContainer.bringToFront();

        setContentView(rootLayout);
        logLayoutState("init_root_layers_after_set_content_view");
    }

    @Override
    protected boolean isDynamicPage() {
        return true;
    }

    @Override
    protected void handleBackInvoked() {
        handleBack();
    }

    @Override
    public boolean isAvailable() {
        // Reports false once the model is missing, the activity is finishing, or a render failure
        // has already switched to the video fallback.
        final boolean ready = adModel != null && !isFinishing() && !renderFailedGuard.get();
        describeAd(adModel);
        return ready;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (layoutHelper != null) {
            layoutHelper.applyWindowFlags();
        }
        // Before content is ready the attach is only recorded in attached, and applyContentLayout
        // forwards it later.
        if (contentReady && linkPresenter != null) {
            linkPresenter.onAttachedToWindow();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onConfigurationChanged(@NonNull final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Window size is re-applied after the change because rotation and resizing alter the
        // dimensions the layout depends on.
        ScreenLayoutHelper.postApplyWindowSize(this, rootLayout, adModel);
        logLayoutState("activity_onConfigurationChanged");
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK context is initialised first; if the executor reports the SDK not ready the
        // activity finishes before reading any state.
        AdSdkContext.init(getApplicationContext());
        if (!MainExecutor.isSdkReady()) {
            finish();
            return;
        }

        // restoreState must run before parsing and createPresenter because it sets listenerKey,
        // startShowTime, videoCached, orientationAngle and both listeners that later steps read.
        restoreState(savedInstanceState);

        final Intent intent = getIntent();
        adModel = RewardIntentParser.parseAdModel(intent, savedInstanceState, null);
        if (adModel == null) {
            finish();
            return;
        }

        describeAd(adModel);

        try {
            // Order matters: setupLayout sets layoutMode used by logLayoutState inside
            // initRootLayers, and initRootLayers creates rootLayout that applyBackground and
            // postApplyWindowSize need.
            setupLayout(adModel);
            initRootLayers();
            applyBackground();
            ScreenLayoutHelper.postApplyWindowSize(this, rootLayout, adModel);
            adModel.setStartShowTime(startShowTime);
            UrlInterceptor.intercept(adModel);

            // A restored model already marked reward-handled pre-sets rewardGuard, so the
            // recreated activity will not deliver reward verify a second time.
            if (savedInstanceState != null && adModel.isRewardHandled()) {
                rewardGuard.set(true);
            }

            if (savedInstanceState != null) {
                final int reason = RecreateTracker.getRecreateReason(this, savedInstanceState, listenerKey);
                TimeoutReport.sendEventWithExtra(adModel, "activity_recreate", adModel.getEventTag(),
                        "activity_recreate", RecreateTracker.describeReason(reason));
            }

            // A null presenter finishes the activity; onResume then does nothing because
            // applyContentLayout returns early without a presenter.
            linkPresenter = createPresenter(adModel, savedInstanceState);
            if (linkPresenter == null) {
                finish();
                return;
            }
            // The restored page id lets applyContentLayout start the presenter on the page that
            // was active before recreation.
            activePageId = savedInstanceState == null ? null : savedInstanceState.getString("dynamic_link_active_page_id");
        } catch (Throwable t) {
            ErrorReporter.report(t, "", "", "", 179, "");
            TimeoutReport.sendEventWithLabel(adModel, "show_ad_fail", adModel.getEventTag(), "init_view_crash");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        RecreateTracker.onActivityDestroyed(this, listenerKey);
        // Released before super.onDestroy while isFinishing and isChangingConfigurations still
        // describe why the activity is going away; destroyGuard keeps this to one run.
        releaseResources();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        resumed = false;
        if (contentReady && linkPresenter != null) {
            linkPresenter.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
        if (contentReady && linkPresenter != null) {
            linkPresenter.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Window flags and the padding listener are set up before the presenter is started or
        // resumed by applyContentLayout below.
        updateLayoutOnResume();
        if (rootLayout != null) {
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    // The first padding check runs after the next layout pass as attempt 0;
                    // retryClearPadding reposts itself from there.
                    retryClearPadding("activity_onResume_after_layout", 0);
                }
            });
        }
        // On the first resume this starts the presenter and replays recorded lifecycle state;
        // later resumes only forward onResume.
        applyContentLayout();
    }

    @Override
    protected void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!TextUtils.isEmpty(listenerKey)) {
            outState.putString("single_process_listener_key", listenerKey);
        }
        if (adModel != null) {
            // The model is put in the registry and its index goes into the bundle; the field also
            // lets onStart discard the entry if this instance is not recreated.
            metaIndex = ListenerRegistry.get().saveMeta(adModel);
            outState.putInt("meta_index", metaIndex);
        }
        if (linkPresenter != null) {
            outState.putString("dynamic_link_active_page_id", linkPresenter.getActivePageId());
        }
        outState.putLong("start_show_time", startShowTime);
        outState.putBoolean("video_is_cached", videoCached);
        outState.putInt("orientation_angle", orientationAngle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reached after a save that did not lead to recreation, so the registry entry made in
        // onSaveInstanceState is dropped.
        if (metaIndex >= 0) {
            ListenerRegistry.get().discardMeta(metaIndex);
            metaIndex = -1;
        }

        started = true;
        if (contentReady && linkPresenter != null) {
            linkPresenter.onStart();
        }
    }

    @Override
    protected void onStop() {
        started = false;
        if (contentReady && linkPresenter != null) {
            linkPresenter.onStop();
        }
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hasWindowFocusEvent = true;
        windowFocused = hasFocus;
        if (contentReady && linkPresenter != null) {
            linkPresenter.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void closeAndFinish() {
        closeAd();
        finish();
    }

    @Override
    public Context getHostContext() {
        return this;
    }

    @Override
    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    @Override
    public void updateProgress(final float percent) {
        // Calls off the main thread repost themselves to rootLayout's queue; if rootLayout is
        // still null the update continues on the calling thread.
        if (rootLayout != null && Looper.myLooper() != Looper.getMainLooper()) {
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    updateProgress(percent);
                }
            });
            return;
        }
        if (progressBar == null) {
            return;
        }
        // Progress is clamped to 0..1; for example 1.4 becomes 1 and shows the bar, while -0.2
        // becomes 0 and hides it.
        float p = percent;
        if (p < 0f) {
            p = 0f;
        }
        if (p > 1f) {
            p = 1f;
        }
        progressBar.setProgress(p);
        if (p <= 0f) {
            progressBar.setVisibility(View.INVISIBLE);
        } else if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRenderFailed(final AdRequestParams loadParams,
                               final Object displayParams) {
        describeAd(adModel);
        // Dynamic link is switched off on the model and every non-null sub ad on each call, even
        // when the guard below stops a second launch.
        if (adModel != null) {
            adModel.setUseDynamicLink(false);
            for (AdModel child : adModel.getSubAds()) {
                if (child != null) {
                    child.setUseDynamicLink(false);
                }
            }
        }
        // Only the first failure launches the full-screen video; later failures return here.
        if (!renderFailedGuard.compareAndSet(false, true)) {
            return;
        }

        FullScreenLauncher.launchFullScreenVideo(this, adModel, listenerKey,
                videoCached, orientationAngle, startShowTime, loadParams, displayParams, new FullScreenLauncher.ShowCallback() {
                    @Override
                    public void onSuccess() {
                        // finishActivity sets finishRequested, so releaseResources will neither
                        // fire closeAd nor release the listener key for this hand-off.
                        finishActivity();
                    }

                    @Override
                    public void onError(final Throwable throwable) {
                        // If the video cannot be shown the close callback fires and this activity
                        // finishes.
                        TTDynamicLinkActivity.this.closeAndFinish();
                    }
                });
    }

    @Override
    public void onLinkEvent(final LinkEvent event) {
        // Events with a null or empty name are ignored, and names other than the four below are
        // dropped.
        if (event == null || TextUtils.isEmpty(event.getName())) {
            return;
        }
        final String type = event.getName();
        if ("ad_show".equals(type)) {
            notifyAdShown();
            return;
        }
        if ("ad_click".equals(type)) {
            notifyAdClicked();
            return;
        }
        if ("ad_close".equals(type)) {
            closeAd();
            return;
        }
        if ("reward_verify".equals(type)) {
            handleRewardVerify(event);
        }
    }

    /**
     * First call starts the presenter and replays recorded lifecycle state; later calls only
     * forward onResume when resumed.
     */
    private void applyContentLayout() {
        if (linkPresenter == null) {
            return;
        }
        ScreenLayoutHelper.postApplyWindowSize(this, rootLayout, adModel);
        logLayoutState(contentReady ? "content_root_geometry_ready_again" : "content_root_geometry_ready");
        if (!contentReady) {
            contentReady = true;
            describeAd(adModel);
            // If start finishes the activity the replay is skipped so the presenter gets no
            // lifecycle calls for a closing page.
            linkPresenter.start(activePageId);
            if (isFinishing()) {
                return;
            }
            // Recorded flags are replayed in a fixed order: attach, restart, start, resume, then
            // the last window focus value.
            if (attached) {
                linkPresenter.onAttachedToWindow();
            }
            if (restarted) {
                linkPresenter.onRestart();
            }
            if (started) {
                linkPresenter.onStart();
            }
            if (resumed) {
                linkPresenter.onResume();
            }
            if (hasWindowFocusEvent) {
                linkPresenter.onWindowFocusChanged(windowFocused);
            }
            return;
        }

        // Reached only on later calls, because the first call returns after replaying onResume, so
        // resume is not forwarded twice.
        if (linkPresenter != null && resumed) {
            linkPresenter.onResume();
        }
    }

    /**
     * Computes layoutMode from the activity and ad, applies window flags, and creates the padding
     * applier whose listener is added later in onResume.
     */
    private void setupLayout(final AdModel ad) {
        layoutMode = ScreenLayoutHelper.getOrientation(this, ad);
        layoutHelper = new ScreenLayoutHelper(this, ad, layoutMode, false, null);
        layoutHelper.applyWindowFlags();
        paddingApplier = new ScreenLayoutHelper.PaddingApplier();
    }

    private void applyBackground() {
        if (rootLayout == null || adModel == null) {
            return;
        }
        // Background colour is chosen from the ad's request id and applied to the root layout.
        final String color = BackgroundStyler.resolveColor(adModel.getReqId());
        describeAd(adModel);
        BackgroundStyler.apply(this, rootLayout, color);
    }

    private void handleRewardVerify(final LinkEvent event) {
        if (event == null) {
            return;
        }
        // Each value is looked up first at the top level of the event data, then under actionArgs;
        // for example data {"rewardAmount":5,"actionArgs":{"rewardAmount":9}} yields 5, and
        // without the top-level key yields 9.
        JSONObject args = event.getData();
        JSONObject actionArgs = args == null ? null : args.optJSONObject("actionArgs");
        // rewardReason is read before the guard because both the listener and no-listener paths
        // report it.
        final int rewardReason = optIntArg(args, actionArgs, "rewardReason", 0);
        if (!rewardGuard.compareAndSet(false, true)) {
            return;
        }
        // With no interaction listener the model is marked handled and the result is reported as
        // not verified.
        if (interactionListener == null) {
            if (adModel != null) {
                adModel.setRewardHandled(true);
                RewardVerifyReporter.report(adModel, false, rewardReason);
            }
            return;
        }

        // rewardVerify defaults to true when neither object has the key.
        final boolean rewardVerify = optBooleanArg(args, actionArgs, "rewardVerify", true);
        final int rewardAmount = optIntArg(args, actionArgs, "rewardAmount", 0);
        final String rewardName = optStringArg(args, actionArgs, "rewardName", "");
        final int errorCode = optIntArg(args, actionArgs, "errorCode", 0);
        final String errorMsg = optStringArg(args, actionArgs, "errorMsg", "");

        // The callback and the model's handled flag are set on the main handler, so between the
        // guard and this post running the model is not yet marked handled.
        MainExecutor.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (adModel != null) {
                    adModel.setRewardHandled(true);
                }
                interactionListener.onRewardVerify(rewardVerify, rewardAmount, rewardName, errorCode, errorMsg);
                if (adModel != null) {
                    RewardVerifyReporter.report(adModel, rewardVerify, rewardReason);
                }
            }
        });
    }

    private void updateLayoutOnResume() {
        if (adModel != null && paddingApplier != null) {
            // A padding listener is added on each resume with the layout mode and aspect ratio;
            // retryClearPadding or releaseResources removes it.
            paddingApplier.addListener(this, layoutMode, adModel.getAspectRatio());
        }
        if (layoutHelper != null) {
            layoutHelper.applyWindowFlags();
        }
    }

    private void notifyAdShown() {
        // Both this guard and the model's own flag must allow the show; if the model already has a
        // show callback set, the guard stays set and no listener is called.
        if (!showHandledGuard.compareAndSet(false, true)) {
            return;
        }
        if (adModel != null) {
            if (adModel.hasShowCallback()) {
                return;
            }
            adModel.setHasShowCallback(true);
        }
        if (interactionListener != null) {
            interactionListener.onAdShow();
        }
        if (secondaryListener != null) {
            secondaryListener.onAdShow();
        }
    }

    /**
     * Clicks are not deduplicated; every ad_click event reaches both listeners.
     */
    private void notifyAdClicked() {
        if (interactionListener != null) {
            interactionListener.onAdClicked();
        }
        if (secondaryListener != null) {
            secondaryListener.onAdClicked();
        }
    }

    private void closeAd() {
        // When the runtime switch is on and the activity is only changing configurations, close is
        // skipped and closeGuard stays unset so a later close can still run.
        if (RuntimeSwitches.skipCloseOnConfigChange() && isChangingConfigurations()) {
            return;
        }
        if (!closeGuard.compareAndSet(false, true)) {
            return;
        }
        // Pending reward page tracking is flushed before the duration is computed and the close
        // callback fires.
        if (rewardPageTracker != null) {
            rewardPageTracker.flush();
        }
        // Duration is set only when the show has not been reported and the start time is positive;
        // for example a start of 10000 ms and a current time of 13500 ms records 3500 ms.
        long certifiedDuration = 0;
        if (adModel != null && !adModel.hasReportShow()) {
            final long showTime = adModel.getShowStartTime();
            if (showTime > 0) {
                certifiedDuration = SystemClock.elapsedRealtime() - showTime;
            }
            if (certifiedDuration > 0) {
                adModel.setShowDuration(certifiedDuration);
            }
        }
        // Exactly one outcome occurs: the interaction listener takes precedence, then the
        // secondary listener, and only with neither is a close event sent directly.
        if (interactionListener != null) {
            interactionListener.onAdClose();
            return;
        }
        if (secondaryListener != null) {
            secondaryListener.onAdClose();
            return;
        }
        TimeoutReport.sendEvent(adModel, "close", 0);
    }

    /**
     * finishRequested tells releaseResources that this finish is a hand-off, not a user close.
     */
    private void finishActivity() {
        describeAd(adModel);
        finishRequested = true;
        finish();
    }

    // Releases the padding applier once the decor view has picked up padding; otherwise re-checks up to three times.
    private void retryClearPadding(final String reason, final int attempt) {
        if (paddingApplier == null || getWindow() == null) {
            return;
        }
        final View decorView = getWindow().getDecorView();
        if (decorView == null) {
            return;
        }
        // Padding on any side counts, so a decor view padded only at the top stops the retries.
        final boolean stillPadded = decorView.getPaddingLeft() != 0
                || decorView.getPaddingTop() != 0
                || decorView.getPaddingRight() != 0
                || decorView.getPaddingBottom() != 0;
        // Once padding appears the listener is removed and the applier dropped; otherwise the
        // check reposts with attempts 1 to 3, giving at most four checks.
        if (stillPadded) {
            paddingApplier.removeListener(this);
            paddingApplier = null;
            describePadding(decorView);
            return;
        }
        if (attempt < 3 && rootLayout != null) {
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    retryClearPadding(reason, attempt + 1);
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Each touch is passed to DetectTouchUtils with the SDK package prefix before normal
        // dispatch, whose result is returned unchanged.
        DetectTouchUtils.activityOnTouch(this, "com.bytedance.sdk", me);
        return super.dispatchTouchEvent(me);
    }

    // Layout diagnostics are computed but not emitted.
    private void logLayoutState(final String step) {
        if (getWindow() == null) {
            return;
        }
        final View decorView = getWindow().getDecorView();
        if (getResources() != null) {
            getResources().getConfiguration();
        }
        float[] windowSize = null;
        if (WindowSupport.isSupported(this)) {
            // Window size is computed only where WindowSupport reports support for this activity.
            windowSize = ScreenLayoutHelper.getWindowSize(this, layoutMode, false);
        }
        describeView(decorView);
        describePadding(decorView);
        describeView(rootLayout);
        describeLayoutParams(rootLayout);
        describeView(contentContainer);
        describeLayoutParams(contentContainer);
        if (windowSize != null) {
            new StringBuilder().append(windowSize[0]).append("x").append(windowSize[1]);
        }
    }

    /**
     * Formats padding as left,top,right,bottom, for example "0,63,0,0", or "null" for a missing
     * view.
     */
    private static String describePadding(final View view) {
        if (view == null) {
            return "null";
        }
        return view.getPaddingLeft() + "," + view.getPaddingTop() + "," +
                view.getPaddingRight() + "," + view.getPaddingBottom();
    }

    /**
     * Formats bounds, drawn size and measured size, for example
     * "FrameLayout[0,0-1080,2340](1080x2340,measured=1080x2340)".
     */
    private static String describeView(final View view) {
        if (view == null) {
            return "null";
        }
        return view.getClass().getSimpleName()
                + "[" + view.getLeft()
                + "," + view.getTop()
                + "-" + view.getRight()
                + "," + view.getBottom()
                + "](" + view.getWidth()
                + "x" + view.getHeight()
                + ",measured=" + view.getMeasuredWidth()
                + "x" + view.getMeasuredHeight()
                + ")";
    }

    /**
     * Formats width by height, using -1 for MATCH_PARENT and -2 for WRAP_CONTENT, plus gravity for
     * FrameLayout params.
     */
    private static String describeLayoutParams(final View view) {
        if (view == null || view.getLayoutParams() == null) {
            return "null";
        }
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        String suffix = "";
        if (lp instanceof FrameLayout.LayoutParams) {
            suffix = ",gravity=" + ((FrameLayout.LayoutParams) lp).gravity;
        }
        return lp.width + "x" + lp.height + suffix;
    }

    private static String describeAd(final AdModel ad) {
        if (ad == null) {
            return "null";
        }
        return "{reqId=" + ad.getReqId()
                + ", adId=" + ad.getAdId()
                + ", creativeId=" + ad.getCreativeId()
                + ", slotType=" + ad.getSlotType()
                + ", oneSlotMultiple=" + ad.getOneSlotMultiple()
                + ", conversionLink=" + ad.getConversionLink()
                + ", hasReportShow=" + ad.hasReportShow()
                + ", hasShowCallback=" + ad.hasShowCallback()
                + "}";
    }

    /**
     * Saved bundle values take precedence over intent extras; listeners are then resolved from
     * whichever listenerKey was found.
     */
    private void restoreState(final Bundle savedInstanceState) {
        final Intent intent = getIntent();
        startShowTime = 0;
        if (savedInstanceState != null) {
            listenerKey = savedInstanceState.getString("single_process_listener_key");
            startShowTime = savedInstanceState.getLong("start_show_time", 0);
            videoCached = savedInstanceState.getBoolean("video_is_cached", RewardIntentParser.isVideoCached(intent));
            orientationAngle = savedInstanceState.getInt("orientation_angle", RewardIntentParser.getOrientationAngle(intent));
            // A saved start time of 0 or less falls back to the intent's value, and then to the
            // current time if the extra is absent.
            if (startShowTime <= 0 && intent != null) {
                startShowTime = intent.getLongExtra("start_show_time", SystemClock.elapsedRealtime());
            }
        } else if (intent != null) {
            listenerKey = intent.getStringExtra("single_process_listener_key");
            startShowTime = intent.getLongExtra("start_show_time", SystemClock.elapsedRealtime());
            videoCached = RewardIntentParser.isVideoCached(intent);
            orientationAngle = RewardIntentParser.getOrientationAngle(intent);
        }

        interactionListener = findInteractionListener(listenerKey);
        secondaryListener = findSecondaryListener(listenerKey);
    }

    private InteractionListener findInteractionListener(final String key) {
        // An empty or null key yields no listener, so callbacks to it are skipped everywhere.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return ListenerRegistry.get().getListener(key, InteractionListener.class);
    }

    private SecondaryListener findSecondaryListener(final String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return ListenerRegistry.get().getListener(key, SecondaryListener.class);
    }

    /**
     * cacheHit marks the top bar as restored; cached tracker and snapshot are passed only on
     * recreation and are removed from the maps only after a presenter is built.
     */
    private LinkRuntime createPresenter(final AdModel ad, final Bundle savedInstanceState) {
        final LinkRequest linkContext = new LinkRequest();
        linkContext.setAdView(this);
        linkContext.setAdModel(ad);
        linkContext.setTrackerBuilder(buildHandlers(savedInstanceState));
        final boolean cacheHit = savedInstanceState != null
                && !TextUtils.isEmpty(listenerKey)
                && sessionCache.containsKey(listenerKey);
        linkContext.setTopBar(createTopBar(cacheHit));

        PagePerformanceTracker cachedTracker = null;
        CountdownTickGate.Snapshot cachedSnapshot = null;
        if (savedInstanceState != null && !TextUtils.isEmpty(listenerKey)) {
            cachedTracker = sessionCache.get(listenerKey);
            cachedSnapshot = sessionStateCache.get(listenerKey);
            linkContext.setPerformanceTracker(cachedTracker);
            linkContext.setTickSnapshot(cachedSnapshot);
        }

        final LinkRuntime presenter = new LinkRuntimeFactory().create(linkContext);
        if (presenter != null && !TextUtils.isEmpty(listenerKey)) {
            if (cachedTracker != null) {
                // The two-argument remove deletes the entry only if the key still maps to this
                // same object, so a newer entry put by another instance is kept.
                sessionCache.remove(listenerKey, cachedTracker);
            }
            if (cachedSnapshot != null) {
                sessionStateCache.remove(listenerKey, cachedSnapshot);
            }
        }
        return presenter;
    }

    /**
     * One RewardPageTracker is shared by the intent handler, tracker factory and end card
     * listener, and kept in a field so closeAd can flush it.
     */
    private TrackerBuilder buildHandlers(final Bundle savedInstanceState) {
        final TrackerBuilder builderTracker = new TrackerBuilder();
        rewardPageTracker = new RewardPageTracker(adModel);
        rewardPageTracker.setTracking(true);

        builderTracker.setIntentHandler(new IntentHandler(this, getIntent(), savedInstanceState, rewardPageTracker));
        builderTracker.setRewardTracker(rewardPageTracker);
        builderTracker.setResourceHandler(new ResourceHandler(this, getIntent(), adModel));
        builderTracker.setPlayableListener(new PrerenderViewHolder());
        builderTracker.setTrackerFactory(new DynamicTrackerFactory(rewardPageTracker));
        builderTracker.setViewListener(new PrerenderViewHolder());
        builderTracker.setContextProvider(new ContextProvider());
        builderTracker.setPageEventListener(new EndcardTracker(rewardPageTracker));
        return builderTracker;
    }

    private ProjectionView createTopBar(final boolean cacheHit) {
        // A cached top bar entry for this model is passed to the new top bar, and finishFor is
        // called on the cache when one is found.
        TopBarCache.CacheEntry cached = TopBarCache.getInstance().findEntry(adModel);
        if (cached != null) {
            TopBarCache.getInstance().finishFor(adModel);
            describeAd(adModel);
        } else {
            describeAd(adModel);
        }
        // A missing model is treated as having its end card ready.
        final boolean endcardReady = (adModel == null) || adModel.isEndCardReady();
        topBarView = new PlayableTopBar(this, topBarContainer, adModel, cached, endcardReady, 0);
        topBarView.setRestored(cacheHit);
        // Top bar render errors are reported through a LinkStatusNotifier on this activity as
        // TOPBAR_RENDER_FAILED.
        topBarView.setListener(new PlayableTopBar.ErrorListener() {
            @Override
            public void onError(PrerenderError error) {
                describeAd(adModel);
                final LinkStatusNotifier reporter = new LinkStatusNotifier(TTDynamicLinkActivity.this);
                reporter.dispatch(AdRequestParams.TOPBAR_RENDER_FAILED, error);
            }
        });
        return topBarView;
    }

    private boolean optBooleanArg(final JSONObject args,
                                  final JSONObject actionArgs,
                                  final String key,
                                  final boolean defaultValue) {
        // A top-level key always wins, even when its value cannot be converted, in which case the
        // default is returned without checking actionArgs.
        if (args != null && args.has(key)) {
            return args.optBoolean(key, defaultValue);
        }
        return actionArgs == null ? defaultValue : actionArgs.optBoolean(key, defaultValue);
    }

    private int optIntArg(final JSONObject args,
                          final JSONObject actionArgs,
                          final String key,
                          final int defaultValue) {
        if (args != null && args.has(key)) {
            return args.optInt(key, defaultValue);
        }
        return actionArgs == null ? defaultValue : actionArgs.optInt(key, defaultValue);
    }

    private String optStringArg(final JSONObject args,
                                final JSONObject actionArgs,
                                final String key,
                                final String defaultValue) {
        if (args != null && args.has(key)) {
            return args.optString(key, defaultValue);
        }
        return actionArgs == null ? defaultValue : actionArgs.optString(key, defaultValue);
    }

    /**
     * During a configuration change presenter state is parked in the static maps and the presenter
     * is destroyed with false; otherwise it is destroyed with true and the cached entries for the
     * key are removed.
     */
    private void releaseResources() {
        if (!destroyGuard.compareAndSet(false, true)) {
            return;
        }
        describeAd(adModel);
        final boolean keepSessionState = isChangingConfigurations();
        if (linkPresenter != null) {
            if (keepSessionState && !TextUtils.isEmpty(listenerKey)) {
                sessionCache.put(listenerKey, linkPresenter.getPerformanceTracker());
                sessionStateCache.put(listenerKey, linkPresenter.getTickSnapshot());
            }
            linkPresenter.destroy(!keepSessionState);
            linkPresenter = null;
        }
        if (paddingApplier != null) {
            paddingApplier.removeListener(this);
            paddingApplier = null;
        }
        TopBarCache.getInstance().releaseMaterial(adModel);
        layoutHelper = null;
        // A finish not started by finishActivity, such as the presenter's close or the system
        // finishing, fires closeAd here; closeGuard stops a second close.
        if (isFinishing() && !finishRequested) {
            closeAd();
        }
        if (!TextUtils.isEmpty(listenerKey)) {
            // After a hand-off through finishActivity the listener key is not released here.
            if (!finishRequested) {
                ListenerRegistry.get().releaseListener(listenerKey, isFinishing(), isChangingConfigurations());
            }
            if (!keepSessionState) {
                sessionCache.remove(listenerKey);
                sessionStateCache.remove(listenerKey);
            }
        }
        ResourceCleaner.clear();
        // This instance was registered under its hashCode string, so the same string is used to
        // unregister it.
        ViewTracker.get().unregister(String.valueOf(hashCode()));
    }

    private void handleBack() {
        // Back is forwarded to the presenter only when the slot's back press mode is 1; otherwise
        // it does nothing, and because super is never called the activity does not finish on back.
        if (!isDynamicLinkEnabled()) {
            return;
        }
        if (linkPresenter != null) {
            linkPresenter.onBackPressed();
        }
    }

    private boolean isDynamicLinkEnabled() {
        if (adModel == null) {
            return false;
        }
        return AdSdkContext.getSettings().getBackPressMode(String.valueOf(adModel.getSlotId())) == 1;
    }
}
