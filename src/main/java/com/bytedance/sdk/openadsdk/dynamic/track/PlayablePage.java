/*
 * Hosts one playable ad page inside a FrameLayout that stays invisible until the first load event.
 * init resets all per-ad state, bumps a generation counter and builds a PlayableModel, then asks a
 * ManagerFactory for a RenderSession whose controller drives rendering. Render, loading, backup
 * and reward callbacks capture the generation they were built for and are dropped once init or
 * release moves it on, or when this page is not the session's active page. A render result that
 * arrives while another page is active is stored and replayed by onLoadEvent. For playable ads
 * without a backup, it also wires a user-idle popup dialog that pauses the session countdown and
 * reports its state to the web renderer.
 */
package com.bytedance.sdk.openadsdk.dynamic.track;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.component.utils.WeakHandler;
import com.bytedance.sdk.openadsdk.component.reward.controller.RewardPageContext;
import com.bytedance.sdk.openadsdk.core.AdWebRenderer;
import com.bytedance.sdk.openadsdk.core.JsAdListener;
import com.bytedance.sdk.openadsdk.core.model.AdUtils;
import com.bytedance.sdk.openadsdk.core.page.listener.PageCallback;
import com.bytedance.sdk.openadsdk.core.widget.PopupDialog;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;
import com.bytedance.sdk.openadsdk.abx.link.AdLog;
import com.bytedance.sdk.openadsdk.abx.link.CountdownTickGate;
import com.bytedance.sdk.openadsdk.abx.link.PlaybackState;
import com.bytedance.sdk.openadsdk.abx.page.AdSession;
import com.bytedance.sdk.openadsdk.abx.page.ErrorEvent;
import com.bytedance.sdk.openadsdk.abx.page.LoadEvent;
import com.bytedance.sdk.openadsdk.flow.page.PlayableModel;
import com.bytedance.sdk.openadsdk.flow.page.PlayableModelFactory;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;
import com.bytedance.sdk.openadsdk.playable.manager.PlayableController;
import com.bytedance.sdk.openadsdk.reward.RewardListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public final class PlayablePage implements DialogHost, EndcardPresenter {

    /**
     * Host Activity taken from the session's host context; set only when the idle dialog is built,
     * and needed by showDialog.
     */
    private Activity activity;
    /**
     * Root view returned by getView; the render request draws into it and the idle dialog attaches
     * to it.
     */
    private FrameLayout container;
    private AdSession adSession;
    /**
     * Receiver of every event and render result; while null, isValidGeneration fails, so all
     * callbacks are dropped.
     */
    private PopupCallback listener;

    private PageConfig pageConfig;
    private PlayableModel playableModel;
    private final ManagerFactory managerFactory;
    /**
     * Current render session; its controller is what visibility, focus and error events act on.
     */
    private RenderSession playableManager;

    private PopupDialog popupDialog;

    /**
     * Set after the first load event has started the controller, so later load events only resume
     * it.
     */
    private boolean hasShownOnce;

    /**
     * Ensures the container is switched to VISIBLE only once per init.
     */
    private boolean visibleReported;
    /**
     * Ensures "playable_loading_hidden" is emitted at most once per init, whichever path reaches
     * it first.
     */
    private boolean loadingHidden;

    /**
     * Ensures reportLoadFailed notifies the listener at most once per init.
     */
    private boolean loadFailReported;

    /**
     * Set by release and cleared by init; while true, isValidGeneration rejects every callback.
     */
    private boolean destroyed;

    /**
     * Label "prerender" or "realtime" used in the timing logs; null until setLoadMode runs.
     */
    private String loadMode;
    /**
     * Session's active page id captured when the load mode was set, used only in log text.
     */
    private String activeId;

    // Bumped on every attach and release so that callbacks of an older ad are ignored.
    private int generation;

    /**
     * Shared by logPageCost and logFailure so only the first outcome after setLoadMode is logged.
     */
    private boolean costReported;

    /**
     * SystemClock.elapsedRealtime at setLoadMode; zero means unset, which makes getElapsedMs
     * return 0.
     */
    private long pageStartTime;

    /**
     * Decides whether the load mode is labelled "prerender" or "realtime"; init clears it.
     */
    private boolean prerenderRequested;

    // A render result that arrived while this page was not the active one.
    private boolean pendingRender;

    /**
     * Result code of the deferred render result, replayed together with pendingDetail and
     * pendingBackupShown.
     */
    private int pendingCode;

    private int pendingDetail;

    private boolean pendingBackupShown;

    private final PageCallback pageCallback;

    private final EventLogger eventLogger = new EventLogger();

    private final BackupPolicy backupPolicy = new BackupPolicy();

    /**
     * The factory and page callback are fixed for the page's lifetime; everything else is reset by
     * init.
     */
    public PlayablePage(ManagerFactory factory, PageCallback pageCallback) {
        managerFactory = factory;
        this.pageCallback = pageCallback;
    }

    @Override
    public void init(AdSession adSession, PageConfig config) {
        // The previous ad's controller and dialog are torn down first, since the fields pointing
        // to them are overwritten below.
        PlayableController oldController = getPlayableController();
        if (oldController != null) {
            oldController.destroy();
        }
        if (popupDialog != null) {
            popupDialog.release();
            popupDialog = null;
        }
        playableManager = null;
        hasShownOnce = false;
        this.adSession = adSession;
        this.pageConfig = config;
        destroyed = false;
        loadingHidden = false;
        visibleReported = false;
        loadMode = null;
        activeId = null;
        pageStartTime = 0L;
        costReported = false;
        prerenderRequested = false;
        pendingRender = false;
        pendingCode = 0;
        pendingDetail = 0;
        pendingBackupShown = false;
        loadFailReported = false;
        // Bumping here makes callbacks created for the previous ad fail their generation check.
        generation += 1;
        backupPolicy.reset();
        // The container is built only when the session has a host context; it starts INVISIBLE and
        // onLoadEvent reveals it.
        if (adSession != null && adSession.getHost() != null && adSession.getHost().getHostContext() != null) {
            container = new FrameLayout(adSession.getHost().getHostContext());
            container.setVisibility(View.INVISIBLE);
        }
        PlaybackState state = adSession != null ? adSession.getPlaybackState() : null;
        // The model is built from the config and the session's playback state, and its setup steps
        // run in this order before the manager is created.
        playableModel = PlayableModel.create(config, PlayableModelFactory.build(config, state));
        playableModel.initialize();
        playableModel.prepare();
        playableModel.fetch();
        playableModel.bindViews();
        playableModel.hasBackup();
        // Passing the current generation binds every callback of the new manager to this init.
        createPlayableManager(generation);
    }

    @Override
    public void prepare(PlaybackState state) {
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void setCallback(PopupCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onLoadEvent(LoadEvent loadEvent) {
        // Load events arrive each time the page becomes visible; the first one also starts the
        // controller and reports "playable_show".
        logVisibilityState("visible_before", loadEvent);

        if (container != null && !visibleReported) {
            container.setVisibility(View.VISIBLE);
            visibleReported = true;
        }
        PlayableController controller = getPlayableController();
        if (controller == null) {
            reportLoadError(-1, "playable manager missing");
            return;
        }
        controller.resume();
        // Start happens once per init; if the manager already finished loading, for example from a
        // cache, the loading hidden event is sent right away.
        if (!hasShownOnce) {
            recordPageStart();
            controller.start();
            if (playableManager != null && playableManager.isReady()) {
                onLoadingHidden("playable_visible_already_loaded");
            }
            hasShownOnce = true;
            emitEvent("playable_show", 0, playableManager != null
                    && playableManager.isLegacyCache() ? "prerender" : "normal");
        }

        // A render result held back while another page was active is replayed now that this page
        // may be the active one.
        tryFlushPendingRender();

        logVisibilityState("visible_after", loadEvent);
        // The snapshot is taken now and again after the event, once the view tree has processed
        // queued work.
        postVisibilityLog("visible_post", loadEvent);
    }

    @Override
    public void onHideEvent(LoadEvent loadEvent) {
        logVisibilityState("invisible_before", loadEvent);

        // Hiding only pauses the controller; nothing is released, so a later load event can resume
        // it.
        PlayableController controller = getPlayableController();
        if (controller != null) {
            controller.pause();
        }

        logVisibilityState("invisible_after", loadEvent);
        postVisibilityLog("invisible_post", loadEvent);
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        PlayableController controller = getPlayableController();
        if (controller != null) {
            controller.setFocused(hasFocus);
        }
    }

    @Override
    public void onErrorEvent(ErrorEvent viewEvent) {
        // An error event pauses playback but does not report a render failure.
        PlayableController controller = getPlayableController();
        if (controller != null) {
            controller.pause();
        }
    }

    @Override
    public boolean showDialog() {
        // False when there is no dialog or no Activity, or when the dialog itself refuses to show.
        return popupDialog != null && activity != null && popupDialog.show(activity);
    }

    @Override
    public void setPopupVisible(boolean visible) {
        PopupStateHelper.applyState(this, visible);
    }

    @Override
    public void release() {
        // destroyed and the generation bump come first, so any callback fired by the controller's
        // destroy below is ignored.
        destroyed = true;
        generation += 1;
        if (popupDialog != null) {
            popupDialog.release();
            popupDialog = null;
        }
        // Both countdown pause reasons are cleared while adSession is still set, since they are
        // reached through it; the matching events are dropped because destroyed is already true.
        notifyPopupState(false);
        setCountdownPaused(false);
        PlayableController controller = getPlayableController();
        if (controller != null) {
            controller.destroy();
        }
        if (container != null) {
            container.removeAllViews();
        }
        backupPolicy.reset();
        playableManager = null;
        container = null;
        listener = null;
        pageConfig = null;
        playableModel = null;
        adSession = null;
        activity = null;
        hasShownOnce = false;
        visibleReported = false;
    }

    /**
     * Page id from the current config, or null once released; a null id matches any active page.
     */
    private String getTargetPageId() {
        if (pageConfig == null) {
            return null;
        }
        return pageConfig.getPageId();
    }

    /**
     * Returns null unless the host context is an Activity, which blocks the idle dialog.
     */
    private Activity getActivity() {
        if (adSession == null || adSession.getHost() == null) {
            return null;
        }
        Context ctx = adSession.getHost().getHostContext();
        if (ctx instanceof Activity) {
            return (Activity) ctx;
        }
        return null;
    }

    /**
     * Forwards the popup event name to the web renderer, with no payload, when a controller and
     * renderer exist.
     */
    private void notifyPopupEvent(String eventName) {
        PlayableController controller = getPlayableController();
        AdWebRenderer renderer = controller == null ? null : controller.getRenderer();
        if (renderer != null) {
            renderer.dispatchEvent(eventName, null);
        }
    }

    /**
     * Sets or clears the "playable_popup" pause reason, which tracks whether the dialog is on
     * screen.
     */
    private void notifyPopupState(boolean visible) {
        CountdownTickGate countdown = adSession == null ? null : adSession.getState();
        if (countdown != null) {
            countdown.setPauseReason("playable_popup", visible);
        }
    }

    /**
     * Uses a separate "playable_popup_request" reason, so a pause request and the dialog's shown
     * state are set and cleared independently.
     */
    private void setCountdownPaused(boolean paused) {
        CountdownTickGate countdown = adSession == null ? null : adSession.getState();
        if (countdown != null) {
            countdown.setPauseReason("playable_popup_request", paused);
        }
        if (paused) {
            emitEvent("playable_popup_countdown_pause", getCountdownSeconds(), "user_idle_dialog");
        } else {
            emitEvent("playable_popup_countdown_resume", getCountdownSeconds(), "user_idle_dialog");
        }
    }

    /**
     * Negative remaining time is clamped, so -3 seconds is reported as 0; no session state gives
     * 0.
     */
    private int getCountdownSeconds() {
        CountdownTickGate countdown = adSession == null ? null : adSession.getState();
        if (countdown == null) {
            return 0;
        }
        return Math.max(countdown.getRemainSeconds(), 0);
    }

    /**
     * Wall-clock start for the session's timing tracker, keyed by target page id.
     */
    private void recordPageStart() {
        if (adSession == null || adSession.getTimingTracker() == null) {
            return;
        }
        adSession.getTimingTracker().markRenderStart(getTargetPageId(), System.currentTimeMillis());
    }

    /**
     * Example: a start of 1000 and a current time of 1450 give 450 ms; a clock value below the
     * start gives 0.
     */
    private long getElapsedMs() {
        if (pageStartTime <= 0L) {
            return 0L;
        }
        return Math.max(SystemClock.elapsedRealtime() - pageStartTime, 0L);
    }

    private void recordPageEnd() {
        if (adSession == null || adSession.getTimingTracker() == null) {
            return;
        }
        adSession.getTimingTracker().markRenderSuccess(getTargetPageId(), System.currentTimeMillis());
    }

    /**
     * Error codes here: -2 for missing inputs, -3 when creating the manager throws, -4 for a
     * missing manager or controller; -1 is used by onLoadEvent.
     */
    private void createPlayableManager(final int gen) {
        if (managerFactory == null || container == null || playableModel == null) {
            reportLoadError(-2, "playable manager source invalid");
            return;
        }
        RenderSession manager = null;
        try {
            // The reward and render callbacks inside the request are bound to gen, like the
            // listeners attached below.
            RenderRequest request = new RenderRequest(
                    adSession,
                    playableModel,
                    container,
                    createRewardListener(gen),
                    createRenderCallback(gen),
                    playableModel.getLoadConfig(),
                    pageCallback);
            recordPageStart();
            manager = managerFactory.create(request);
            playableManager = manager;
            // The load mode is set only after a successful create; if create throws,
            // reportLoadError labels the mode with source "obtain_failed".
            setLoadMode(prerenderRequested ? "prerender" : "realtime",
                    manager != null && manager.isLegacyCache() ? "legacy_cache" : "normal_create");
        } catch (Throwable e) {
            ErrorReporter.report(e, "", "", "", 337, "");
            reportLoadError(-3, e.getMessage());
            return;
        }
        if (manager == null || manager.getController() == null) {
            reportLoadError(-4, "playable manager obtain failed");
            return;
        }
        // A cached manager tells the timing tracker that rendering starts from a prerender.
        if (manager.isLegacyCache() && adSession != null && adSession.getTimingTracker() != null) {
            adSession.getTimingTracker().startRenderFromPrerender(getTargetPageId());
        }
        attachBackupListener(manager.getController(), gen);
        attachLoadingListener(manager.getController(), gen);
        emitEvent("playable_manager_ready", 0,
                manager.isLegacyCache() ? "prerender" : "normal");
        // A cached manager that is already ready is reported finished at once; onRenderFinish
        // needs the page to be active as well.
        if (manager.isLegacyCache() && manager.isReady() && isValidGeneration(gen)) {
            recordPageEnd();
            logPageCost();
            if (shouldHandleEvent(gen)) {
                emitEvent("playable_prerender_attached", 0, manager.getMode());
                listener.onRenderFinish(getTargetPageId());
            }
        }
        // Called last so the dialog can use the controller's renderer set up above.
        showUserIdleDialog(gen);
    }

    /**
     * Runs from onLoadEvent; does nothing unless a result was stored and this page is now current
     * and active.
     */
    private void tryFlushPendingRender() {
        if (!pendingRender) {
            return;
        }
        if (!isValidGeneration(generation) || !isActivePage()) {
            return;
        }
        int code = pendingCode;
        int detail = pendingDetail;
        boolean backupShown = pendingBackupShown;
        // The flag is cleared before reporting so the same result is not replayed by a later load
        // event.
        pendingRender = false;
        reportLoadFailed(code, detail, backupShown);
    }

    /**
     * Logs the success cost once per load mode; the shared costReported flag also suppresses a
     * later logFailure.
     */
    private void logPageCost() {
        if (costReported) {
            return;
        }
        costReported = true;
        String targetId = getTargetPageId();
        AdLog.logEnd("playable page", "active=" + activeId
                + ", target=" + targetId
                + ", mode=" + loadMode
                + ", cost=" + getElapsedMs() + "ms");
    }

    /**
     * Failure counterpart of logPageCost; whichever of the two runs first after setLoadMode wins.
     */
    private void logFailure(int errorCode, String errorMsg) {
        if (costReported) {
            return;
        }
        costReported = true;
        String targetId = getTargetPageId();
        AdLog.logError("playable page", "active=" + activeId
                + ", target=" + targetId
                + ", mode=" + loadMode
                + ", code=" + errorCode
                + ", message=" + errorMsg
                + ", cost=" + getElapsedMs() + "ms");
    }

    /**
     * Starts a new timing window: the start time is reset and costReported cleared so the next
     * outcome is logged.
     */
    private void setLoadMode(String mode, String source) {
        this.loadMode = mode;
        PlaybackState state = adSession == null ? null : adSession.getPlaybackState();
        activeId = state != null ? state.getActivePageId() : null;
        pageStartTime = SystemClock.elapsedRealtime();
        costReported = false;
        AdLog.logStart("playable page", "active=" + activeId
                + ", target=" + getTargetPageId()
                + ", mode=" + this.loadMode
                + ", source=" + source);
    }

    public void markPrerenderRequested() {
        prerenderRequested = true;
    }

    /**
     * When another page is active, the result is kept in the pending fields instead of being
     * reported; a newer result overwrites an older one.
     */
    private PlayableController.RenderCallback createRenderCallback(final int gen) {
        return new PlayableController.RenderCallback() {
            @Override
            public void onResult(int code, int detail, boolean backupShown) {
                if (!isValidGeneration(gen)) {
                    return;
                }
                if (!isActivePage()) {
                    pendingRender = true;
                    pendingCode = code;
                    pendingDetail = detail;
                    pendingBackupShown = backupShown;
                    return;
                }
                reportLoadFailed(code, detail, backupShown);
            }
        };
    }

    private void attachLoadingListener(PlayableController controller, final int gen) {
        controller.setLoadingCallback(new PlayableController.LoadingCallback() {
            @Override
            public void onLoadingDone(int code) {
                if (!isValidGeneration(gen)) {
                    return;
                }
                // A success that arrives while the backup policy is locked and not ready to show
                // is dropped with a diagnostic event instead of finishing the render.
                if (backupPolicy.isLocked() && code == 0 && !backupPolicy.isReadyToShow()) {
                    emitEvent("playable_late_render_success_dropped", code, "playable_manager");
                    return;
                }
                // Timing and cost logs need only a current generation; the listener calls below
                // also need the page to be active.
                boolean ok = code == 0;
                if (ok) {
                    recordPageEnd();
                    logPageCost();
                } else {
                    String failMsg = "playable loading failed, reason=" + code;
                    reportRenderError(code, failMsg);
                    logFailure(code, failMsg);
                }
                if (!shouldHandleEvent(gen)) {
                    return;
                }
                if (ok) {
                    onLoadingHidden("playable_manager_loading_complete");
                }
                // The completion event is sent for both success and failure; only success also
                // hides loading and calls onRenderFinish.
                Map<String, Object> params = new HashMap<>();
                params.put("code", code);
                params.put("source", "playable_manager");
                params.put("backupLocked", backupPolicy.isLocked());
                eventLogger.logEvent(adSession, getTargetPageId(), "playable_loading_complete", params);
                listener.onEvent(getTargetPageId(), "playable_loading_complete", params);
                if (ok) {
                    listener.onRenderFinish(getTargetPageId());
                }
            }
        });
    }

    /**
     * Marks the backup as shown in the policy, which the loading callback consults before
     * accepting a late success.
     */
    private void attachBackupListener(PlayableController controller, final int gen) {
        controller.setBackupCallback(new PlayableController.BackupCallback() {
            @Override
            public void onBackupShow() {
                if (!shouldHandleEvent(gen)) {
                    return;
                }
                backupPolicy.markShown();
                emitEvent("playable_backup_show", 0, "playable_manager");
            }
        });
    }

    /**
     * The load mode is filled in when the failure happens before setLoadMode, so the failure log
     * still has a mode and a start time.
     */
    private void reportLoadError(int code, String message) {
        if (loadMode == null) {
            setLoadMode(prerenderRequested ? "prerender" : "realtime", "obtain_failed");
        }
        reportRenderError(code, message);
        logFailure(code, message);
        // Timing and logs are recorded even during init, when no listener is set yet; only the
        // listener notification is skipped.
        if (listener == null || !shouldHandleEvent(generation)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("message", message);
        eventLogger.logEvent(adSession, getTargetPageId(), "render_error", params);
        listener.onRenderError(getTargetPageId(), code, message);
    }

    /**
     * Reports at most one load failure per init, and only while this page is active.
     */
    private void reportLoadFailed(int code, int errorDetail, boolean backupShown) {
        if (loadFailReported || listener == null || !isActivePage()) {
            return;
        }
        loadFailReported = true;
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("errorDetail", errorDetail);
        params.put("source", "playable_manager");
        params.put("backupShown", backupShown);
        params.put("backupEnabled", playableModel != null && AdUtils.isBackupEnabled(playableModel.getAdInfo()));
        eventLogger.logEvent(adSession, getTargetPageId(), "playable_load_failed", params);
        listener.onEvent(getTargetPageId(), "playable_load_failed", params);
        // When the backup is already shown, the failure is reported as an event only and
        // onPlayError is not called.
        if (backupShown) {
            return;
        }
        listener.onPlayError(getTargetPageId(), code,
                "playable loading failed, reason=" + code + ", detail=" + errorDetail);
    }

    /**
     * Marks failure with the session's timing tracker; without a tracker nothing is recorded.
     */
    private void reportRenderError(int code, String message) {
        if (adSession == null || adSession.getTimingTracker() == null) {
            return;
        }
        adSession.getTimingTracker().markRenderFailed(getTargetPageId(),
                System.currentTimeMillis(), code, message);
    }

    /**
     * The dialog is created at most once per init, only for playable ad info without a backup, and
     * only with a controller, an Activity and a container.
     */
    private void showUserIdleDialog(int gen) {
        if (popupDialog != null) {
            return;
        }
        if (playableModel == null || playableModel.getAdInfo() == null
                || !playableModel.getAdInfo().isPlayable()) {
            return;
        }
        PlayableController controller = getPlayableController();
        if (controller == null) {
            return;
        }
        if (playableModel.hasBackup()) {
            return;
        }
        activity = getActivity();
        if (activity == null || container == null) {
            return;
        }
        RewardPageContext pageContext = new RewardPageContext(activity,
                new WeakHandler(Looper.getMainLooper(),
                        new WeakHandler.Callback() {
                            @Override
                            public void handleMessage(Message message) {
                            }
                        }),
                playableModel.getAdInfo(),
                pageCallback,
                2);
        // Dialog callbacks keep the renderer, the countdown pause reasons and the listener in step
        // with the dialog's shown state.
        popupDialog = new PopupDialog(pageContext, new PopupDialog.Callback() {
            @Override
            public int getCountdownSeconds() {
                return PlayablePage.this.getCountdownSeconds();
            }

            @Override
            public void onShown() {
                notifyPopupEvent("popupDidShow");
                notifyPopupState(true);
                emitEvent("dialog_show", 0, "user_idle_dialog");
            }

            @Override
            public void onCountdownPaused() {
                setCountdownPaused(true);
            }

            @Override
            public void onCountdownResumed() {
                setCountdownPaused(false);
            }

            @Override
            public void onUserClose() {
                onDialogDismissed("user_idle_dialog");
            }

            @Override
            public void onDismiss() {
                notifyPopupEvent("popupDidDismiss");
                notifyPopupState(false);
                emitEvent("dialog_dismiss", 0, "user_idle_dialog");
            }
        });
        // The dialog is attached to the container before the renderer listener is set, so show
        // requests from the page find it ready.
        popupDialog.attach(container);
        AdWebRenderer renderer = controller.getRenderer();
        if (renderer != null) {
            // The page's JavaScript can ask to show or hide the dialog and pause or resume the
            // countdown through this listener.
            renderer.setJsAdListener(new JsAdListener() {
                @Override
                public void onShowRequested() {
                    // A failed show request is reported only when the dialog and Activity exist,
                    // since showDialog fails without them.
                    if (popupDialog != null && activity != null && !showDialog()) {
                        emitEvent("playable_popup_show_fail", 0, "user_idle_dialog");
                    }
                }

                @Override
                public void onHide() {
                    if (popupDialog != null) {
                        popupDialog.onHide();
                    }
                }

                @Override
                public int getCountdownSeconds() {
                    return PlayablePage.this.getCountdownSeconds();
                }

                @Override
                public void onCountdownPaused() {
                    setCountdownPaused(true);
                }

                @Override
                public void onCountdownResumed() {
                    setCountdownPaused(false);
                }

                @Override
                public void onRenderFinished() {
                    emitEvent("playable_popup_render_finish", 0, "user_idle_dialog");
                }
            });
        }
    }

    /**
     * A user close clears both pause reasons and, after the dismiss event, asks the host to skip
     * to the next ad.
     */
    private void onDialogDismissed(String source) {
        notifyPopupEvent("popupDidDismiss");
        notifyPopupState(false);
        setCountdownPaused(false);
        emitEvent("dialog_dismiss", 0, source);
        emitEvent("skip_next_ad", 0, source);
    }

    /**
     * Common event path: the event is logged and forwarded only when the listener is set and the
     * page is current and active.
     */
    private void emitEvent(String event, int code, String source) {
        if (listener == null || !shouldHandleEvent(generation)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("source", source);
        eventLogger.logEvent(adSession, getTargetPageId(), event, params);
        listener.onEvent(getTargetPageId(), event, params);
    }

    /**
     * Like emitEvent, but sends the caller's map as is, without the code and source entries.
     */
    private void emitEventWithParams(String event, Map<String, Object> params) {
        if (listener == null || !shouldHandleEvent(generation)) {
            return;
        }
        eventLogger.logEvent(adSession, getTargetPageId(), event, params);
        listener.onEvent(getTargetPageId(), event, params);
    }

    /**
     * First caller wins; a call while another page is active does not set the flag, so a later
     * call can still send the event.
     */
    private void onLoadingHidden(String reason) {
        if (loadingHidden) {
            return;
        }
        if (!isActivePage()) {
            return;
        }
        loadingHidden = true;
        emitEvent("playable_loading_hidden", 0, reason);
    }

    /**
     * A callback counts as current only while the page is not released, a listener is set, and its
     * generation equals the latest one.
     */
    private boolean isValidGeneration(int gen) {
        return !destroyed && listener != null && gen == generation;
    }

    /**
     * Null before creation succeeds and after release, which every caller treats as nothing to act
     * on.
     */
    private PlayableController getPlayableController() {
        if (playableManager == null) {
            return null;
        }
        return playableManager.getController();
    }

    /**
     * Called from the reward listener; the page must still be current and active.
     */
    void notifyRewardVerify(String source, boolean forceVerify) {
        if (!shouldHandleEvent(generation)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("source", source);
        params.put("forceVerify", forceVerify);
        eventLogger.logEvent(adSession, getTargetPageId(), "playable_reward_verify", params);
        listener.onEvent(getTargetPageId(), "playable_reward_verify", params);
    }

    /**
     * Emits an event named after the flag, with the flag as its only entry, for example "muted"
     * giving {muted=true}.
     */
    void dispatchFlag(String name, boolean value) {
        Map<String, Object> params = new HashMap<>();
        params.put(name, value);
        emitEventWithParams(name, params);
    }

    /**
     * Maps front-end event names to host events; each recognised name returns after emitting, and
     * any other name is passed through unchanged.
     */
    void handleJsEvent(String event, JSONObject params) {
        if (event == null) {
            return;
        }
        // The extra map, with the JSON params when present, is sent only for interaction events
        // and unrecognised names.
        Map<String, Object> extra = new HashMap<>();
        extra.put("source", "video_business");
        if (params != null) {
            extra.put("params", params);
        }
        if ("show_endcard".equals(event)) {
            emitEvent("play_complete", 0, "video_business");
            return;
        }
        if ("landing_page_error".equals(event) || "land_page_fail".equals(event)) {
            emitEvent("play_error", 0, event);
            return;
        }
        if ("playable_loading_dismiss".equals(event)) {
            onLoadingHidden(event);
            return;
        }
        if ("stay_dynamic_by_front_end".equals(event)) {
            emitEvent("stay_current", 0, event);
            return;
        }
        if ("skipToNextAd".equals(event)) {
            emitEvent("skip_next_ad", 0, event);
            return;
        }
        if ("playable_happen_interaction".equals(event)) {
            emitEventWithParams("playable_interaction", extra);
            return;
        }
        if ("webview_download_click".equals(event) || "land_page_touch".equals(event)) {
            emitEvent("video_click", 0, event);
            return;
        }
        // Unrecognised events are logged even when the page is not active; only the listener call
        // is guarded.
        eventLogger.logEvent(adSession, getTargetPageId(), event, extra);
        if (listener != null && shouldHandleEvent(generation)) {
            listener.onEvent(getTargetPageId(), event, extra);
        }
    }

    /**
     * True when either page id is unknown or both ids match; for example, active "a" and target
     * "b" give false.
     */
    private boolean isActivePage() {
        if (!isValidGeneration(generation)) {
            return false;
        }
        String activeId = getActivePageId();
        String targetId = getTargetPageId();
        return activeId == null || targetId == null || targetId.equals(activeId);
    }

    /**
     * Same match rule as isActivePage, but for a given generation and logging "drop_late_event"
     * when ids differ.
     */
    private boolean shouldHandleEvent(int gen) {
        if (!isValidGeneration(gen)) {
            return false;
        }
        String activeId = getActivePageId();
        String targetId = getTargetPageId();
        boolean ok = activeId == null || targetId == null || targetId.equals(activeId);
        if (!ok) {
            Map<String, Object> params = new HashMap<>();
            params.put("reason", "inactive_page");
            params.put("activePageId", activeId);
            eventLogger.logEvent(adSession, targetId, "drop_late_event", params);
        }
        return ok;
    }

    /**
     * Reads the active page id from the session's playback state; null when there is no session or
     * state.
     */
    private String getActivePageId() {
        PlaybackState state = adSession == null ? null : adSession.getPlaybackState();
        return state == null ? null : state.getActivePageId();
    }

    /**
     * Builds a per-child description such as "0:FrameLayout{...} | 1:View{...}" of the container's
     * children.
     */
    private void logVisibilityState(String stage, LoadEvent loadEvent) {
        StringBuilder sb = new StringBuilder();
        if (container != null) {
            int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    sb.append(" | ");
                }
                sb.append(i);
                sb.append(':');
                sb.append(describeView(container.getChildAt(i)));
            }
        }
        getTargetPageId();
        Objects.toString(loadEvent);
        getPlayableController();
        if (playableManager != null) {
            playableManager.isLegacyCache();
        }
        if (playableManager != null) {
            playableManager.isReady();
        }
        describeView(container);
    }

    /**
     * Posting onto the container's message queue takes a second snapshot after the current event
     * has finished; with no container nothing is posted.
     */
    private void postVisibilityLog(final String stage, final LoadEvent loadEvent) {
        if (container == null) {
            return;
        }
        container.post(new Runnable() {
            @Override
            public void run() {
                logVisibilityState(stage, loadEvent);
            }
        });
    }

    /**
     * Example output:
     * FrameLayout{visibility=VISIBLE,id=-1,size=1080x1920,measured=1080x1920,layout=-1x-1}, where
     * -1 in the layout is MATCH_PARENT.
     */
    private String describeView(View view) {
        if (view == null) {
            return "null";
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        String layout = params == null ? "null" : params.width + "x" + params.height;
        return view.getClass().getSimpleName()
                + "{visibility=" + visibilityName(view.getVisibility())
                + ",id=" + view.getId()
                + ",size=" + view.getWidth() + "x" + view.getHeight()
                + ",measured=" + view.getMeasuredWidth() + "x" + view.getMeasuredHeight()
                + ",layout=" + layout
                + "}";
    }

    /**
     * Unknown visibility values fall back to their number.
     */
    private String visibilityName(int visibility) {
        if (visibility == View.VISIBLE) {
            return "VISIBLE";
        }
        if (visibility == View.INVISIBLE) {
            return "INVISIBLE";
        }
        if (visibility == View.GONE) {
            return "GONE";
        }
        return String.valueOf(visibility);
    }

    /**
     * Reward verification is forwarded only while the page is current and active, with forceVerify
     * false.
     */
    private RewardListener createRewardListener(final int gen) {
        return new RewardListener() {
            @Override
            public void onRewardVerify() {
                if (!shouldHandleEvent(gen)) {
                    return;
                }
                notifyRewardVerify("send_reward_listener", false);
            }
        };
    }
}
