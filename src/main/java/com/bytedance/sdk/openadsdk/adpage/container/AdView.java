/*
 * Runs one ad page for a host that drives it through the DialogHost, RewardExpressController and
 * PageBinder.Callback entry points. init attaches a player callback and a state listener, prepare
 * binds native views once, onLoadEvent, onHideEvent and onErrorEvent show or hide the page, and
 * release tears everything down. The terminal playback outcomes (complete, error, timeout, legacy
 * complete) race on the playEnded flag, so only the first one for the current session switches the
 * express container to its end card or error view and sends an event to the PopupCallback. A
 * feedback popup pauses the video, progress bar and countdown, and they are restored when it
 * closes. A generation counter drops prerender results that arrive after a newer activation,
 * deactivation, prerender or release.
 */
package com.bytedance.sdk.openadsdk.adpage.container;

import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;
import com.bytedance.sdk.openadsdk.abx.link.AdLog;
import com.bytedance.sdk.openadsdk.abx.link.PlaybackState;
import com.bytedance.sdk.openadsdk.abx.page.AdSession;
import com.bytedance.sdk.openadsdk.abx.page.ErrorEvent;
import com.bytedance.sdk.openadsdk.abx.page.LoadEvent;
import com.bytedance.sdk.openadsdk.abx.page.PlayableControl;
import com.bytedance.sdk.openadsdk.component.reward.RewardReport;
import com.bytedance.sdk.openadsdk.component.reward.controller.EndCardHandler;
import com.bytedance.sdk.openadsdk.component.reward.controller.ExpressLoader;
import com.bytedance.sdk.openadsdk.component.reward.controller.PageBinder;
import com.bytedance.sdk.openadsdk.component.reward.controller.RewardPageContext;
import com.bytedance.sdk.openadsdk.component.reward.controller.VideoController;
import com.bytedance.sdk.openadsdk.component.reward.render.RewardRenderer;
import com.bytedance.sdk.openadsdk.core.model.AdMaterial;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.model.AdUtils;
import com.bytedance.sdk.openadsdk.core.vast.AdContainer;
import com.bytedance.sdk.openadsdk.core.vast.error.AdErrorCode;
import com.bytedance.sdk.openadsdk.core.video.player.listener.PlayerStateListener;
import com.bytedance.sdk.openadsdk.dynamic.track.DialogHost;
import com.bytedance.sdk.openadsdk.dynamic.track.PopupCallback;
import com.bytedance.sdk.openadsdk.dynamic.track.RewardExpressController;
import com.bytedance.sdk.openadsdk.event.TimeoutReport;
import com.bytedance.sdk.openadsdk.report.play.ReportHelper;
import com.bytedance.sdk.openadsdk.utils.DeviceUtils;
import com.bytedance.sdk.openadsdk.utils.MainThreadUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import videoplayer.api.VideoPlayerCallback;

/**
 * 广告页面的 {@link DialogHost} 实现，协调视频播放、动态模板渲染与反馈弹窗的状态。
 */
public final class AdView implements DialogHost, RewardExpressController, PageBinder.Callback {
    /**
     * Claimed by compareAndSet in the first terminal outcome for a session. After that, progress,
     * state changes and later errors are ignored. Only resetPlayState clears it, when a new player
     * callback is attached.
     */
    private final AtomicBoolean playEnded = new AtomicBoolean(false);
    /**
     * Taken from pageContext once, in the constructor. It is null when pageContext is null, which
     * is why most methods check it before use.
     */
    private final VideoController videoController;
    private final RewardRenderer renderer;
    private final RewardPageContext pageContext;
    private AdSession session;
    private PageConfig pageInfo;
    /**
     * Runnable posted to rootView by scheduleExpressRender. It is kept so cancelPendingShow can
     * remove that exact instance, and it is nulled once it runs.
     */
    private Runnable pendingShowTask;
    /**
     * Delayed error confirmation posted to pageContext.handler by scheduleDelayedError. onProgress
     * and cancelPendingMessages remove it.
     */
    private Runnable pendingErrorTask;

    private PopupCallback callback;
    /**
     * Number of times showPage got past its guards. It is 0 only on the first show, which is what
     * the third argument of startPlay is built from.
     */
    private int showOrder;
    /**
     * Set by onDialogShow and handleDislikeStart, cleared by onDialogDismiss and
     * handleDislikeResult. isDislikeActive reads it together with the shared pageContext flag.
     */
    private boolean dislikeDialogShowing;
    /**
     * True only when the popup paused a video that was actually playing. On close it decides
     * whether to resume and whether to send the closing report.
     */
    private boolean pendingFeedbackAck;
    /**
     * True when the popup opened after the video had completed, so the content was hidden rather
     * than paused.
     */
    private boolean pendingClose;
    /**
     * Records a showPage call that was deferred while the dislike popup was active. A dismiss or
     * popup result replays it, and hide or error events drop it.
     */
    private boolean pendingRenderAfterDialog;
    /**
     * Set on the first scheduleExpressRender and cleared only in release, after which destroyed
     * blocks scheduling. Express rendering is therefore scheduled at most once per instance.
     */
    private boolean waitingForLayout;
    /**
     * Incremented by activatePage, nextGeneration, prerenderTarget and release. A prerender
     * callback acts only if the value it captured still matches.
     */
    private int generation;
    /**
     * Whether showPage has run since the last hidePage. It makes both calls no-ops when repeated,
     * and canReportProgress refuses progress while it is false.
     */
    private boolean lifecycleVisible;
    /**
     * Set when a HOST hide arrives after the video has completed. It is consumed by the next
     * player state 1 in onPlayerStateChanged.
     */
    private boolean hostReady;
    /**
     * Volatile because posted runnables and the express render path read it after release may
     * already have run.
     */
    private volatile boolean destroyed;
    private boolean hasStarted;
    private boolean nearlyComplete;
    /**
     * Ensures prepare binds views only once per instance.
     */
    private boolean bound;
    /**
     * Ensures notifyExpressShow calls notifyShow on the express container at most once.
     */
    private boolean showNotified;

