/*
 * Runs the per-second countdowns of an ad playback flow on the Android main thread. These are a
 * global flow countdown, a one-shot local timer per page, an end-card close delay, a playable-ad
 * countdown (a legacy wait-tips/auto-next branch or a popup next-ad-tips branch) and a
 * landing-page countdown that requests marketing popups and next-ad tips. bindSpecPage sets up the
 * per-page state and flow seconds, and the public event methods change the playable or landing
 * state and call startTickIfNeeded. Ticks come from one Runnable posted 1000 ms apart on a
 * main-looper Handler, which runTick reposts while canTick holds; three consecutive tick
 * exceptions disable ticking until the page changes or destroy runs. State changes go out as
 * CountdownState snapshots, discrete outcomes go to the EventSink, and
 * saveSnapshot/restoreSnapshot copy the whole state for the same bound page.
 */
package com.bytedance.sdk.openadsdk.abx.link;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 播放态门控，统一承接：
 * 主倒计时与补充流程门控，全局流程时间统一以秒为单位，tick 间隔为 1 秒
 *
 * 执行约定：
 * 1. tick 运行在主线程
 * 2. 状态变化统一通过 snapshotListener / eventListener 对外发出
 * 3. tick 自身异常达到阈值后会自行停表，切换页面时 bindSpecPage 会重置该状态
 */
public final class CountdownTickGate {

    /**
     * 运行时快照。
     * <p>
     * 所有单位均为秒，整个计时相关由此门控统一维护。
     */
    public interface SnapshotListener {

        /**
         * Receives a newly built CountdownState each time notifyStateChanged runs, synchronously
         * inside the call that changed the state; during a tick any exception thrown here counts
         * toward runTick's failure limit.
         */
        void onSnapshotChanged(CountdownState state);
    }

    /**
     * 事件分发。
     */
    public interface EventSink {

        /**
         * Receives discrete events such as show_wait_tips, request_auto_next, show_next_ad_tips,
         * request_skip_next, dialog_show and drop_late_event; payload is a new HashMap built for
         * each event.
         */
        void onEvent(String pageId, String eventName, Map<String, Object> payload);
    }

    /**
     * 本地倒计时到期回调。
     */
    public interface TimerExpiredListener {

        /**
         * Called once, at the end of the tick in which the page's local timer reaches zero, after
         * that tick's snapshot has already been published.
         */
        void onTimerExpired(@NonNull String pageId);
    }

    /**
     * Supplies the active page id; isActivePage compares against it, so state bound to one page
     * stops advancing and rejects events once another page is active.
     */
    private final PlaybackState pageSource;

    /**
     * When null, canTickGlobal is false and the snapshot reports popup, next-ad and end-card as
     * unavailable unless the gate is in the finishing state.
     */
    @Nullable
    private SpecPageInfo specPage;
    /**
     * When null, notifyStateChanged skips building a snapshot at all.
     */
    @Nullable
    private SnapshotListener snapshotListener;
    /**
     * When null, an expiring local timer is still consumed and cleared, but nobody is told.
     */
    @Nullable
    private TimerExpiredListener routeListener;
    /**
     * When null, every event, including drop_late_event reports, is discarded.
     */
    @Nullable
    private EventSink eventListener;

    /** 对外暴露的总秒数 */
    private int totalSeconds;
    /** 当前剩余的流程秒数 */
    private int remainSeconds;
    /** 当前标准流程实际总时长，-1 表示尚未注入 */
    private int flowTotalSeconds = -1;
    /** 流程是否已开始，开始后剩余秒数只减不增 */
    private boolean flowStarted;
    /** 超出当前页倒计时的流程秒数，页面结束后剩余秒数以此为上限 */
    private int extraSeconds;
    /** 调度中的暂停原因 */
    private final Set<String> pauseReasons = new HashSet<>();

    /** 单页本地定时器 */
    @Nullable
    private String localTimerPageId;
    /**
     * Only one local timer exists at a time; starting another replaces both the page and the
     * count.
     */
    private int localTimerSeconds;

    /** 结束卡关闭延迟 */
    @Nullable
    private String endcardCloseDelayPageId;
    /**
     * Whole-second length the end-card delay started with, reported in the snapshot next to the
     * remaining count.
     */
    private int endcardCloseDelayTotalSeconds;
    /**
     * Counts down on every tick while active, even when pause reasons are set, because canTick
     * lets an active end-card delay override pauses.
     */
    private int endcardCloseDelaySeconds;
    /**
     * Set when the delay was zero or has counted down; buildSnapshot reports it as done only while
     * its page is still active.
     */
    private boolean endcardCloseDelayDone;

    /** 可玩广告普通/弹窗业务的本地计时状态 */
    @Nullable
    private PlayableCountdown playableCountdown;

    /** 落地页自有倒计时 */
    @Nullable
    private LandingCountdown landingCountdown;

    /** 主线程 Handler */
    @Nullable
    private Handler mainHandler;
    /** tick 任务，每次 tick 结束后按需续排 */
    @Nullable
    private Runnable tickRunnable;
    /** 标记 tick 是否已排队，避免重复调度 */
    private boolean tickScheduled;
    /** tick 异常计数，达到阈值后自行停止 */
    private int exceptionCount;
    /** tick 是否已因异常计数达到阈值自行停止 */
    private boolean tickDisabled;

    /**
     * Only stores the page source; the Handler and the tick Runnable are created lazily the first
     * time a tick is scheduled.
     */
    public CountdownTickGate(@NonNull PlaybackState pageSource) {
        this.pageSource = pageSource;
    }

    /** 绑定最新落地页配置，进入新页面时初始化整段兜底倒计时 */
    public void bindSpecPage(@Nullable SpecPageInfo nextSpecPage, int nextFlowTotalSeconds) {
        // The previous page id is captured before specPage is overwritten, so a page change can be
        // detected; rebinding the same id keeps the failure counter, local timer and end-card
        // delay.
        String previousPageId = specPage == null ? null : specPage.getPageId();
        specPage = nextSpecPage;
        // On a page change the tick-disabled flag and exception counter are reset so the new page
        // can tick again, and the timers tied to the old page are dropped.
        if (!equalsNullable(previousPageId, nextSpecPage != null ? nextSpecPage.getPageId() : null)) {
            resetTickState();
            clearLocalTimer();
            clearEndcardCloseDelay();
        }
        // Playable and landing states are rebuilt on every bind, including a rebind of the same
        // page id, so their elapsed counters start again from zero.
        rebuildPlayableState(nextSpecPage);
        rebuildLandingState(nextSpecPage);
        // The page's own countdown, which is zero when the page is absent or its countdown is
        // disabled; negative configured values clamp to zero.
        int mainTotalSeconds = nextSpecPage == null || !nextSpecPage.isCountdownEnabled()
                ? 0
                : Math.max(nextSpecPage.getSpecMaxSeconds(), 0);
        // Example: nextFlowTotalSeconds 30 and a page countdown of 15 give 30 flow seconds for
        // this bind.
        int nextSeconds = Math.max(nextFlowTotalSeconds, mainTotalSeconds);
        // An injected flow total caps both values; continuing the example with flowTotalSeconds
        // 20, nextSeconds becomes 20 and mainTotalSeconds stays 15.
        if (this.flowTotalSeconds >= 0) {
            nextSeconds = Math.min(nextSeconds, this.flowTotalSeconds);
            mainTotalSeconds = Math.min(mainTotalSeconds, this.flowTotalSeconds);
        }
        // With a flow total injected, the exposed total is that flow total even when nextSeconds
        // is smaller, so progress can start above zero.
        if (this.flowTotalSeconds < 0) {
            totalSeconds = nextSeconds;
        } else {
            totalSeconds = this.flowTotalSeconds;
        }
        // Seconds the flow lasts beyond this page's countdown, 20 - 15 = 5 in the example;
        // onPageFinished caps the remaining time to it.
        extraSeconds = Math.max(nextSeconds - mainTotalSeconds, 0);
        // The first bind starts the flow with the full nextSeconds; later binds can only lower the
        // remaining time, e.g. 12 left and a new page's 20 keeps 12.
        if (!flowStarted) {
            remainSeconds = nextSeconds;
            flowStarted = true;
        } else {
            remainSeconds = Math.min(remainSeconds, nextSeconds);
        }

        // Publishes before scheduling so the listener sees the new totals even when no tick ends
        // up scheduled.
        notifyStateChanged();
        startTickIfNeeded();
    }

    /**
     * Neither notifies nor cancels the tick; the next canTick evaluation simply no longer sees a
     * local timer.
     */
    public void clearLocalTimer() {
        localTimerPageId = null;
        localTimerSeconds = 0;
    }