    /**
     * pageContext may be null. In that case videoController is also null, and most entry points
     * return early.
     */
    public AdView(RewardPageContext pageContext, RewardRenderer renderer) {
        this.pageContext = pageContext;
        this.videoController = pageContext == null ? null : pageContext.videoController;
        this.renderer = renderer;
    }

    /**
     * Called only on a start timeout. It sends GENERAL_LINEAR_AD_ERROR to the tracker of the ad's
     * material, and is skipped when there is no material or no tracker.
     */
    private void reportLinearAdError() {
        AdModel ad = pageContext.adModel;
        AdMaterial material = ad == null ? null : ad.getMaterial();
        AdContainer container = material != null ? material.getTracker() : null;
        if (container != null) {
            container.reportError(AdErrorCode.GENERAL_LINEAR_AD_ERROR);
        }
    }

    /**
     * True if either this instance's flag or the shared pageContext.dislikeShowing flag is set.
     * The shared flag lets a popup opened through another path still defer showing and rendering.
     */
    private boolean isDislikeActive() {
        if (dislikeDialogShowing) {
            return true;
        }
        if (pageContext == null) {
            return false;
        }
        AtomicBoolean flag = pageContext.dislikeShowing;
        return flag != null && flag.get();
    }

    /**
     * Gives a newly attached player callback a fresh start. It clears the terminal flag and
     * progress markers, drops a pending error confirmation and hides the express end card and
     * error views.
     */
    private void resetPlayState() {
        playEnded.set(false);
        hasStarted = false;
        nearlyComplete = false;
        cancelPendingError();
        if (pageContext == null || pageContext.expressContainer == null) {
            return;
        }
        pageContext.expressContainer.setEndCardVisible(false);
        pageContext.expressContainer.setErrorVisible(false);
    }

    /**
     * Resets the layout helper and re-attaches it to the handler. Both prepare and onLoadEvent
     * call it before rendering.
     */
    private void prepareRenderer() {
        if (pageContext == null || pageContext.layoutHelper == null) {
            return;
        }
        pageContext.layoutHelper.reset();
        if (pageContext.handler != null) {
            pageContext.layoutHelper.attach(pageContext.handler);
        }
    }

    /**
     * True only when the session's playback state is unreleased and its page id equals this page's
     * id. For example, page "a" with active id "b" gives false, so every player callback for "a"
     * is dropped.
     */
    private boolean isCurrentSession() {
        if (session == null || pageInfo == null || pageInfo.getPageId() == null) {
            return false;
        }
        PlaybackState active = session.getPlaybackState();
        return active != null && !active.isReleased() && pageInfo.getPageId().equals(active.getPageId());
    }

    /**
     * Chooses between the express (template) path and the native path throughout the class.
     */
    private boolean isExpressAd() {
        return pageContext != null && pageContext.adModel != null && pageContext.adModel.isExpressAd();
    }

    private void stopCountdown() {
        if (pageContext.videoContainer != null && pageContext.videoContainer.countdown != null) {
            pageContext.videoContainer.countdown.stop();
        }
    }

    /**
     * After a terminal outcome, release or page error, drops everything that could fire later: the
     * delayed error task, the controller's timeout and handler messages with what codes 300 and
     * 400.
     */
    private void cancelPendingMessages() {
        cancelPendingError();
        if (videoController != null) {
            videoController.cancelTimeout();
        }
        if (pageContext != null && pageContext.handler != null) {
            pageContext.handler.removeMessages(300);
            pageContext.handler.removeMessages(400);
        }
    }

    /**
     * Marks render start for the current page id, using wall-clock time. It does nothing without a
     * session or timing tracker.
     */
    private void reportPageTime() {
        if (session == null || session.getTimingTracker() == null) {
            return;
        }
        session.getTimingTracker().markRenderStart(currentPageId(), System.currentTimeMillis());
    }

    /**
     * Removes the posted express render before it runs. release calls it so no render happens
     * after teardown.
     */
    private void cancelPendingShow() {
        if (pendingShowTask == null) {
            return;
        }
        if (pageContext != null && pageContext.rootView != null) {
            pageContext.rootView.removeCallbacks(pendingShowTask);
        }
        pendingShowTask = null;
    }

    private void cancelPendingError() {
        if (pendingErrorTask == null) {
            return;
        }
        if (pageContext != null && pageContext.handler != null) {
            pageContext.handler.removeCallbacks(pendingErrorTask);
        }
        pendingErrorTask = null;
    }

    /**
     * Runs after completion. For a native ad whose model asks for an end card, it sets end card
     * type 1 and refreshes the video container. For interaction type 21 it marks the end card
     * ready once. For a non-playable ad it shows the skip view.
     */
    private void checkEndCardStatus() {
        AdModel ad = pageContext.adModel;
        if (ad == null || pageContext.videoContainer == null) {
            return;
        }
        if (!isExpressAd() && ad.shouldShowEndCard()) {
            ad.setEndCardType(1);
            pageContext.videoContainer.refresh();
        }
        if (ad.getInteractionType() == 21 && !ad.isEndCardReady()) {
            ad.setEndCardReady(true);
            pageContext.videoContainer.refresh();
        }
        if (!AdUtils.isPlayable(ad)) {
            videoController.setViewVisible("skip", true);
        }
    }

    /**
     * If the express loader is already initialized, only new material data is pushed. Otherwise
     * the container size is computed from the layout and screen helpers and the view is
     * initialized with it. Both paths mark render start first.
     */
    private void renderExpressView() {
        if (destroyed) {
            return;
        }
        if (pageContext == null || pageContext.expressLoader == null || pageContext.layoutHelper == null) {
            reportDynamicEvent("express_dispatch_skipped", "reason=missing_dependency");
            return;
        }

        if (pageContext.expressLoader.isInitialized()) {
            reportDynamicEvent("express_dispatch", "action=updateMaterialData");
            reportPageTime();
            pageContext.expressLoader.updateMaterialData(pageContext.adModel);
            return;
        }

        // size[0] and size[1] are the width and height, logged as containerDp.
        float[] size = pageContext.layoutHelper.computeContainerSize(pageContext.screenHelper);
        reportDynamicEvent("express_dispatch", "action=initExpressView,containerDp=" + size[0] + 'x' + size[1]);
        reportPageTime();
        pageContext.expressLoader.initExpressView(size);
    }

    /**
     * Makes the page visible, restarts its parts and optionally starts video. It does nothing when
     * already visible. While the dislike popup is active it only records the request, and
     * onDialogDismiss or handleDislikeResult replays it later.
     */
    private void showPage() {
        if (pageContext == null || renderer == null || lifecycleVisible) {
            return;
        }
        if (isDislikeActive()) {
            pendingRenderAfterDialog = true;
            return;
        }
        renderer.onShow();
        pageContext.pageVisible = true;
        if (pageContext.videoContainer != null) {
            pageContext.videoContainer.onShow();
        }
        if (pageContext.endCardHandler != null) {
            pageContext.endCardHandler.onShow();
        }
        if (pageContext.barHandler != null) {
            pageContext.barHandler.resume();
        }
        // Video starts only when the renderer has video and the controller has not completed. A
        // completed video is not restarted on a later show.
        if (renderer.hasVideo() && pageContext.videoController != null
                && !pageContext.videoController.isCompleted()) {
            pageContext.videoController.bindRenderer(renderer);
            // The last argument is false on the first show (showOrder 0) and true on later ones,
            // for example true when the page is shown again after a hide.
            pageContext.videoController.startPlay(false, pageContext.playConfig, showOrder != 0);
        }
        // Counted even when no video was started, so the next show is treated as a repeat either
        // way.
        showOrder++;
        if (pageContext.expressContainer != null) {
            pageContext.expressContainer.onPageShow();
            pageContext.expressContainer.setContentVisibility(View.VISIBLE, false);
        }
        if (pageContext.layoutHelper != null && pageContext.handler != null) {
            pageContext.layoutHelper.attach(pageContext.handler);
        }
        lifecycleVisible = true;
    }

    /**
     * Only notifies the renderer and clears the visible flag. It does not pause the controller
     * itself, but canReportProgress stops forwarding progress while lifecycleVisible is false.
     */
    private void hidePage() {
        if (pageContext == null || renderer == null || !lifecycleVisible) {
            return;
        }

        renderer.onHide();

        lifecycleVisible = false;
    }

    /**
     * Without a rootView the express view renders immediately. Otherwise the render is posted to
     * rootView, so it runs on a later turn of the main looper rather than inside the current call.
     */
    private void scheduleExpressRender() {
        if (destroyed || pageContext == null || pageContext.expressLoader == null || waitingForLayout) {
            return;
        }

        waitingForLayout = true;
        if (pageContext.rootView == null) {
            renderExpressView();
            return;
        }

        pendingShowTask = new Runnable() {
            @Override
            public void run() {
                // Cleared before the destroyed check, so a later cancelPendingShow does not try to
                // remove a task that has already run.
                pendingShowTask = null;
                if (destroyed) {
                    return;
                }
                renderExpressView();
            }
        };
        pageContext.rootView.post(pendingShowTask);
    }

    /**
     * Replays a show deferred by the popup. showPage rechecks isDislikeActive, which also reads
     * the shared pageContext flag; if that flag is still set, the show is deferred again.
     */
    @Override
    public void onDialogDismiss() {
        dislikeDialogShowing = false;
        if (pendingRenderAfterDialog) {
            pendingRenderAfterDialog = false;
            showPage();
        }
        reportPlayEvent("dialog_dismiss", 0, "dislike dialog hide", "dislike");
    }

    /**
     * Page id of the session's active playback, used only in prerender logs; null without a
     * session or state.
     */
    private String getActiveTarget() {
        PlaybackState active = session == null ? null : session.getPlaybackState();
        return active == null ? null : active.getPageId();
    }

    /**
     * Sends a mute or unmute to the ad material's tracker with the current playback position. It
     * does nothing when there is no material or tracker.
     */
    private void updateMuteState(boolean mute) {
        if (pageContext == null || pageContext.adModel == null || videoController == null) {
            return;
        }
        AdMaterial material = pageContext.adModel.getMaterial();
        AdContainer container = material == null ? null : material.getTracker();
        if (container == null) {
            return;
        }
        if (mute) {
            container.onMute(videoController.getCurrentPosition());
        } else {
            container.onUnmute(videoController.getCurrentPosition());
        }
    }

    /**
     * Null after release or before init, which makes every event built from it carry a null page
     * id.
     */
    private String currentPageId() {
        return pageInfo == null ? null : pageInfo.getPageId();
    }