    /**
     * A null page id cancels any running delay; a non-positive delay completes at once without
     * ticking.
     */
    public void startEndcardCloseDelay(@Nullable String pageId, int endcardCloseDelayMs) {
        if (pageId == null) {
            clearEndcardCloseDelay();
            return;
        }
        endcardCloseDelayPageId = pageId;
        // Zero delay still records the page, so the snapshot reports it as done while that page is
        // active.
        if (endcardCloseDelayMs <= 0) {
            endcardCloseDelayTotalSeconds = 0;
            endcardCloseDelaySeconds = 0;
            endcardCloseDelayDone = true;
            notifyStateChanged();
            return;
        }
        // Milliseconds round down to whole seconds with a floor of one, e.g. 2500 ms gives 2 s and
        // 300 ms gives 1 s.
        int endcardCloseDelaySecond = Math.max(endcardCloseDelayMs / 1000, 1);
        endcardCloseDelayTotalSeconds = endcardCloseDelaySecond;
        endcardCloseDelaySeconds = endcardCloseDelaySecond;
        endcardCloseDelayDone = false;
        notifyStateChanged();
        // An active delay keeps ticks running even under pause reasons, because canTick checks it
        // before the pause set.
        startTickIfNeeded();
    }

    /**
     * Snapshots the previous values so the listener is notified only when something was actually
     * cleared, keeping repeated clears silent.
     */
    public void clearEndcardCloseDelay() {
        int previousTotal = endcardCloseDelayTotalSeconds;
        int previousRemain = endcardCloseDelaySeconds;
        boolean previousDone = endcardCloseDelayDone;
        String previousPageId = endcardCloseDelayPageId;
        endcardCloseDelayPageId = null;
        endcardCloseDelayTotalSeconds = 0;
        endcardCloseDelaySeconds = 0;
        endcardCloseDelayDone = false;
        if (previousTotal != 0 || previousRemain != 0 || previousDone || previousPageId != null) {
            notifyStateChanged();
        }
    }

    /**
     * Reasons are kept as a set of strings, so adding the same reason twice needs only one
     * removal; null is ignored, and the snapshot is sent even when the set did not change.
     */
    public void setPauseReason(@Nullable String reason, boolean paused) {
        if (reason == null) {
            return;
        }
        if (paused) {
            pauseReasons.add(reason);
        } else {
            pauseReasons.remove(reason);
        }
        notifyStateChanged();
        // While any reason is set, scheduleTick finds canTick false and cancels the pending post,
        // unless an end-card delay is active; removing the last reason lets ticks resume.
        startTickIfNeeded();
    }

    /** 移除弹窗、页面暂停与播放器相关的暂停原因，有变化时重新发出状态并尝试恢复 tick */
    public void clearInteractionPauseReasons(@Nullable String source) {
        // The non-short-circuit | makes every listed reason get removed in one pass; with ||
        // removal would stop at the first one present. Other reasons stay in the set, and nothing
        // is emitted if none of these was present.
        if (pauseReasons.remove("dialog")
                | pauseReasons.remove("playable_popup")
                | pauseReasons.remove("playable_popup_request")
                | pauseReasons.remove("landingpage_popup")
                | pauseReasons.remove("page_pause_on_enter")
                | pauseReasons.remove("video_player")) {
            notifyStateChanged();
            startTickIfNeeded();
        }
    }

    /**
     * Clamped to zero; before the flow starts it also becomes the exposed total, afterwards it
     * only caps later bindSpecPage calls. It neither touches remainSeconds nor notifies.
     */
    public void setTotalSeconds(int totalSeconds) {
        flowTotalSeconds = Math.max(totalSeconds, 0);
        if (!flowStarted) {
            this.totalSeconds = flowTotalSeconds;
        }
    }

    /**
     * Replacing the listener does not emit a snapshot; the new listener hears of the next change
     * only.
     */
    public void setSnapshotListener(@Nullable SnapshotListener listener) {
        snapshotListener = listener;
    }

    public void setTimerExpiredListener(@Nullable TimerExpiredListener listener) {
        routeListener = listener;
    }

    public void setEventSink(@Nullable EventSink sink) {
        eventListener = sink;
    }

    /**
     * A null page or non-positive count clears any existing timer instead of being ignored. The
     * timer advances only on ticks with no pause reason and its page active, and its expiry is
     * reported through the timer-expired listener once.
     */
    public void startLocalTimer(@Nullable String pageId, int timerSeconds) {
        if (pageId == null || timerSeconds <= 0) {
            clearLocalTimer();
            return;
        }
        localTimerPageId = pageId;
        localTimerSeconds = timerSeconds;
        startTickIfNeeded();
    }

    /** 页面结束时，剩余秒数收敛到额外流程秒数 */
    public void onPageFinished(@Nullable String pageId) {
        if (!isActivePage(pageId)) {
            return;
        }
        remainSeconds = Math.min(remainSeconds, extraSeconds);
        if (remainSeconds <= 0) {
            // Cancels the pending post; any later call that schedules re-evaluates canTick and may
            // start ticking again for other countdowns.
            stopTick("page_finished");
        }
        notifyStateChanged();
    }

    /**
     * Starts the landing countdown only on the first loading-hidden event for the bound page;
     * repeats return early. Events for other or inactive pages are reported as dropped by
     * findLandingCountdown.
     */
    public void onLoadingHidden(@Nullable String pageId, @Nullable Map<String, Object> payload) {
        LandingCountdown state = findLandingCountdown(pageId, "loading_hidden");
        if (state == null || state.loadingHidden) {
            return;
        }
        state.loadingHidden = true;
        state.countdownRunning = true;
        state.status = "countdown_running";
        startTickIfNeeded();
    }

    /**
     * A visible dialog blocks landing ticks through popupVisible. On dismissal the pending-request
     * flag clears, the inactivity count restarts, next-ad tips may show, and the countdown either
     * finishes or resumes.
     */
    public void onDialogVisibilityChanged(@Nullable String pageId, boolean visible, @Nullable Map<String, Object> payload) {
        LandingCountdown state = findLandingCountdown(pageId, visible ? "dialog_show" : "dialog_dismiss");
        if (state == null) {
            return;
        }
        state.popupVisible = visible;
        if (!visible) {
            state.popupShowing = false;
            // Restarting the inactivity count means the next popup request needs another
            // waitSeconds of landing ticks.
            state.lastInteractionTime = 0L;
        }
        state.status = visible ? "popup_visible" : "popup_hidden";
        // On dismissal, tips are shown at once when eligible and no skip was requested; this path
        // does not require interaction or the tips delay.
        if (!visible && !state.skipNextRequested && isNextAdTipsEligible(state)) {
            state.nextAdTipsVisible = true;
            state.status = "next_ad_tips_visible";
            notifyLandingEvent(state, "show_next_ad_tips", buildLandingPayload(state, "dialog_dismiss", payload));
        }
        if (!visible) {
            // Finishing returns early so no tick is scheduled for a landing state with nothing
            // left to do.
            if (tryFinishLandingWork(state, "no_pending_landing_work_after_popup_dismiss")) {
                return;
            }
            startTickIfNeeded();
        }
    }

    // ----------------------------------
    // 可玩广告普通+弹窗入口
    // ----------------------------------

    public void onPlayableLoadingComplete(@Nullable String pageId, @Nullable Map<String, Object> payload) {
        // Only records completion; the playable countdown starts on loading hidden, not here.
        PlayableCountdown state = findPlayableCountdown(pageId, "playable_loading_complete");
        if (state == null) {
            return;
        }
        state.loadingComplete = true;
    }

    /**
     * Starts the branch-specific countdown once the loading view is hidden.
     */
    public void onPlayableLoadingHidden(@Nullable String pageId, @Nullable Map<String, Object> payload) {
        PlayableCountdown state = findPlayableCountdown(pageId, "playable_loading_hidden");
        if (state == null) {
            return;
        }
        state.loadingHidden = true;
        startPlayableCountdown(state);
        // A popup-branch user who interacted before loading hid gets an immediate tips attempt,
        // which succeeds only if the wait is already reached, e.g. popupUserWaitSeconds 0 at
        // elapsed 0.
        if (state.popupBranch && !state.legacyEnabled && state.interacted) {
            emitPopupNextAdTips(state, "loading_hidden");
        }
    }

    /** loading 隐藏后按分支启动可玩广告倒计时 */
    private void startPlayableCountdown(@Nullable PlayableCountdown state) {
        if (state == null || state.countdownRunning) {
            startTickIfNeeded();
            return;
        }
        if (!state.legacyEnabled) {
            if (state.popupBranch) {
                if (!state.nextAdEnabled) {
                    state.status = "popup_next_ad_disabled";
                    return;
                }
                state.countdownRunning = true;
                state.status = "popup_countdown_running";
                startTickIfNeeded();
                return;
            }
            state.status = "legacy_countdown_disabled";
            return;
        }

        state.countdownRunning = true;
        state.status = state.interacted ? "interacted_max_show_running" : "countdown_running";
        startTickIfNeeded();
    }

    /**
     * Uses the forced popup_show_fail source, so tips are shown even before the wait elapses,
     * still subject to the branch, next-ad, stay and skip guards.
     */
    public void onPlayablePopupShowFailed(@Nullable String pageId, @Nullable Map<String, Object> payload) {
        PlayableCountdown state = findPlayableCountdown(pageId, "playable_popup_show_fail");
        if (state == null) {
            return;
        }
        emitPopupNextAdTips(state, "popup_show_fail");
    }

    /**
     * Pausing here stops playable ticks through popupPaused without adding a pause reason, so the
     * global and landing countdowns continue. Un-pausing a popup branch forces tips with the
     * dialog_hide source.
     */
    public void onPlayablePopupPausedChanged(@Nullable String pageId, boolean paused, @Nullable Map<String, Object> payload) {
        PlayableCountdown state = findPlayableCountdown(pageId, paused ? "dialog_show" : "dialog_dismiss");
        if (state == null) {
            return;
        }
        state.popupPaused = paused;
        if (paused) {
            state.status = "popup_paused";
        } else if (state.countdownRunning && state.interacted) {
            state.status = "interacted_max_show_running";
        } else if (state.countdownRunning) {
            state.status = "countdown_running";
        }
        if (!paused && state.popupBranch) {
            emitPopupNextAdTips(state, "dialog_hide");
        }
        startTickIfNeeded();
    }

    /**
     * With legacy off, an interaction marks the state and, once loading is hidden, starts the
     * popup countdown and tries tips; before that it only re-checks scheduling.
     */
    public void onPlayableInteraction(@Nullable String pageId, @Nullable Map<String, Object> payload) {
        PlayableCountdown state = findPlayableCountdown(pageId, "playable_interaction");
        if (state == null) {
            return;
        }
        if (!state.legacyEnabled) {
            state.interacted = true;
            state.status = state.popupBranch ? "popup_interacted" : "legacy_countdown_disabled";
            if (state.loadingHidden) {
                startPlayableCountdown(state);
                emitPopupNextAdTips(state, "interaction");
                return;
            }
            startTickIfNeeded();
            return;
        }
        // The first interaction sets the wait before tips, e.g. maxShowSeconds 15 and
        // autoToNextSeconds 5 give 10 seconds.
        if (!state.interacted) {
            state.effectiveWaitSeconds = Math.max(state.maxShowSeconds - state.autoToNextSeconds, 0);
        }
        state.interacted = true;
        // Interaction switches the auto-next threshold to maxShowSeconds, so a running countdown
        // that is already past it requests auto-next at once, e.g. elapsed 16 with maxShow 15.
        if (state.countdownRunning && !state.autoNextRequested && !state.stayCurrent) {
            state.status = "interacted_max_show_running";
            emitWaitTips(state);
            requestAutoNext(state, "playable_interaction", payload);
        }
        startTickIfNeeded();
    }

    // ----------------------------------
    // 可玩广告跳过入口
    // ----------------------------------

    public void onSkipNextFinished(@Nullable String pageId, @Nullable Map<String, Object> payload) {
        // A skip stops playable ticking through canTickPlayableCountdown and blocks later tips and
        // auto-next; the request is forwarded with the current timing payload.
        PlayableCountdown state = findPlayableCountdown(pageId, "request_skip_next");
        if (state == null) {
            return;
        }
        state.skipNextRequested = true;
        state.status = "finished";
        notifyPlayableEvent(state, "request_skip_next", buildPlayablePayload(state, "request_skip_next", payload));
    }

    // ----------------------------------
    // 可玩广告留在当前页入口
    // ----------------------------------

    public void onStayCurrent(@Nullable String pageId, @Nullable Map<String, Object> payload) {
        // Staying stops playable ticking and blocks tips and auto-next; no snapshot or event is
        // emitted.
        PlayableCountdown state = findPlayableCountdown(pageId, "stay_current");
        if (state == null) {
            return;
        }
        state.stayCurrent = true;
        state.status = "stay_current";
    }

    // ----------------------------------
    // 落地页入口
    // ----------------------------------

    public void onLandingPageInteraction(@Nullable String pageId, @Nullable Map<String, Object> payload) {
        // Interaction restarts the inactivity count. With a tips delay of zero or less, tips show
        // right away; otherwise the tick shows them once countDown reaches the delay.
        LandingCountdown state = findLandingCountdown(pageId, "landingpage_interaction");
        if (state == null) {
            return;
        }
        state.interacted = true;
        state.lastInteractionTime = 0L;
        state.status = "interacted";
        if (state.nextAdTipsSeconds <= 0 && isNextAdTipsEligible(state)) {
            state.nextAdTipsVisible = true;
            state.status = "next_ad_tips_visible";
            notifyLandingEvent(state, "show_next_ad_tips", buildLandingPayload(state, "landingpage_interaction", payload));
        }
        if (tryFinishLandingWork(state, "no_pending_landing_work_after_interaction")) {
            return;
        }
        startTickIfNeeded();
    }

    /**
     * Ignored while the user chose to stay. Since skipNextRequested makes hasPendingLandingWork
     * false, this normally finishes the landing countdown and no tick is scheduled.
     */
    public void onLandingSkipNext(@Nullable String pageId, @Nullable Map<String, Object> payload) {
        LandingCountdown state = findLandingCountdown(pageId, "request_skip_next");
        if (state == null || state.stayCurrent) {
            return;
        }
        state.skipNextRequested = true;
        state.status = "request_skip_next";
        tryFinishLandingWork(state, "no_pending_landing_work_after_skip_next");
    }

    /**
     * Handled like a dismissal: popup flags clear and the inactivity count restarts; the status
     * stays popup_show_fail even when tips are shown.
     */
    public void onLandingPopupShowFailed(@Nullable String pageId, @Nullable Map<String, Object> payload) {
        LandingCountdown state = findLandingCountdown(pageId, "landingpage_popup_show_fail");
        if (state == null) {
            return;
        }
        if (state.stayCurrent) {
            return;
        }
        state.popupVisible = false;
        state.popupShowing = false;
        state.lastInteractionTime = 0L;
        state.status = "popup_show_fail";
        if (isNextAdTipsEligible(state)) {
            state.nextAdTipsVisible = true;
            notifyLandingEvent(state, "show_next_ad_tips", buildLandingPayload(state, "landingpage_popup_show_fail", payload));
        }
        if (tryFinishLandingWork(state, "no_pending_landing_work_after_popup_fail")) {
            return;
        }
        startTickIfNeeded();
    }

    /**
     * Staying makes hasPendingLandingWork false; the next tick that runs for any reason finishes
     * the landing countdown.
     */
    public void onStayCurrentLanding(@Nullable String pageId, @Nullable Map<String, Object> payload) {
        LandingCountdown state = findLandingCountdown(pageId, "stay_current");
        if (state == null) {
            return;
        }
        state.stayCurrent = true;
        state.lastInteractionTime = 0L;
        state.status = "stay_current";
    }

    /**
     * 落地页当前页计时器，每秒执行一次
     * 处理无待办时的收尾、营销弹窗请求以及下一条广告 tips
     */
    private void tickLandingPageCountdown() {
        // Finishing is checked before the can-tick test, so a state with no pending work is closed
        // even while its page is inactive or a popup is up.
        LandingCountdown state = landingCountdown;
        if (state != null && !hasPendingLandingWork(state)) {
            finishLandingCountdown(state, "no_pending_landing_work");
            return;
        }
        if (!canTickLandingPageCountdown()) {
            return;
        }

        // All three counters advance together. countDown is never reset by interaction, so tips
        // timing is measured from when loading hid, while lastInteractionTime restarts on each
        // interaction.
        state.elapsedSeconds++;
        state.countDown++;
        state.lastInteractionTime++;

        emitLandingPopupRequest(state);
        // Example with nextAdTipsSeconds 8: an interaction at countDown 3 shows tips on the tick
        // reaching 8, and an interaction at 10 shows them on the next tick.
        if (state.interacted
                && !state.nextAdTipsVisible
                && state.nextAdTipsSeconds > 0
                && state.countDown >= state.nextAdTipsSeconds) {
            if (isNextAdTipsEligible(state)) {
                state.nextAdTipsVisible = true;
                state.status = "next_ad_tips_visible";
                notifyLandingEvent(state, "show_next_ad_tips", buildLandingPayload(state, "user_wait_time", null));
                return;
            }

            // When tips are not eligible, the flag is still set so hasPendingLandingWork stops
            // counting them as pending and the countdown can finish.
            state.nextAdTipsVisible = true;
            state.status = "next_ad_suppressed_global_finished";
        }
    }