    /**
     * Closes the feedback popup. Without a context or controller it only clears the flags. It
     * returns early if nothing was opened or recorded.
     */
    private void handleDislikeResult() {
        if (pageContext == null || videoController == null) {
            dislikeDialogShowing = false;
            pendingFeedbackAck = false;
            pendingClose = false;
            pendingRenderAfterDialog = false;
            return;
        }
        if (!dislikeDialogShowing && !pendingFeedbackAck && !pendingClose) {
            return;
        }
        // The flags are read into locals and cleared, along with the shared flag, before showPage
        // runs below. Otherwise its isDislikeActive check would defer the show again.
        boolean close = pendingClose;
        boolean render = pendingRenderAfterDialog;
        boolean ack = pendingFeedbackAck;
        dislikeDialogShowing = false;
        pendingClose = false;
        pendingRenderAfterDialog = false;
        AtomicBoolean flag = pageContext.dislikeShowing;
        if (flag != null) {
            flag.set(false);
        }
        if (pageContext.expressContainer != null) {
            pageContext.expressContainer.removePauseReason("feedback");
        }
        // If the video had already completed when the dialog opened, the content was hidden
        // instead of paused. Restore it to visible and do not resume or
        // report.
        if (close) {
            // The close path restores the content hidden in handleDislikeStart and returns.
            // Nothing was paused, so nothing is resumed or reported.
            if (pageContext.expressContainer != null) {
                pageContext.expressContainer.setContentVisibility(View.VISIBLE, true);
            }
            pendingFeedbackAck = false;
            return;
        }
        if (render) {
            showPage();
        }
        if (renderer != null) {
            videoController.bindRenderer(renderer);
        }
        // Resumes only when the popup itself paused a playing video and no deferred show ran. When
        // render is true, showPage's own start path is used instead.
        if (!render && ack && videoController.canResume()) {
            videoController.resume();
        }
        // Sent only when the popup's pause was recorded, pairing with the report sent in
        // handleDislikeStart.
        if (ack) {
            ReportHelper.report(pageContext.adModel, 4);
        }
        pendingFeedbackAck = false;
        if (pageContext.barHandler != null) {
            pageContext.barHandler.setVisibility(View.VISIBLE);
            pageContext.barHandler.resume();
        }
        if (pageContext.countdownTimer != null) {
            pageContext.countdownTimer.resume();
        }
    }

    /**
     * Opens the feedback popup. Repeated calls while open are ignored. It marks both flags and
     * adds a "feedback" pause reason, then either hides completed content or pauses the renderer,
     * the video (if playing), the progress bar and the countdown.
     */
    private void handleDislikeStart() {
        if (pageContext == null || videoController == null || dislikeDialogShowing) {
            return;
        }
        dislikeDialogShowing = true;
        pendingFeedbackAck = false;
        pendingClose = false;
        AtomicBoolean flag = pageContext.dislikeShowing;
        if (flag != null) {
            flag.set(true);
        }
        if (pageContext.expressContainer != null) {
            pageContext.expressContainer.addPauseReason("feedback");
        }
        // A completed video has nothing to pause, so the content is hidden and handleDislikeResult
        // later takes the close path.
        if (videoController.isCompleted()) {
            pendingClose = true;
            if (pageContext.expressContainer != null) {
                pageContext.expressContainer.setContentVisibility(View.GONE, false);
            }
            return;
        }
        if (renderer != null) {
            renderer.onPause();
        }
        // pendingFeedbackAck is set only here, so resume and the closing report happen only if
        // playback was really interrupted.
        if (videoController.isPlaying()) {
            videoController.pause();
            pendingFeedbackAck = true;
            ReportHelper.report(pageContext.adModel, 8);
        }
        if (pageContext.barHandler != null) {
            pageContext.barHandler.pause();
            pageContext.barHandler.hide();
        }
        if (pageContext.countdownTimer != null) {
            pageContext.countdownTimer.pause();
        }
    }