    /** 播放态门控定时 tick 入口，负责更新全局/页面计时、弹窗、落地页流程逻辑。 */
    public void tick() {
        // Nothing happens unless some countdown can advance or an end-card delay is active.
        if (!canTick()) {
            return;
        }

        boolean paused = hasPauseReasons();
        // Order matters: the global seconds drop first (floored at zero), the local timer is
        // consumed only when unpaused, and the end-card delay drops even when paused.
        if (!paused && canTickGlobal()) {
            remainSeconds = Math.max(remainSeconds - 1, 0);
        }
        String expiredLocalTimerPageId = paused ? null : consumeLocalTimer();
        decrementEndcardCloseDelay();
        if (!paused) {
            tickPlayableCountdown();
            tickLandingPageCountdown();
        }
        // If nothing can advance after this tick, the pending post is cancelled; runTick's finally
        // then finds canTick false and does not repost.
        if (!canTick()) {
            stopTick("tick_idle");
        }
        // Listener exceptions raised here or in the expiry callback propagate to runTick and count
        // toward its failure limit.
        notifyStateChanged();
        // The expiry callback runs last, so the listener has already seen a snapshot without the
        // local timer.
        if (expiredLocalTimerPageId != null && routeListener != null) {
            routeListener.onTimerExpired(expiredLocalTimerPageId);
        }
    }

    /**
     * 每秒执行一次，处理可玩广告的普通和弹窗逻辑
     * <p>
     * 普通业务：等待 tips 与自动下一条
     * 弹窗业务：下一条广告 tips
     */
    private void tickPlayableCountdown() {
        // elapsedSeconds rises once per unpaused tick while the playable countdown can advance;
        // the popup branch with legacy off only tries tips, and the legacy path handles wait tips
        // and then auto-next.
        PlayableCountdown state = playableCountdown;
        if (!canTickPlayableCountdown()) {
            return;
        }
        state.elapsedSeconds++;
        if (state.popupBranch && !state.legacyEnabled) {
            emitPopupNextAdTips(state, "popup_tick");
            return;
        }
        // 普通路径：等待 tips + 自动下一条
        emitWaitTips(state);
        requestAutoNext(state, "timeout_tick", null);
    }

    private int remainingNextAdSeconds(@Nullable PlayableCountdown state) {
        // Example: popupUserWaitSeconds 10 at elapsed 4 gives 6; a non-positive wait gives 0.
        if (state == null || state.popupUserWaitSeconds <= 0) {
            return 0;
        }
        return Math.max(state.popupUserWaitSeconds - state.elapsedSeconds, 0);
    }

    private int remainingAutoNextSeconds(@Nullable PlayableCountdown state) {
        // Example without interaction: wait tips 5 plus auto-next 5 gives a threshold of 10, so at
        // elapsed 7 this returns 3.
        int autoNextTime = autoNextThreshold(state);
        if (autoNextTime <= 0 || state == null) {
            return 0;
        }
        return Math.max(autoNextTime - state.elapsedSeconds, 0);
    }

    private int autoNextThreshold(@Nullable PlayableCountdown state) {
        // Without interaction, e.g. 5 + 5 = 10 seconds; after interaction the threshold becomes
        // maxShowSeconds, e.g. 15.
        if (state == null) {
            return 0;
        }
        // 交互态按最大展示时间自动跳下一条，非交互态按等待 tips 时间 + 自动跳下一条时间
        return state.interacted ? state.maxShowSeconds : state.waitTipsSeconds + state.autoToNextSeconds;
    }

    /**
     * Returns the configured wait before interaction and the maxShow-minus-autoNext wait after it.
     */
    private int effectiveWaitTips(@Nullable PlayableCountdown state) {
        if (state == null) {
            return 0;
        }
        // 交互态使用交互后的有效等待时间
        return state.interacted ? state.effectiveWaitSeconds : state.waitTipsSeconds;
    }

    /**
     * Renders the timing fields and the current effective wait as one string; a null state renders
     * as "null".
     */
    private String describePlayableTiming(@Nullable PlayableCountdown state) {
        if (state == null) {
            return "null";
        }
        return "{waitTipsTime=" + state.waitTipsSeconds
                + ", autoToNextTime=" + state.autoToNextSeconds
                + ", nextAdTipsShowTime=" + state.nextAdTipsSeconds
                + ", maxShowTime=" + state.maxShowSeconds
                + ", popupUserWaitTime=" + state.popupUserWaitSeconds
                + ", effectiveWaitTipsTime=" + effectiveWaitTips(state) + "}";
    }

    /** 到达等待时间后发出等待 tips，交互后到达下一条展示时间时发出下一条 tips */
    private void emitWaitTips(@Nullable PlayableCountdown state) {
        // Fires again on every call once its time is reached, with firstShow true only the first
        // time. Example: wait 5 and threshold 10 emit at elapsed 5 through 10, until auto-next
        // stops playable ticks.
        if (state == null) {
            return;
        }
        int effectiveWaitTips = effectiveWaitTips(state);
        if (effectiveWaitTips > 0 && state.elapsedSeconds >= effectiveWaitTips) {
            boolean firstShow = !state.waitTipsShown;
            state.waitTipsShown = true;
            state.status = state.interacted ? "interacted_wait_tips_shown" : "wait_tips_shown";
            notifyPlayableEvent(state, "show_wait_tips",
                    buildPlayablePayload(state, "show_wait_tips", buildFirstShowPayload(firstShow)));
        }
        // After interaction, next-ad tips repeat on each call once elapsed reaches
        // nextAdTipsSeconds; a delay of 0 fires on every call after interaction.
        if (state.interacted && state.elapsedSeconds >= state.nextAdTipsSeconds) {
            boolean firstShow = !state.nextAdTipsShown;
            state.nextAdTipsShown = true;
            state.status = "next_ad_tips_shown";
            notifyPlayableEvent(state, "show_next_ad_tips",
                    buildPlayablePayload(state, "show_next_ad_tips", buildFirstShowPayload(firstShow)));
        }
    }

    /**
     * 发出下一条广告提示
     * 处理营销弹窗广告提示
     */
    private void emitPopupNextAdTips(@Nullable PlayableCountdown state, @Nullable String source) {
        // Shown at most once per state. Example: popupUserWaitSeconds 6 after an interaction at
        // elapsed 2 shows on the tick reaching 6; a negative wait can only be satisfied by the
        // forced dialog_hide or popup_show_fail sources.
        if (state == null
                || !state.popupBranch
                || !state.nextAdEnabled
                || state.stayCurrent
                || state.skipNextRequested) {
            return;
        }
        if (state.popupNextAdTipsShown) {
            return;
        }
        boolean waitReached = state.interacted
                && state.popupUserWaitSeconds >= 0
                && state.elapsedSeconds >= state.popupUserWaitSeconds;
        boolean forced = "dialog_hide".equals(source) || "popup_show_fail".equals(source);
        if (!waitReached && !forced) {
            return;
        }
        state.popupNextAdTipsShown = true;
        state.status = "popup_next_ad_tips_shown";
        notifyPlayableEvent(state, "show_next_ad_tips", buildPlayablePayload(state, source, buildFirstShowPayload(true)));
    }

    private void requestAutoNext(@Nullable PlayableCountdown state, @Nullable String source, @Nullable Map<String, Object> payload) {
        // Only the legacy branch auto-advances, only once, and only for the active page; stay and
        // skip both block it.
        if (state == null
                || !state.legacyEnabled
                || state.stayCurrent
                || state.autoNextRequested
                || state.skipNextRequested
                || !isActivePage(state.pageId)) {
            return;
        }
        int autoNextThreshold = autoNextThreshold(state);
        if (autoNextThreshold > 0 && state.elapsedSeconds >= autoNextThreshold) {
            state.autoNextRequested = true;
            state.status = "auto_next_requested";
            notifyPlayableEvent(state, "request_auto_next",
                    buildPlayablePayload(state, source == null ? "request_auto_next" : source, payload));
        }
    }

    /** 主倒计时是否已经走完 */
    public boolean isSpecCountdownFinished() {
        // Requires a positive total, so a page whose flow has zero seconds never counts as
        // finished; landing next-ad tips are suppressed once this is true.
        return flowStarted
                && specPage != null
                && specPage.isCountdownEnabled()
                && totalSeconds > 0
                && remainSeconds <= 0;
    }

    @NonNull
    public CountdownState buildSnapshot() {
        // Progress in thousandths, e.g. total 20 with 5 left gives 750; a zero total gives 0 and
        // avoids division by zero.
        int progress = totalSeconds <= 0 ? 0 : (totalSeconds - remainSeconds) * 1000 / totalSeconds;
        boolean finishing = isGlobalFinishing();
        boolean popupAvailable = specPage != null && specPage.isPopupAvailable();
        boolean nextAdAvailable = specPage != null && specPage.isNextAdAvailable();
        boolean endcardVisible = specPage != null && specPage.isEndcardVisible();
        // When ticking was disabled by exceptions with time still left, the snapshot forces the
        // finishing UI: no popup, next-ad and end-card shown.
        if (finishing) {
            popupAvailable = false;
            nextAdAvailable = true;
            endcardVisible = true;
        }
        return new CountdownState(
                totalSeconds,
                remainSeconds,
                progress,
                !pauseReasons.isEmpty(),
                popupAvailable,
                nextAdAvailable,
                endcardVisible,
                hasEndcardCloseDelay(),
                endcardCloseDelayDone && isActivePage(endcardCloseDelayPageId),
                endcardCloseDelayTotalSeconds,
                endcardCloseDelaySeconds,
                pageSource == null ? null : pageSource.getActivePageId(),
                specPage == null ? null : specPage.getStatus()
        );
    }

    public int getRemainSeconds() {
        return remainSeconds;
    }

    /**
     * Resets listeners, timers, pauses and per-page state, but keeps totalSeconds, remainSeconds,
     * flowTotalSeconds and the Handler. With flowStarted cleared, the next bind restarts the
     * remaining seconds, still capped by any injected flow total.
     */
    public void destroy() {
        specPage = null;
        clearLocalTimer();
        // Runs while the snapshot listener is still set, so a pending end-card delay produces one
        // last snapshot before listeners are dropped.
        clearEndcardCloseDelay();
        pauseReasons.clear();
        snapshotListener = null;
        routeListener = null;
        eventListener = null;
        flowStarted = false;
        extraSeconds = 0;
        resetTickState();
        playableCountdown = null;
        landingCountdown = null;
        stopTick("destroy");
    }

    /**
     * 检查是否允许推进倒计时
     * <p> 至少有一种业务主体可以推进：全局总倒计时/本地定时器/可玩广告倒计时/落地页倒计时
     */
    private boolean canTick() {
        // 结束卡关闭延迟不受暂停影响
        if (isEndcardCloseDelayActive()) {
            return true;
        }
        // Any pause reason stops the global, local-timer, playable and landing countdowns alike.
        if (hasPauseReasons()) {
            return false;
        }
        return canTickGlobal()
                || hasLocalTimer()
                || canTickPlayableCountdown()
                || canTickLandingPageCountdown();
    }

    /** 可玩广告自有计时能否推进，依赖普通/弹窗分支的子门控 */
    private boolean canTickPlayableCountdown() {
        // With legacy off, only a popup branch with next-ad enabled ticks; a non-popup page with
        // legacy off never ticks.
        PlayableCountdown state = playableCountdown;
        if (state == null
                || !state.countdownRunning
                || !isActivePage(state.pageId)
                || state.popupPaused
                || state.stayCurrent
                || state.autoNextRequested
                || state.skipNextRequested
        ) {
            return false;
        }
        if (state.popupBranch && !state.legacyEnabled) {
            return isPopupBranch(state);
        }
        return state.legacyEnabled;
    }

    /** 落地页自身倒计时的推进条件，必须 loading 隐藏后才可以推进 */
    private boolean canTickLandingPageCountdown() {
        LandingCountdown state = landingCountdown;
        // hasPendingLandingWork is part of the test, so landing ticks stop by themselves once no
        // popup request or tips remain.
        return state != null
                && state.countdownRunning
                && state.loadingHidden
                && !state.stayCurrent
                && !state.popupVisible
                && !state.popupShowing
                && !state.skipNextRequested
                && !state.finished
                && hasPendingLandingWork(state)
                && isActivePage(state.pageId);
    }

    /** 全局计时器允许推进，只表示普通流程秒数还没结束，并不代表落地页一定还没到 0。 */
    private boolean canTickGlobal() {
        return specPage != null && specPage.isCountdownEnabled() && remainSeconds > 0;
    }

    private boolean hasPauseReasons() {
        return !pauseReasons.isEmpty();
    }

    private boolean hasLocalTimer() {
        // Only counts while its page is active; the count is kept, not cleared, while another page
        // is showing.
        return localTimerPageId != null && localTimerSeconds > 0 && isActivePage(localTimerPageId);
    }

    private boolean hasEndcardCloseDelay() {
        return isEndcardCloseDelayActive();
    }

    private boolean isEndcardCloseDelayActive() {
        // Inactive once done or while another page is active; the remaining seconds stay frozen
        // and resume if that page becomes active again.
        return endcardCloseDelayPageId != null
                && endcardCloseDelaySeconds > 0
                && !endcardCloseDelayDone
                && isActivePage(endcardCloseDelayPageId);
    }

    private void decrementEndcardCloseDelay() {
        if (!isEndcardCloseDelayActive()) {
            return;
        }
        // Example: 2 seconds take two ticks, the second one setting done.
        endcardCloseDelaySeconds = Math.max(endcardCloseDelaySeconds - 1, 0);
        if (endcardCloseDelaySeconds <= 0) {
            endcardCloseDelayDone = true;
        }
    }

    private boolean isGlobalFinishing() {
        // Only true after runTick disabled ticking because of repeated exceptions while flow time
        // remains.
        return tickDisabled && remainSeconds > 0;
    }

    @Nullable
    private String consumeLocalTimer() {
        // Example: a 3-second timer returns its page id on the third unpaused tick with its page
        // active and is cleared at that moment.
        if (localTimerPageId == null || localTimerSeconds <= 0 || !isActivePage(localTimerPageId)) {
            return null;
        }
        localTimerSeconds = Math.max(localTimerSeconds - 1, 0);
        if (localTimerSeconds > 0) {
            return null;
        }
        String pageId = localTimerPageId;
        clearLocalTimer();
        return pageId;
    }

    private boolean isActivePage(@Nullable String pageId) {
        // A null page id matches only when the active page id is null too.
        return pageSource != null && equalsNullable(pageId, pageSource.getActivePageId());
    }

    private boolean equalsNullable(@Nullable String first, @Nullable String second) {
        if (first == null) {
            return second == null;
        }
        return first.equals(second);
    }

    private void notifyStateChanged() {
        if (snapshotListener != null) {
            snapshotListener.onSnapshotChanged(buildSnapshot());
        }
    }

    private void notifyPlayableEvent(
            @Nullable PlayableCountdown state,
            @Nullable String eventName,
            @Nullable Map<String, Object> payload
    ) {
        EventSink listener = eventListener;
        if (listener != null && state != null && eventName != null) {
            listener.onEvent(state.pageId, eventName, payload);
        }
    }

    private void notifyLandingEvent(
            @Nullable LandingCountdown state,
            @Nullable String eventName,
            @Nullable Map<String, Object> payload
    ) {
        EventSink listener = eventListener;
        if (listener != null && state != null && eventName != null) {
            listener.onEvent(state.pageId, eventName, payload);
        }
    }

    /**
     * Sent as a drop_late_event with the original event name and the reason, tagged with the page
     * id the caller passed.
     */
    private void reportDroppedEvent(@Nullable String pageId, @Nullable String eventName, @NonNull String reason) {
        if (eventListener == null || eventName == null) {
            return;
        }
        Map<String, Object> payload = new HashMap<>();
        payload.put("name", eventName);
        payload.put("reason", reason);
        eventListener.onEvent(pageId, "drop_late_event", payload);
    }