    /**
     * Installs a listener whose state changes are handed to onPlayerStateChanged through
     * MainThreadUtils.runOnMainThread. The state is captured as a final for the inner Runnable.
     */
    private void bindPlayerState() {
        if (videoController == null) {
            return;
        }
        videoController.setStateListener(new PlayerStateListener() {
            @Override
            public void onStateChanged(final int state) {
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onPlayerStateChanged(state);
                    }
                });
            }
        });
    }

    /**
     * Registers this object as the binder's callback and gives it the renderer. It returns false,
     * without binding, when the context, binder or renderer is missing.
     */
    @Override
    public boolean showDialog() {
        if (pageContext != null && pageContext.pageBinder != null && renderer != null) {
            pageContext.pageBinder.setCallback(this);
            pageContext.pageBinder.setRenderer(renderer);
            return true;
        }
        return false;
    }

    /**
     * Legacy completion path. It shares the session and playEnded guard with onComplete but only
     * toggles the express views and reports play_complete; it does not check end card status.
     */
    void onLegacyPlayComplete() {
        if (!isCurrentSession() || !playEnded.compareAndSet(false, true)) {
            return;
        }
        cancelPendingMessages();
        if (isExpressAd() && pageContext.expressContainer != null) {
            pageContext.expressContainer.setErrorVisible(false);
            pageContext.expressContainer.setEndCardVisible(true);
        }
        reportPlayEvent("play_complete", 0, "legacy show endcard", "legacy_show_endcard");
    }

    /**
     * Bumps generation so an in-flight prerender result is dropped. For example, prerenderTarget
     * captures 4, activatePage moves the field to 5, and the later result with 4 is ignored. It
     * returns the loader's activate result, or false without a loader.
     */
    public boolean activatePage() {
        if (pageContext != null && pageContext.expressLoader != null) {
            int previous = generation;
            boolean active = pageContext.expressLoader.isActivated();
            ++generation;
            if (active) {
                AdLog.info("ad page", "pageId=" + currentPageId() + ", generation=" + previous
                        + ", reason=activated_before_result");
            }
            return pageContext.expressLoader.activate();
        }
        return false;
    }

    public boolean isReadyToPlay() {
        return pageContext != null && pageContext.expressLoader != null && pageContext.expressLoader.isReady();
    }

    /**
     * Activation is read before deactivate, so the log line shows only when the loader was active.
     * It carries the generation that was in force before the bump.
     */
    public void nextGeneration() {
        int previous = generation;
        boolean active = isActivated();
        ++generation;
        if (pageContext != null && pageContext.expressLoader != null) {
            pageContext.expressLoader.deactivate();
        }
        if (active) {
            AdLog.info("ad page", "pageId=" + currentPageId() + ", generation=" + previous);
        }
    }

    /**
     * Goes through onTimeout with "start_timeout", the only event that also sends the timeout
     * report and the linear ad error.
     */
    void onStartTimeout() {
        onTimeout("start_timeout", "legacy_timeout");
    }

    /**
     * Resets play state before installing the callback, so a flag left by an earlier session does
     * not block the new one.
     */
    void attachPlayerCallback() {
        if (videoController == null) {
            return;
        }
        resetPlayState();
        videoController.setPlayerCallback(new PlayerCallback());
    }

    public boolean isActivated() {
        return pageContext != null && pageContext.expressLoader != null && pageContext.expressLoader.isActivated();
    }

    /**
     * Notifies the express show (once at most) and always forwards a legacy_show_callback event.
     */
    void onShowCallback() {
        notifyExpressShow("legacy_show_callback");
        reportPlayEvent("legacy_show_callback", 0, "legacy show callback", "legacy_show_callback");
    }

    /**
     * Drops any deferred show. A HOST hide after completion sets hostReady, so the next player
     * state 1 restores the controller instead of being forwarded.
     */
    @Override
    public void onHideEvent(LoadEvent event) {
        pendingRenderAfterDialog = false;
        if (event == LoadEvent.HOST && videoController != null && videoController.isCompleted()) {
            hostReady = true;
        }
        hidePage();
    }

    @Override
    public void onDialogShow() {
        dislikeDialogShowing = true;
        reportPlayEvent("dialog_show", 0, "dislike dialog show", "dislike");
    }

    /**
     * Must run before player events matter. Until session and pageInfo are set, isCurrentSession
     * is false and every player callback is dropped.
     */
    @Override
    public void init(AdSession session, PageConfig info) {
        this.session = session;
        pageInfo = info;
        attachPlayerCallback();
        bindPlayerState();
    }

    /**
     * If the express view does not exist yet, the method returns without setting showNotified, so
     * a later call can still notify.
     */
    private void notifyExpressShow(String source) {
        if (showNotified || !isExpressAd() || pageContext == null ||
                pageContext.expressContainer == null || pageContext.expressContainer.getExpressView() == null) {
            return;
        }
        showNotified = true;

        reportDynamicEvent("express_ad_show_notify", "source=" + source);
        pageContext.expressContainer.notifyShow();
    }

    @Override
    public View getView() {
        return pageContext == null ? null : pageContext.rootView;
    }

    /**
     * Logs every entry but binds only once. For express ads it only resets the layout helper and
     * marks itself bound, since the template is rendered through scheduleExpressRender. Native ads
     * bind the video frame, report render finish and then bind the ad.
     */
    @Override
    public void prepare(PlaybackState state) {
        reportDynamicEvent("page_enter",
                "bound=" + bound +
                        ",renderPath=" + (isExpressAd() ? "express" : "native"));
        if (renderer == null || pageContext == null || bound) {
            return;
        }
        prepareRenderer();

        if (isExpressAd()) {
            bound = true;
            return;
        }

        FrameLayout videoFrame = pageContext.videoContainer == null ? null : pageContext.videoContainer.getVideoFrame();
        String description = "videoFrame=" + describeObject(videoFrame) + ",bindAd=true,bindVideoAd=true";
        reportDynamicEvent("native_bind_start", description);
        reportPageTime();

        // The video is bound and onRenderFinish fired before bindAd runs.
        renderer.bindVideoAd(videoFrame);
        if (callback != null) callback.onRenderFinish(currentPageId());

        renderer.bindAd();
        bound = true;
    }

    /**
     * Rounds up to whole seconds. For example, 12,300 ms of 30,000 gives (17,700 + 999) / 1000 =
     * 18. A duration of zero or less, or a position at or past the end, gives 0.
     */
    private int remainingSeconds(long currentMs, long durationMs) {
        return durationMs <= 0 || currentMs >= durationMs ? 0 :
                (int) Math.max(0L, (durationMs - currentMs + 999L) / 1000L);
    }

    /**
     * Routes popup visibility: true opens the feedback pause flow and false runs the restore flow.
     */
    @Override
    public void setPopupVisible(boolean visible) {
        if (visible) {
            handleDislikeStart();
        } else {
            handleDislikeResult();
        }
    }

    void onClickCallback(String source) {
        reportPlayEvent("legacy_click_callback", 0, "legacy click callback", source);
    }

    /**
     * currentSecond rounds down, so 12,300 ms is second 12, while the express remaining time
     * rounds up. Playback is paused again if a pause was requested or the dislike popup is showing
     * while the player still runs.
     */
    private void updateProgress(long currentMs, long durationMs) {
        int currentSecond = (int) (currentMs / 1000L);

        if ((pageContext.pauseCalled.get() || pageContext.dislikeShowing.get()) && videoController.isPlaying())
            videoController.pause();

        if (pageContext.isCountdownEnabled && pageContext.videoContainer != null)
            pageContext.videoContainer.updateCountdown(currentSecond);
        if (isExpressAd() && pageContext.expressContainer != null && pageContext.expressContainer.getExpressView() != null) {
            int remaining = remainingSeconds(currentMs, durationMs);
            pageContext.expressContainer.getExpressView().setTime(String.valueOf(remaining), currentSecond, 0, false);
            pageContext.expressContainer.getExpressView().updateProgress(currentMs, durationMs);
        }
    }

    /**
     * Marks the page visible, shows it and resets the layout helper on every load event. While the
     * popup is active it stops there. Express ads then schedule the template render, and native
     * ads resume video unless the ad is playable.
     */
    @Override
    public void onLoadEvent(LoadEvent event) {
        reportDynamicEvent("page_visible",
                "reason=" + event +
                        ",renderPath=" + (isExpressAd() ? "express" : "native"));
        if (pageContext != null) {
            pageContext.pageVisible = true;
        }
        showPage();
        prepareRenderer();
        if (isDislikeActive()) {
            return;
        }
        if (isExpressAd()) {
            scheduleExpressRender();
            return;
        }

        boolean endCardPlayable = pageContext != null && AdUtils.isPlayable(pageContext.adModel);
        if (videoController != null && !endCardPlayable) {
            videoController.resume();
        }
    }

    /**
     * Sends the play state with an unprepared flag of 1 when the controller is not prepared, and 0
     * otherwise.
     */
    private void updateVideoState(int playState) {
        int unprepared = !videoController.isPrepared() ? 1 : 0;
        videoController.reportPlayState(unprepared, playState);
    }

    /**
     * Each dynamic report is tagged with the page id and show order. The show order is -1 when
     * there is no context.
     */
    private void reportDynamicEvent(String name, String detail) {
        String adInfo = "dynamic:pageId=" + currentPageId() + ",adShowOrder="
                + (pageContext == null ? -1 : pageContext.getAdShowOrder());
        RewardReport.report("dynamic", name, adInfo, pageContext == null ? null : pageContext.adModel, pageContext,
                renderer, detail);
    }

    /**
     * Clears the deferred show and hostReady, cancels queued work and hides the page. Playback is
     * not stopped here.
     */
    @Override
    public void onErrorEvent(ErrorEvent error) {
        pendingRenderAfterDialog = false;
        hostReady = false;
        cancelPendingMessages();
        hidePage();
    }

    /**
     * destroyed is set first, so posted runnables bail out. The state listener is detached before
     * queued work is cancelled. The renderer is destroyed when present, otherwise the controller
     * is released. Bumping generation drops any prerender result that arrives later.
     */
    @Override
    public void release() {
        destroyed = true;
        cancelPendingShow();

        if (videoController != null) {
            videoController.setStateListener(null);
        }
        cancelPendingMessages();

        if (renderer != null) {
            renderer.destroy();
        } else if (videoController != null) {
            videoController.release();
        }
        callback = null;
        session = null;
        pageInfo = null;
        waitingForLayout = false;
        ++generation;
        lifecycleVisible = false;
        hostReady = false;
    }

    /**
     * Stops the controller's playback whatever page id is passed.
     */
    public void stopPlayback(String invalidPageId) {
        if (videoController != null) {
            videoController.stopPlayback();
        }
    }

    @Override
    public void setCallback(PopupCallback callback) {
        this.callback = callback;
    }

    /**
     * Only for express ads with a loader. It returns false otherwise, and true once prerender and
     * render scheduling have started.
     */
    public boolean prerenderTarget(final PlayableControl.PrerenderCallback callback) {
        if (isExpressAd() && pageContext != null && pageContext.expressLoader != null) {
            // The local generation shadows the field. The callback compares it with
            // AdView.this.generation, so any later bump discards the result.
            final int generation = ++this.generation;
            final long startedAt = SystemClock.elapsedRealtime();
            final String active = getActiveTarget();
            AdLog.logStart("ad page", "active=" + active + ", target=" + currentPageId() +
                    ", mode=prerender, generation=" + generation);
            pageContext.expressLoader.prerender(currentPageId(), new ExpressLoader.Callback() {
                @Override
                public void onResult(boolean success, int code, String message) {
                    if (generation != AdView.this.generation) {
                        return;
                    }

                    String logMsg = "active=" + active +
                            ", target=" + currentPageId() +
                            ", mode=prerender" +
                            ", generation=" + generation +
                            ", cost=" + Math.max(SystemClock.elapsedRealtime() - startedAt, 0L) + "ms";
                    if (success) {
                        AdLog.logSuccess("ad page", logMsg);
                    } else {
                        AdLog.logFailure("ad page", logMsg + ", code=" + code + ", message=" + message);
                    }

                    if (callback != null) {
                        callback.onResult(success, code, message);
                    }
                }
            });

            scheduleExpressRender();
            return true;
        }
        return false;
    }

    /**
     * Refreshes the sound helper, stores the mute state on the context and applies it with the
     * source "dynamic_topbar".
     */
    @Override
    public void onFocusChanged(boolean mute) {
        if (pageContext == null) {
            return;
        }
        if (pageContext.soundHelper != null) {
            pageContext.soundHelper.refresh();
        }
        pageContext.isMuted = mute;
        applyMuteSettings(mute, "dynamic_topbar");
    }

    /**
     * Applies mute to the controller, sound helper and express view. It raises the system volume
     * when unmuting at volume 0. A VAST ad without a visible end card updates only the tracker;
     * otherwise the end card and progress bar handlers are also set before the tracker.
     */
    private void applyMuteSettings(boolean mute, String sound) {

        if (videoController != null) videoController.setMute(mute, sound);
        if (pageContext.soundHelper != null) pageContext.soundHelper.setMute(mute);
        if (pageContext.expressContainer != null && pageContext.expressContainer.getExpressView() != null)
            pageContext.expressContainer.getExpressView().setSoundMute(mute);
        // 取消静音时若系统音量为 0，则调高音量
        if (!mute && DeviceUtils.getCurrentVolume() == 0 && pageContext.soundHelper != null) {
            pageContext.soundHelper.updateVolume(false, true);
        }
        if (AdUtils.isVastAd(pageContext.adModel) && !pageContext.endCardShowing.get()) {
            updateMuteState(mute);
        } else {
            EndCardHandler endCardHandler = pageContext.endCardHandler;
            if (endCardHandler != null) {
                endCardHandler.setMute(mute);
            }

            if (pageContext.barHandler != null) {
                pageContext.barHandler.setMute(mute);
            }

            updateMuteState(mute);
        }
    }

    /**
     * Every call is logged, but only three methods are acted on, and only when a callback exists.
     * A render failure without data reports code -1 and an empty message.
     */
    void onTemplateCallback(String method, JSONObject data) {
        reportDynamicEvent("template_callback_routed", "method=" + method + ",params=" + data);
        if (callback == null || method == null) {
            return;
        }
        if ("dynamic_render_success".equals(method)) {
            notifyExpressShow("dynamic_render_success");
            callback.onRenderFinish(currentPageId());
            return;
        }
        if ("dynamic_render_fail".equals(method)) {
            int code = data == null ? -1 : data.optInt("code", -1);
            String message = data == null ? "" : data.optString("message", "");
            callback.onRenderError(currentPageId(), code, message);
            return;
        }
        if ("skipToNextAd".equals(method)) {
            reportPlayEvent("skip_next_ad", 0, method, "express_jsb");
        }
    }

    /**
     * Ignored once playback has ended or the session is not current. A state 1 after completion is
     * never forwarded. When hostReady is set, the first such state consumes it and restores the
     * controller state.
     */
    private void onPlayerStateChanged(int playerState) {
        if (callback == null || playEnded.get() || !isCurrentSession()) {
            return;
        }
        if (playerState == 1 && hostReady) {
            hostReady = false;
            if (videoController.isCompleted()) {
                videoController.restoreState();
                return;
            }
        }
        if (playerState == 1 && videoController.isCompleted()) {
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("state", playerState);
        callback.onEvent(currentPageId(), "player_state_changed", params);
    }

    /**
     * Goes through onPlayError with position 0, percent 0 and source "video_start", so it also
     * ends playback for the session.
     */
    void onVideoStart(int code, String message) {
        onPlayError(0L, 0, code, message, "video_start");
    }

    /**
     * Builds a code, message and source map and sends it for the current page. It does nothing
     * without a callback.
     */
    private void reportPlayEvent(String event, int code, String message, String source) {
        if (callback == null) {
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("code", code);
        params.put("message", message);
        params.put("source", source);
        callback.onEvent(currentPageId(), event, params);
    }

    /**
     * Produces the simple class name and identity hash in hex, such as FrameLayout@1b2c3d, or
     * "null".
     */
    private String describeObject(Object value) {
        return value == null ? "null" : value.getClass().getSimpleName() + '@' +
                Integer.toHexString(System.identityHashCode(value));
    }

    /**
     * The order of checks matters. A page not marked visible also pauses the player, and an
     * express ad that is not playing also cancels the timeout. Only when every check passes is
     * progress pushed to the controller.
     */
    private boolean canReportProgress(long currentMs, long durationMs) {
        if (pageContext == null || videoController == null || playEnded.get() || !isCurrentSession()) {
            return false;
        }
        if (!pageContext.pageVisible) {
            if (videoController.isPlaying()) {
                videoController.pause();
            }
            return false;
        }

        if (!lifecycleVisible) {
            return false;
        }

        if (pageContext.endCardShowing.get()) {
            return false;
        }
        if (isExpressAd() && !videoController.isPlaying()) {
            videoController.cancelTimeout();
            return false;
        }
        videoController.updateProgress(currentMs, durationMs);
        return true;
    }

    // 播放器报错但仍在播放时，延迟 2 秒再确认上报错误
    private void scheduleDelayedError(final long totalPlayTime, final int percent) {
        // A new error replaces any pending one. onProgress cancels it, so progress arriving within
        // the delay means no error is reported. Without a handler the error is reported at once.
        cancelPendingError();
        pendingErrorTask = new Runnable() {
            @Override
            public void run() {
                pendingErrorTask = null;
                onPlayError(totalPlayTime, percent, 0, "video player error", "video_controller");
            }
        };
        if (pageContext.handler != null) {
            pageContext.handler.postDelayed(pendingErrorTask, 2000L);
            return;
        }
        onPlayError(totalPlayTime, percent, 0, "video player error", "video_controller");
    }

    /**
     * Claims playEnded, cancels queued work, shows the express error view, reports play state 2,
     * stops playback and sends the dynamic report and a play_error event.
     */
    private void onPlayError(long totalPlayTime, int percent, int code, String message, String source) {
        if (!isCurrentSession() || !playEnded.compareAndSet(false, true)) {
            return;
        }
        cancelPendingMessages();

        if (isExpressAd() && pageContext.expressContainer != null) {
            pageContext.expressContainer.setEndCardVisible(false);
            pageContext.expressContainer.setErrorVisible(true);
        }
        updateVideoState(2);
        videoController.stopPlayback();
        reportDynamicEvent("media_error", "totalPlayTime=" + totalPlayTime + ",percent=" + percent + ",source=" + source);
        reportPlayEvent("play_error", code, message, source);
    }

    /**
     * Shared by play and start timeouts. Both claim playEnded, stop the countdown and playback,
     * show the express error view and send the event. Only start_timeout also sends the timeout
     * report and the linear ad error.
     */
    private void onTimeout(String event, String source) {
        if (!isCurrentSession() || !playEnded.compareAndSet(false, true)) {
            return;
        }
        cancelPendingMessages();
        stopCountdown();

        if (isExpressAd() && pageContext.expressContainer != null) {
            pageContext.expressContainer.setEndCardVisible(false);
            pageContext.expressContainer.setErrorVisible(true);
        }
        // Passes 1 when unprepared and 0 otherwise, so updateVideoState reports (1, 1) or (0, 0).
        updateVideoState(!videoController.isPrepared() ? 1 : 0);
        if ("start_timeout".equals(event)) {
            TimeoutReport.report(pageContext.adModel, "play_video_time_out", pageContext.adType, null);
            reportLinearAdError();
        }
        videoController.stopPlayback();
        reportPlayEvent(event, 0, "video timeout", source);
    }

    /**
     * Player events for this page. Each checks isCurrentSession and playEnded before acting, so
     * stale or post-end events are dropped.
     */
    private final class PlayerCallback implements VideoPlayerCallback {

        /**
         * The first rendered frame cancels the start timeout and marks render start.
         */
        @Override
        public void onRenderStart() {
            if (!isCurrentSession() || playEnded.get()) {
                return;
            }
            videoController.cancelTimeout();
            reportDynamicEvent("media_render_start", "playerCallback=true");
            reportPageTime();
        }

        /**
         * Progress first cancels a pending error confirmation, which is what makes the delayed
         * error in scheduleDelayedError drop itself while the video keeps running.
         */
        @Override
        public void onProgress(long currentMs, long durationMs) {
            if (!canReportProgress(currentMs, durationMs)) {
                return;
            }
            cancelPendingError();
            updateProgress(currentMs, durationMs);
            int percent = percentOf(currentMs, durationMs);
            trackProgressFlags(currentMs, durationMs, percent);
            if (callback != null) {
                callback.onEvent(currentPageId(), "video_progress", buildProgressParams(currentMs, durationMs, percent));
            }
        }

        @Override
        public void onTimeout() {
            AdView.this.onTimeout("play_timeout", "video_controller");
        }

        /**
         * Pushes total/total into the controller so it ends at 100%. Express ads switch to the end
         * card, while native ads set the shared videoCompleted flag instead.
         */
        @Override
        public void onComplete(long totalPlayTime, int percent) {
            if (!isCurrentSession() || !playEnded.compareAndSet(false, true)) {
                return;
            }
            cancelPendingMessages();
            videoController.updateProgress(totalPlayTime, totalPlayTime);
            if (isExpressAd() && pageContext.expressContainer != null) {
                pageContext.expressContainer.setErrorVisible(false);
                pageContext.expressContainer.setEndCardVisible(true);
            } else {
                pageContext.videoCompleted.set(true);
            }
            checkEndCardStatus();
            reportDynamicEvent("media_complete", "totalPlayTime=" + totalPlayTime + ",percent=" + percent);
            if (callback != null) callback.onEvent(currentPageId(), "play_complete", null);

        }

        /**
         * Only reads playEnded, leaving the claim to onPlayError. If the player still reports
         * playing, the error is confirmed after a delay rather than ending playback now.
         */
        @Override
        public void onError(long totalPlayTime, int percent) {
            if (!isCurrentSession() || playEnded.get()) {
                return;
            }
            videoController.cancelTimeout();
            stopCountdown();
            if (videoController.isPlaying()) {
                scheduleDelayedError(totalPlayTime, percent);
                return;
            }
            onPlayError(totalPlayTime, percent, 0, "video player error", "video_controller");
        }

        private Map<String, Object> buildProgressParams(long currentMs, long durationMs, int percent) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("currentMs", currentMs);
            params.put("durationMs", durationMs);
            params.put("percent", percent);
            params.put("progressPermille", permille(currentMs, durationMs, percent));
            params.put("source", "video_controller");
            return params;
        }

        /**
         * Example: 12,300 of 30,000 ms gives 410. With no duration it falls back to percent × 10,
         * clamped to 0–1000.
         */
        private int permille(long currentMs, long durationMs, int percent) {
            return durationMs <= 0 ? Math.max(0, Math.min(1000, percent * 10)) :
                    (int) Math.max(0L, Math.min(1000L, currentMs * 1000L / durationMs));
        }

        /**
         * Example: 12,300 of 30,000 ms gives 41, clamped to 0–100, and 0 when the duration is zero
         * or less.
         */
        private int percentOf(long currentMs, long durationMs) {
            return durationMs <= 0 ? 0 : (int) Math.max(0L, Math.min(100L, currentMs * 100L / durationMs));
        }

        /**
         * Each marker is set once per play: started on the first forwarded progress, and nearly
         * complete at 99% or more. resetPlayState clears both.
         */
        private void trackProgressFlags(long currentMs, long durationMs, int percent) {
            if (!hasStarted) {
                hasStarted = true;
            }
            if (!nearlyComplete && percent >= 99) {
                nearlyComplete = true;
            }
        }
    }
}