    @NonNull
    private Map<String, Object> buildFirstShowPayload(boolean firstShow) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("firstShow", firstShow);
        return payload;
    }

    /**
     * Scheduling is idempotent, so event handlers can call this freely without stacking extra
     * posts.
     */
    private void startTickIfNeeded() {
        scheduleTick("start_tick_if_needed");
    }

    /**
     * Used after a landing countdown finishes so the loop stops when no other countdown needs it.
     */
    private void stopTickIfIdle() {
        if (!canTick()) {
            stopTick("stop_tick_if_idle");
        }
    }

    /**
     * 执行一次 tick，由 Runnable 在延迟后触发
     * 异常计数达到阈值后，标记停表并取消循环；
     * 否则在结束后续排下一次 tick
     * */
    private void runTick() {
        boolean shouldReschedule = true;
        // Cleared first so that scheduleTick in the finally block can post the next tick; a stale
        // true would block reposting.
        tickScheduled = false;
        try {
            tick();
            // 成功 tick 后清空异常计数
            exceptionCount = 0;
        } catch (Throwable tickThrowable) {
            ErrorReporter.report(tickThrowable, "",
                    "", "", 758, "");
            // Counts consecutive failures, since any successful tick resets the count to zero.
            exceptionCount = exceptionCount + 1;
            AdLog.log("DynamicLinkRuntime", "[CountdownPath][TickGate] tick exception, exceptionCount=" + exceptionCount
                    + ", maxExceptionCount=3, " + describeState() + ", throwable=", tickThrowable);
            // On the third consecutive failure the loop stops for good until resetTickState runs,
            // and buildSnapshot then reports the finishing state.
            if (exceptionCount >= 3) {
                shouldReschedule = false;
                tickDisabled = true;
                stopTick("tick_exception_threshold");
                // emitState catches listener exceptions, so this final snapshot cannot escape
                // runTick's catch block.
                emitState("tick_exception_threshold");
            }
        } finally {
            // Failures below the threshold still repost, so a single bad tick does not stop the
            // countdown.
            if (shouldReschedule) {
                scheduleTick("tick_finally");
            }
        }
    }

    private void scheduleTick(@NonNull String reason) {
        // When ticking is disabled or nothing can advance, an idle gate with no post pending is
        // left alone, otherwise the pending post is removed.
        if (tickDisabled || !canTick()) {
            if (isIdle()) {
                tickScheduled = false;
                return;
            }
            stopTick("can_tick_false:" + reason);
            return;
        }
        Handler handler = getMainHandler();
        // Without a main-looper Handler no tick is ever posted.
        if (handler == null) {
            tickScheduled = false;
            return;
        }
        if (tickRunnable == null) {
            tickRunnable = new TickRunnable(this);
        }
        // Without this check every event handler would add another 1-second post and the
        // countdowns would run faster than one second per tick.
        if (tickScheduled) {
            return;
        }
        // Handler.postDelayed returns false when the looper is exiting, leaving tickScheduled
        // false.
        tickScheduled = handler.postDelayed(tickRunnable, 1000L);
    }

    /**
     * Removes any pending post and clears the flag; later scheduling starts a fresh 1-second
     * delay.
     */
    private void stopTick(@NonNull String reason) {
        tickScheduled = false;
        Handler handler = mainHandler;
        if (handler != null && tickRunnable != null) {
            handler.removeCallbacks(tickRunnable);
        }
    }

    private boolean isIdle() {
        // Only the pause set, global, local and end-card counters count here; playable and landing
        // state are ignored.
        return !tickScheduled
                && !hasPauseReasons()
                && remainSeconds <= 0
                && localTimerSeconds <= 0
                && endcardCloseDelaySeconds <= 0;
    }

    private void resetTickState() {
        // Runs on page change and in destroy, re-enabling ticks after a failure shutdown.
        exceptionCount = 0;
        tickDisabled = false;
    }

    /**
     * 独立 Runnable，延迟触发一次 tick
     */
    private static final class TickRunnable implements Runnable {

        /**
         * The gate whose runTick this Runnable drives; one instance is created lazily and reused
         * for every post.
         */
        @Nullable
        private final CountdownTickGate controller;

        private TickRunnable(@Nullable CountdownTickGate controller) {
            this.controller = controller;
        }

        /**
         * Runs on the main looper one second after posting; delegating to runTick keeps the flag
         * handling and rescheduling in one place.
         */
        @Override
        public void run() {
            if (controller == null) {
                return;
            }
            controller.runTick();
        }
    }

    @Nullable
    private Handler getMainHandler() {
        if (mainHandler != null) {
            return mainHandler;
        }
        try {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                mainHandler = new Handler(mainLooper);
            }
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, "",
                    "", "", 1379, "");
            return null;
        }
        return mainHandler;
    }

    /**
     * Wraps notifyStateChanged so a throwing listener is reported and logged instead of
     * propagating.
     */
    private void emitState(@NonNull String reason) {
        try {
            notifyStateChanged();
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, "",
                    "", "", 677, "");
            AdLog.log("DynamicLinkRuntime", "[CountdownPath][TickGate] emit exception, source=" + reason
                    + ", " + describeState() + ", throwable=", throwable);
        }
    }

    private void rebuildLandingState(@Nullable SpecPageInfo source) {
        // Landing state exists only for pages waiting on loading. A fresh state is built on every
        // bind and stays idle until onLoadingHidden starts it.
        if (source == null || !source.isWaitingForLoading()) {
            landingCountdown = null;
            return;
        }
        LandingCountdown state = new LandingCountdown();
        state.pageId = source.getPageId();
        state.stayCurrent = source.isStayCurrent();
        // Negative configured values clamp to zero; a zero tips delay means tips show on
        // interaction rather than on a tick.
        state.nextAdTipsSeconds = Math.max(source.getNextAdTipsDelay(), 0);
        state.popupEnabled = source.hasNextAd();
        state.maxPopupCount = Math.max(source.getMaxPopupCount(), 0);
        state.waitSeconds = Math.max(source.getWaitSeconds(), 0);
        state.lastInteractionTime = 0L;
        state.countDown = 0;
        state.status = "waiting_loading_hidden";
        landingCountdown = state;
    }

    /** 落地页是否仍有待处理的弹窗请求或下一条 tips */
    private boolean hasPendingLandingWork(@Nullable LandingCountdown state) {
        // While a popup request or dialog is up, work is treated as pending until dismissal.
        // Otherwise, e.g. maxPopupCount 2 with 2 already requested and no interaction, nothing is
        // pending and the countdown finishes.
        if (state == null || state.finished || state.stayCurrent || state.skipNextRequested) {
            return false;
        }
        if (!state.popupShowing && !state.popupVisible) {
            boolean popupPending = state.popupEnabled
                    && state.maxPopupCount > 0
                    && state.popupRequestCount < state.maxPopupCount
                    && !state.popupShowing;
            // Tips count as pending only with a positive delay; a zero delay is handled at
            // interaction time.
            boolean nextAdTipsPending = state.interacted
                    && !state.nextAdTipsVisible
                    && state.nextAdTipsSeconds > 0
                    && !isSpecCountdownFinished();
            if (!popupPending && !nextAdTipsPending) {
                return false;
            }
        }
        return true;
    }

    /** 无交互达到等待时间后请求展示营销弹窗 */
    private void emitLandingPopupRequest(@Nullable LandingCountdown state) {
        // Example with waitSeconds 5: five landing ticks without interaction request a popup.
        // popupShowing then blocks landing ticks until the dialog's visibility changes or showing
        // fails.
        if (state != null
                && state.popupEnabled
                && !state.stayCurrent
                && !state.popupVisible
                && !state.popupShowing
                && state.maxPopupCount > 0
                && state.popupRequestCount < state.maxPopupCount
                && state.waitSeconds > 0
                && state.lastInteractionTime >= state.waitSeconds) {
            state.popupShowing = true;
            state.popupRequestCount++;
            state.lastInteractionTime = 0L;
            state.status = "popup_show_request";
            notifyLandingEvent(state, "dialog_show", buildLandingPayload(state, "show_after_inactivity", null));
        }
    }

    private boolean isNextAdTipsEligible(@Nullable LandingCountdown state) {
        // Tips are suppressed once the page's main countdown has finished, when the user chose to
        // stay, or when tips were already shown.
        return state != null && !state.stayCurrent && !state.nextAdTipsVisible && !isSpecCountdownFinished();
    }

    /** 没有待处理工作时收尾落地页倒计时，返回 true 表示无需继续调度 */
    private boolean tryFinishLandingWork(@Nullable LandingCountdown state, @NonNull String reason) {
        // Returns true for a null or already finished state too, telling callers not to schedule a
        // tick.
        if (state == null) {
            return true;
        }
        if (state.finished) {
            return true;
        }
        if (hasPendingLandingWork(state)) {
            return false;
        }
        finishLandingCountdown(state, reason);
        stopTickIfIdle();
        return true;
    }

    /**
     * Idempotent; the first finishing reason is kept as the status that describeState reports.
     */
    private void finishLandingCountdown(@Nullable LandingCountdown state, @NonNull String reason) {
        if (state == null || state.finished) {
            return;
        }
        state.finished = true;
        state.status = reason;
    }

    @NonNull
    private Map<String, Object> buildLandingPayload(
            @Nullable LandingCountdown state,
            @Nullable String source,
            @Nullable Map<String, Object> extra
    ) {
        // The caller's extra map is nested under "payload" rather than merged; a null state yields
        // default values.
        Map<String, Object> payload = new HashMap<>();
        payload.put("source", source);
        payload.put("status", state == null ? null : state.status);
        payload.put("elapsedSeconds", state == null ? 0 : state.elapsedSeconds);
        payload.put("happenInteraction", state != null && state.interacted);
        payload.put("lastInteractionTime", state == null ? -1L : state.lastInteractionTime);
        payload.put("countDownNew", state != null ? state.countDown : 0);
        if (extra != null) {
            payload.put("payload", extra);
        }
        return payload;
    }

    @NonNull
    private Map<String, Object> buildPlayablePayload(
            @Nullable PlayableCountdown state,
            @Nullable String source,
            @Nullable Map<String, Object> extra
    ) {
        // The remaining-second fields are derived through the same helpers that drive ticking, so
        // they match the tick decisions.
        Map<String, Object> payload = new HashMap<>();
        payload.put("source", source);
        payload.put("status", state == null ? null : state.status);
        payload.put("elapsedSeconds", state == null ? 0 : state.elapsedSeconds);
        payload.put("waitTipsTime", state == null ? 0 : state.waitTipsSeconds);
        payload.put("effectiveWaitTipsTime", effectiveWaitTips(state));
        payload.put("autoToNextTime", state == null ? 0 : state.autoToNextSeconds);
        payload.put("nextAdTipsShowTime", state == null ? 0 : state.nextAdTipsSeconds);
        payload.put("maxShowTime", state == null ? 0 : state.maxShowSeconds);
        payload.put("autoNextRemainSeconds", remainingAutoNextSeconds(state));
        payload.put("popupUserWaitTime", state == null ? 0 : state.popupUserWaitSeconds);
        payload.put("popupNextAdRemainSeconds", remainingNextAdSeconds(state));
        payload.put("interacted", state != null && state.interacted);
        payload.put("stayCurrent", state != null && state.stayCurrent);
        payload.put("popupBranch", state != null && state.popupBranch);
        payload.put("legacyCountdownEnabled", state != null && state.legacyEnabled);
        if (extra != null) {
            payload.put("payload", extra);
        }
        return payload;
    }

    @Nullable
    private static LandingCountdown copyLandingCountdown(@Nullable LandingCountdown source) {
        if (source == null) {
            return null;
        }
        LandingCountdown state = new LandingCountdown();
        state.pageId = source.pageId;
        state.status = source.status;
        state.loadingHidden = source.loadingHidden;
        state.countdownRunning = source.countdownRunning;
        state.interacted = source.interacted;
        state.popupEnabled = source.popupEnabled;
        state.popupVisible = source.popupVisible;
        state.popupShowing = source.popupShowing;
        state.nextAdTipsVisible = source.nextAdTipsVisible;
        state.skipNextRequested = source.skipNextRequested;
        state.finished = source.finished;
        state.stayCurrent = source.stayCurrent;
        state.lastInteractionTime = source.lastInteractionTime;
        state.elapsedSeconds = source.elapsedSeconds;
        state.nextAdTipsSeconds = source.nextAdTipsSeconds;
        state.maxPopupCount = source.maxPopupCount;
        state.popupRequestCount = source.popupRequestCount;
        state.waitSeconds = source.waitSeconds;
        state.countDown = source.countDown;
        return state;
    }

    @Nullable
    private LandingCountdown findLandingCountdown(@Nullable String pageId, @NonNull String eventName) {
        LandingCountdown state = landingCountdown;
        if (state != null && equalsNullable(pageId, state.pageId)) {
            if (!isActivePage(pageId)) {
                reportDroppedEvent(pageId, eventName, "inactive_page");
                return null;
            }
            return state;
        }
        reportDroppedEvent(pageId, eventName, "landingpage_countdown_not_bound");
        return null;
    }

    private void rebuildPlayableState(@Nullable SpecPageInfo source) {
        // Unlike the landing state, configured seconds are not clamped here; a negative
        // popupUserWaitSeconds leaves only the forced sources able to show popup tips.
        if (source == null || !source.isPlayableAvailable()) {
            playableCountdown = null;
            return;
        }
        PlayableCountdown state = new PlayableCountdown();
        state.pageId = source.getPageId();
        state.loadingCompleteOnBind = source.isLoadingComplete();
        // 支持普通 5+5 和弹窗协议两套分支
        state.legacyEnabled = source.isLegacyEnabled();
        state.popupBranch = source.isPopupEnabled();
        state.nextAdEnabled = source.isPopupNextAdEnabled();
        state.popupUserWaitSeconds = source.getPopupUserWaitSeconds();
        state.waitTipsSeconds = source.getWaitTipsSeconds();
        state.autoToNextSeconds = source.getAutoToNextSeconds();
        state.nextAdTipsSeconds = source.getNextAdTipsSeconds();
        // 交互后的最大展示时间
        state.maxShowSeconds = source.getMaxShowSeconds();
        // 交互事件触发后的有效等待tips为 maxShowSeconds 减去 autoToNextSeconds
        state.effectiveWaitSeconds = Math.max(state.maxShowSeconds - state.autoToNextSeconds, 0);
        state.status = "waiting_loading_complete";
        playableCountdown = state;
    }

    @Nullable
    private PlayableCountdown findPlayableCountdown(@Nullable String pageId, @NonNull String eventName) {
        PlayableCountdown state = playableCountdown;
        if (state != null && equalsNullable(pageId, state.pageId)) {
            if (!isActivePage(pageId)) {
                reportDroppedEvent(pageId, eventName, "inactive_page");
                return null;
            }
            return state;
        }
        reportDroppedEvent(pageId, eventName, "playable_countdown_not_bound");
        return null;
    }

    @NonNull
    private String playableBranchName(@Nullable PlayableCountdown state) {
        if (state == null) {
            return "none";
        }
        if (state.popupBranch) {
            return "popup";
        }
        if (state.legacyEnabled) {
            return "legacy_5_plus_5";
        }
        return "legacy_disabled";
    }

    private boolean isPopupBranch(@Nullable PlayableCountdown state) {
        // Within canTickPlayableCountdown the popup flag is already true, so this reduces to
        // whether next-ad is enabled.
        return state != null && state.popupBranch && state.nextAdEnabled;
    }

    @NonNull
    private String describePlayableState() {
        PlayableCountdown state = playableCountdown;
        if (state == null) {
            return "null";
        }
        return "{pageId=" + state.pageId
                + ", active=" + isActivePage(state.pageId)
                + ", started=" + state.countdownRunning
                + ", loadingHidden=" + state.loadingHidden
                + ", branch=" + playableBranchName(state)
                + ", legacyEnabled=" + state.legacyEnabled
                + ", popupNextAdEnabled=" + state.nextAdEnabled
                + ", popupNextAdTipsSent=" + state.popupNextAdTipsShown
                + ", popupPaused=" + state.popupPaused
                + ", stayCurrent=" + state.stayCurrent
                + ", autoNextRequested=" + state.autoNextRequested
                + ", skipNextRequested=" + state.skipNextRequested
                + ", interacted=" + state.interacted
                + ", elapsedSeconds=" + state.elapsedSeconds
                + ", popupUserWaitTime=" + state.popupUserWaitSeconds + "}";
    }

    @NonNull
    private String describeState() {
        return "activePageId=" + (pageSource == null ? null : pageSource.getActivePageId())
                + ", activeSpecPageId=" + (specPage == null ? null : specPage.getPageId())
                + ", totalSeconds=" + totalSeconds
                + ", remainSeconds=" + remainSeconds
                + ", flowTotalSeconds=" + flowTotalSeconds
                + ", flowStarted=" + flowStarted
                + ", tickScheduled=" + tickScheduled
                + ", pauseReasons=" + pauseReasons
                + ", canTickGlobal=" + canTickGlobal()
                + ", canTickLocalTimer=" + hasLocalTimer()
                + ", canTickEndcardCloseDelay=" + isEndcardCloseDelayActive()
                + ", canTickPlayableCountdown=" + canTickPlayableCountdown()
                + ", canTickLandingPageCountdown=" + canTickLandingPageCountdown()
                + ", localTimerPageId=" + localTimerPageId
                + ", localTimerRemainSeconds=" + localTimerSeconds
                + ", endcardCloseDelayPageId=" + endcardCloseDelayPageId
                + ", endcardCloseDelayRemainSeconds=" + endcardCloseDelaySeconds
                + ", playableStatus=" + (playableCountdown == null ? null : playableCountdown.status)
                + ", playableGate=" + describePlayableState()
                + ", landingStatus=" + (landingCountdown == null ? null : landingCountdown.status);
    }

    @NonNull
    public Snapshot saveSnapshot() {
        return new Snapshot(
                specPage == null ? null : specPage.getPageId(),
                totalSeconds,
                remainSeconds,
                flowTotalSeconds,
                extraSeconds,
                localTimerPageId,
                localTimerSeconds,
                endcardCloseDelayPageId,
                endcardCloseDelayTotalSeconds,
                endcardCloseDelaySeconds,
                endcardCloseDelayDone,
                flowStarted,
                new HashSet<>(pauseReasons),
                copyPlayableState(playableCountdown),
                copyLandingCountdown(landingCountdown)
        );
    }

    /** 快照属于当前绑定页面时恢复全部计时状态 */
    public boolean restoreSnapshot(@Nullable Snapshot snapshot) {
        String pageId = specPage == null ? null : specPage.getPageId();
        // Restores only when the snapshot's page id matches the bound page; two null ids also
        // match.
        if (snapshot == null || !equalsNullable(pageId, snapshot.pageId)) {
            return false;
        }
        // Applied after bindSpecPage, this replaces the freshly rebuilt playable and landing state
        // and the flow counters with the saved progress.
        totalSeconds = snapshot.totalSeconds;
        remainSeconds = snapshot.remainSeconds;
        flowTotalSeconds = snapshot.flowTotalSeconds;
        extraSeconds = snapshot.extraSeconds;
        localTimerPageId = snapshot.localTimerPageId;
        localTimerSeconds = snapshot.localTimerSeconds;
        endcardCloseDelayPageId = snapshot.endcardPageId;
        endcardCloseDelayTotalSeconds = snapshot.endcardTotalSeconds;
        endcardCloseDelaySeconds = snapshot.endcardRemainSeconds;
        endcardCloseDelayDone = snapshot.endcardDone;
        flowStarted = snapshot.flowStarted;
        pauseReasons.clear();
        // The pause set is replaced wholesale, dropping any reasons added since the snapshot.
        pauseReasons.addAll(snapshot.pauseReasons);
        // Copies again so the same snapshot can be restored more than once.
        playableCountdown = copyPlayableState(snapshot.playableState);
        landingCountdown = copyLandingCountdown(snapshot.landingState);
        notifyStateChanged();
        startTickIfNeeded();
        return true;
    }

    @Nullable
    private static PlayableCountdown copyPlayableState(@Nullable PlayableCountdown source) {
        if (source == null) {
            return null;
        }
        PlayableCountdown state = new PlayableCountdown();
        state.pageId = source.pageId;
        state.status = source.status;
        state.loadingCompleteOnBind = source.loadingCompleteOnBind;
        state.legacyEnabled = source.legacyEnabled;
        state.popupBranch = source.popupBranch;
        state.nextAdEnabled = source.nextAdEnabled;
        state.loadingComplete = source.loadingComplete;
        state.loadingHidden = source.loadingHidden;
        state.countdownRunning = source.countdownRunning;
        state.interacted = source.interacted;
        state.popupPaused = source.popupPaused;
        state.stayCurrent = source.stayCurrent;
        state.waitTipsShown = source.waitTipsShown;
        state.nextAdTipsShown = source.nextAdTipsShown;
        state.popupNextAdTipsShown = source.popupNextAdTipsShown;
        state.autoNextRequested = source.autoNextRequested;
        state.skipNextRequested = source.skipNextRequested;
        state.elapsedSeconds = source.elapsedSeconds;
        state.waitTipsSeconds = source.waitTipsSeconds;
        state.effectiveWaitSeconds = source.effectiveWaitSeconds;
        state.autoToNextSeconds = source.autoToNextSeconds;
        state.nextAdTipsSeconds = source.nextAdTipsSeconds;
        state.maxShowSeconds = source.maxShowSeconds;
        state.popupUserWaitSeconds = source.popupUserWaitSeconds;
        return state;
    }

    /** 落地页倒计时状态。 */
    private static final class LandingCountdown {
        private String pageId;
        private String status = "idle";
        /**
         * Defaults to staying, which makes hasPendingLandingWork false; rebuildLandingState
         * overwrites it from the page config.
         */
        private boolean stayCurrent = true;
        private boolean loadingHidden;
        private boolean countdownRunning;
        private boolean interacted;
        private boolean popupEnabled;
        private boolean popupVisible;
        /**
         * True from a popup request until the dialog's visibility changes or showing fails; while
         * set, landing ticks stop and no further requests are made.
         */
        private boolean popupShowing;
        private boolean nextAdTipsVisible;
        private boolean skipNextRequested;
        private boolean finished;
        private int maxPopupCount;
        private int waitSeconds;

        private int nextAdTipsSeconds;
        /**
         * Landing ticks since loading hid, compared with nextAdTipsSeconds; never reset by
         * interaction.
         */
        private int countDown;

        /**
         * Total landing ticks, reported in event payloads.
         */
        private int elapsedSeconds;
        /**
         * Popup requests made so far, bounded by maxPopupCount.
         */
        private int popupRequestCount;
        /** 距上次交互或弹窗请求的秒数 */
        private long lastInteractionTime = -1L;
    }

    /** 可玩广告普通/弹窗的计时状态。 */
    private static final class PlayableCountdown {
        private String pageId;
        private String status = "idle";
        /**
         * Recorded from the page at bind and copied into snapshots; no timing decision reads it.
         */
        private boolean loadingCompleteOnBind;
        private boolean countdownRunning;
        private boolean legacyEnabled;
        private boolean popupBranch;
        private boolean nextAdEnabled;
        private boolean loadingComplete;
        private boolean loadingHidden;
        private boolean popupNextAdTipsShown;
        private boolean interacted;
        private boolean popupPaused;
        private boolean stayCurrent;
        private boolean autoNextRequested;
        private boolean skipNextRequested;
        private boolean nextAdTipsShown;
        private boolean waitTipsShown;
        private int maxShowSeconds;
        private int waitTipsSeconds;
        private int autoToNextSeconds;
        /**
         * Wait before tips after interaction, i.e. maxShowSeconds minus autoToNextSeconds, floored
         * at zero.
         */
        private int effectiveWaitSeconds;
        private int nextAdTipsSeconds;
        /**
         * Negative values make the wait unreachable, so only forced sources show popup tips.
         */
        private int popupUserWaitSeconds;
        /**
         * Playable ticks counted since the countdown started; every threshold above compares
         * against it.
         */
        private int elapsedSeconds;
    }

    /** 倒计时状态快照，用于恢复。 */
    public static final class Snapshot {
        private final String pageId;
        private final int totalSeconds;
        private final int remainSeconds;
        private final int flowTotalSeconds;
        private final int extraSeconds;
        private final String localTimerPageId;
        private final int localTimerSeconds;
        private final String endcardPageId;
        private final int endcardTotalSeconds;
        private final int endcardRemainSeconds;
        private final boolean endcardDone;
        private final boolean flowStarted;
        /**
         * Holds the copy of the pause set made in saveSnapshot, so later changes to the gate's set
         * do not affect it.
         */
        private final Set<String> pauseReasons;
        @Nullable
        private final PlayableCountdown playableState;
        @Nullable
        private final LandingCountdown landingState;

        /**
         * Private, so only saveSnapshot can build one; callers treat it as an opaque token for
         * restoreSnapshot.
         */
        private Snapshot(
                @Nullable String pageId,
                int totalSeconds,
                int remainSeconds,
                int flowTotalSeconds,
                int extraSeconds,
                @Nullable String localTimerPageId,
                int localTimerSeconds,
                @Nullable String endcardPageId,
                int endcardTotalSeconds,
                int endcardRemainSeconds,
                boolean endcardDone,
                boolean flowStarted,
                @NonNull Set<String> pauseReasons,
                @Nullable PlayableCountdown playableState,
                @Nullable LandingCountdown landingState
        ) {
            this.pageId = pageId;
            this.totalSeconds = totalSeconds;
            this.remainSeconds = remainSeconds;
            this.flowTotalSeconds = flowTotalSeconds;
            this.extraSeconds = extraSeconds;
            this.localTimerPageId = localTimerPageId;
            this.localTimerSeconds = localTimerSeconds;
            this.endcardPageId = endcardPageId;
            this.endcardTotalSeconds = endcardTotalSeconds;
            this.endcardRemainSeconds = endcardRemainSeconds;
            this.endcardDone = endcardDone;
            this.flowStarted = flowStarted;
            this.pauseReasons = pauseReasons;
            this.playableState = playableState;
            this.landingState = landingState;
        }

        /**
         * Lets callers check which page a held snapshot belongs to before trying to restore it.
         */
        @Nullable
        public String getPageId() {
            return pageId;
        }
    }
}
