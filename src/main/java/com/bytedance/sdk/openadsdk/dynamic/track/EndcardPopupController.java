/*
 * Coordinates a landing page that is loaded ahead of time and shown when a load event arrives,
 * with a natively built end card layered over it when rendering fails. init binds the page and
 * popup handler, startSession or prepare starts a load, and onLoadSuccess or onLoadFailed records
 * the outcome in renderState. onLoadEvent then either shows the page or, after a prerender
 * failure, routes through onRenderFailed to showBackupEndcard; onHideEvent and onErrorEvent hide
 * everything again. Most page, dialog and fallback signals are forwarded to the PopupCallback as
 * named events keyed by target name. release tears down the views and handler and makes the load
 * and show paths no-ops until init runs again.
 */
package com.bytedance.sdk.openadsdk.dynamic.track;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.abx.link.AdLog;
import com.bytedance.sdk.openadsdk.abx.link.PlaybackState;
import com.bytedance.sdk.openadsdk.abx.page.AdSession;
import com.bytedance.sdk.openadsdk.abx.page.ErrorEvent;
import com.bytedance.sdk.openadsdk.abx.page.LoadEvent;
import com.bytedance.sdk.openadsdk.component.reward.controller.ScreenLayoutHelper;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.animation.model.AnimationInfo;
import com.bytedance.sdk.openadsdk.core.widget.ugen.endcard.EndcardLayout;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;
import com.bytedance.sdk.openadsdk.landingpage.AdInfo;
import com.bytedance.sdk.openadsdk.landingpage.LandingCallback;
import com.bytedance.sdk.openadsdk.landingpage.LandingPageView;
import com.bytedance.sdk.openadsdk.landingpage.PopupHandler;
import com.bytedance.sdk.openadsdk.landingpage.PopupHandlerImpl;
import com.bytedance.sdk.openadsdk.landingpage.PopupHandlerImpl.PopupStateListener;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Drives a prerendered landing page popup and falls back to a native end card view when rendering fails.
 */
public final class EndcardPopupController implements EndcardPresenter, LandingCallback, PopupStateListener, DialogHost, ActionCallback {
    /**
     * TAG and MODE only appear in the one-shot log lines written from onLoadFailed and
     * onLoadSuccess.
     */
    private static final String TAG = "landing page";
    private static final String MODE = "prerender";
    /**
     * TARGET_NAME is the payload source on clicks in the native backup end card; LEGACY_CALLBACK
     * is the action that those clicks and onFinish are reported under.
     */
    private static final String TARGET_NAME = "endcard_ugen_backup";
    private static final String LEGACY_CALLBACK = "legacy_click_callback";
    private LandingPageView popupView; private AdSession adSession; private PopupHandler popupHandler;
    /**
     * popupTarget is derived from popupSource in init; resolveTargetName falls back to
     * popupSource's page id when no AdInfo is given.
     */
    private PopupCallback popupCallback; private PageConfig popupSource; private AdInfo popupTarget;
    /**
     * Attaches tracking and click handling to each container that the backup end card lays out.
     */
    private final ViewTracker stateTracker = new ViewTracker();
    /**
     * shown marks a prerender started by startSession and is cleared once the page is displayed or
     * falls back. renderPending is true between a load event and the next hide or error event.
     * needsLog makes only the first load result after startSession get logged.
     */
    private boolean shown, destroyed, renderPending, fallbackUsed, needsLog, endcardShown;
    /**
     * renderState is 0 when idle, 1 while loading, 2 when loaded and 3 when failed. errorCode and
     * errorMessage keep the last failure so that a later load event can replay it into the
     * fallback.
     */
    private int renderState = 0, errorCode; private String errorMessage; private long startTime;
    private String sessionInfo; private View endcardView;

    @Override
    public void init(AdSession session, PageConfig sourceConfig) {
        adSession = session; popupSource = sourceConfig; popupTarget = AdInfo.fromConfig(sourceConfig);
        destroyed = false; shown = false; renderState = 0; errorCode = 0; errorMessage = null; fallbackUsed = false;
        renderPending = false; endcardShown = false; endcardView = null; startTime = 0L; needsLog = false; sessionInfo = null;
        ensureHandler(); if (popupView != null) popupView.bindAd(popupTarget, this); if (popupHandler != null) popupHandler.prepare(popupTarget);
        // The page starts invisible until one of the show paths runs.
        setViewVisible(false);
    }

    @Override
    public View getView() { return popupView == null ? null : popupView.getView(); }

    @Override
    public void setCallback(PopupCallback callback) { popupCallback = callback; }

    @Override
    public void prepare(PlaybackState playbackState) {
        if (popupHandler != null) popupHandler.prepare(popupTarget);
        if (shown) { return; }
        if (popupView == null || destroyed) return;
        renderState = 1; errorCode = 0; errorMessage = null; fallbackUsed = false; reportTiming();
        popupView.load();
    }

    public void onLoadingHidden(AdInfo info, Map<String, Object> extra) { callback(resolveTargetName(info), "loading_hidden", extra); }
    @Override
    public void onLoadFailed(AdInfo info, int errorCode, String message, Map<String, Object> extra) {
        if (needsLog) { needsLog = false; AdLog.logError(TAG, "active=" + sessionInfo + ", target=" + resolveTargetName(info) + ", mode=" + MODE + ", cost=" + costTime() + "ms, code=" + errorCode + ", message=" + message); }
        renderState = 3; this.errorCode = errorCode; errorMessage = message; if (popupCallback != null) popupCallback.onRenderError(resolveTargetName(info), errorCode, message);
        onLoadingHidden(info, extra);
    }

    @Override
    public void onLoadSuccess(AdInfo info, Map<String, Object> extra) {
        if (needsLog) { needsLog = false; AdLog.info(TAG, "active=" + sessionInfo + ", target=" + resolveTargetName(info) + ", mode=" + MODE + ", cost=" + costTime() + "ms"); }
        renderState = 2; errorCode = 0; errorMessage = null; fallbackUsed = false;
        if (popupCallback != null) popupCallback.onRenderFinish(resolveTargetName(info)); onLoadingHidden(info, extra);
    }

    @Override
    public void onLoadEvent(LoadEvent event) {
        if (popupView == null || destroyed) return;
        renderPending = true;
        if (fallbackUsed && endcardView != null) { setEndcardVisible(true); endcardShown = true; return; }
        boolean prerendered = shown;
        if (prerendered && renderState == 3) { fallbackToBackup(event); return; }
        // A prerendered page that did not fail is detached from its listener and made
        // non-interactive, and shown is cleared so that later load events skip this branch.
        if (prerendered) { popupView.onPause(); popupView.setListener(null); popupView.setInteractive(false); shown = false; }
        // Both paths show the page; only the first one also records endcardShown.
        if (!endcardShown) { popupView.show(); endcardShown = true; return; }
        popupView.show();
    }

    @Override
    public void onHideEvent(LoadEvent event) { renderPending = false; if (popupView != null && !destroyed) resetView(); }
    @Override
    public void onErrorEvent(ErrorEvent event) { renderPending = false; if (popupView != null && !destroyed) resetView(); }

    @Override
    public void onRenderFailed(AdInfo info, int errorCode, String message, Map<String, Object> extra) {
        if (!hasValidTarget(info)) { callback(resolveTargetName(info), "landing_page_request_endcard_backup", errorPayload(errorCode, message, extra)); return; }
        if (renderPending) { showBackupEndcard(errorCode, message); return; }
    }

    @Override public void onHide(AdInfo info, Map<String, Object> meta) { if (popupHandler != null) popupHandler.onDialogStay(info, meta); }
    /**
     * Goes through PopupStateHelper: visible shows the dialog and then onFocusChanged(false) tells
     * the handler that the landing page opened; hidden calls onFocusChanged(true), which reports
     * it closed.
     */
    @Override public void setPopupVisible(boolean visible) { PopupStateHelper.applyState(this, visible); }
    @Override public boolean showDialog() { return showPopup(popupTarget, payload("dialog_show")); }
    /**
     * Re-sends loading_hidden only after a load has finished (state 2 or 3) and while the page is
     * on screen. Because && binds tighter than ||, any one of the three conditions returns early.
     */
    @Override public void replayCountdown() { if (destroyed || !renderPending || renderState != 2 && renderState != 3) return; onLoadingHidden(popupTarget, payload("countdown_bound_replay")); }
    @Override public void onFocusChanged(boolean visible) { if (visible) onResume(popupTarget, null); else onPause(popupTarget, null); }

    @Override public void onClick(AdInfo info, Map<String, Object> meta) { callback(resolveTargetName(info), "landingpage_interaction", meta); }
    @Override public void onResume(AdInfo info, Map<String, Object> meta) { if (popupHandler != null) popupHandler.onLandingPageClosed(); }
    @Override public void onShow(AdInfo info, Map<String, Object> meta) { showPopup(info, meta); }
    @Override public void onStayCurrent(AdInfo info, Map<String, Object> meta) { callback(resolveTargetName(info), "stay_current", meta); }
    @Override public void onSkipNext(AdInfo info, Map<String, Object> meta) { callback(resolveTargetName(info), "request_skip_next", meta); }
    @Override public void onPageStarted(AdInfo info, Map<String, Object> meta) { callback(resolveTargetName(info), "landingpage_page_started", meta); }
    @Override public void onPause(AdInfo info, Map<String, Object> meta) { if (popupHandler != null) popupHandler.onLandingPageOpened(); }
    @Override public void onDialogShow(AdInfo info, Map<String, Object> meta) { callback(resolveTargetName(info), "dialog_show", meta); }
    @Override public void onDialogDismiss(AdInfo info, Map<String, Object> meta) { callback(resolveTargetName(info), "dialog_dismiss", meta); }
    @Override public void onPopupRenderFinish(AdInfo info, Map<String, Object> meta) { callback(resolveTargetName(info), "landingpage_popup_render_finish", meta); }
    @Override public void onShowFailed(AdInfo info, Map<String, Object> meta) { callback(resolveTargetName(info), "landingpage_popup_show_fail", meta); }
    @Override public void onFinish(AdInfo info, Map<String, Object> meta) { callback(resolveTargetName(info), LEGACY_CALLBACK, meta); }

    public void startSession(PlaybackState playbackState) {
        // Starts a prerender. The timer and needsLog make the first load result log its cost, and
        // shown = true makes prepare skip its own load. The page is forced invisible before and
        // after load() and made interactive so that it is ready once onLoadEvent shows it.
        startTime = SystemClock.elapsedRealtime(); needsLog = true;
        sessionInfo = playbackState == null ? null : playbackState.getActivePageId(); shown = true; if (popupHandler != null) popupHandler.prepare(popupTarget);
        if (popupView != null && !destroyed) { renderState = 1; errorCode = 0; errorMessage = null; fallbackUsed = false; setViewVisible(false); popupView.setInteractive(true); reportTiming(); popupView.load(); setViewVisible(false); }
    }

    @Override
    public void release() {
        destroyed = true; if (popupView != null) popupView.destroy(); if (popupHandler != null) { popupHandler.release(); popupHandler = null; }
        adSession = null; popupSource = null; popupTarget = null; popupCallback = null; shown = false; renderState = 0; errorCode = 0; errorMessage = null; fallbackUsed = false; renderPending = false; endcardShown = false; removeEndcardView();
    }

    /**
     * Binds immediately when init has already produced a target, so the order of init and
     * setPopupView does not matter.
     */
    public void setPopupView(LandingPageView popupView) { this.popupView = popupView; if (popupTarget != null && popupView != null) popupView.bindAd(popupTarget, this); }

    /**
     * Builds the native end card once and reuses it afterwards. Before the card is shown over the
     * page, the page loses interaction and its error state. If the card cannot be built, the host
     * gets a landing_page_request_endcard_backup event whose payload nests the source
     * endcard_ugen_backup_unavailable.
     */
    private void showBackupEndcard(int errorCode, String message) {
        if (fallbackUsed && endcardView != null) { setEndcardVisible(true); return; }
        fallbackUsed = true; shown = false; if (popupView != null) { popupView.setInteractive(false); popupView.clearError(); }
        if (createEndcardView(errorCode, message) == null) { callback(resolveTargetName(popupTarget), "landing_page_request_endcard_backup", errorPayload(errorCode, message, payload("endcard_ugen_backup_unavailable"))); return; }
        setEndcardVisible(true); endcardShown = true; callback(resolveTargetName(popupTarget), "render_finish", payload("endcard_ugen_backup"));
    }

    /**
     * Runs at most once per session. It sets fallbackUsed first, so the reuse check in
     * showBackupEndcard only short-circuits once a card exists. It then replays the stored load
     * error through onRenderFailed, which reaches showBackupEndcard because onLoadEvent has
     * already set renderPending.
     */
    private void fallbackToBackup(LoadEvent event) {
        if (fallbackUsed) { return; }
        fallbackUsed = true; if (popupView != null) { popupView.setInteractive(false); popupView.clearError(); } shown = false;
        int code = errorCode; String message = errorMessage; onRenderFailed(popupTarget, code, message, payload("prerender_visible_fallback"));
    }

    private View createEndcardView(int errorCode, String message) {
        // Returns the cached card. It returns null when there is no session host, when the host
        // context is not an Activity, when there is no ad model, or when ViewTracker is disabled.
        if (endcardView != null) return endcardView; if (adSession == null || adSession.getHost() == null) return null;
        Context context = adSession.getHost().getHostContext(); if (!(context instanceof Activity)) return null;
        AdModel model = popupTarget == null ? null : popupTarget.getAdModel(); if (model == null || !ViewTracker.isEnabled()) return null;
        try {
            Activity activity = (Activity) context; AdModel source = model;
            // The size comes from getWidthDp and getHeightDp, and the duration argument comes from
            // the session's seen count. Each laid-out container is registered with stateTracker,
            // with the ad index shifted by one (-1 without a target), and its clicks are reported
            // by reportEndcardClick.
            endcardView = new EndcardLayout(activity, model, getWidthDp(), getHeightDp(), isWidthGreaterThanHeight(), false, getMaxDuration(), model.getRenderType(),
                new EndcardLayout.LayoutListener() {
                    @Override public void onLayout(View container, AdModel adModel, int index, float tx, float ty, float width, float height, SparseArray<AnimationInfo> animations, boolean clickable) {
                        stateTracker.track(activity, endcardView, container, adModel, source.getRenderType(), popupTarget == null ? -1 : popupTarget.getIndex() + 1, tx, ty, width, height, animations,
                            new ViewTracker.ClickCallback() { @Override public void onClick() { reportEndcardClick(adModel, index); } });
                    }
                });
            // The card is attached hidden; callers make it visible.
            attachToParent(false); return endcardView;
        } catch (Throwable throwable) { ErrorReporter.report(throwable, "", "", "", 552, ""); endcardView = null; return null; }
    }

    private void attachToParent(boolean show) {
        // Needs getView() to be a ViewGroup. The card is moved away from any other parent and
        // added full size, using FrameLayout params when the parent is a FrameLayout.
        if (endcardView == null || adSession == null) return; View root = getView();
        ViewGroup parent = root instanceof ViewGroup ? (ViewGroup) root : null;
        if (parent == null) { return; }
        if (endcardView.getParent() instanceof ViewGroup && endcardView.getParent() != parent) ((ViewGroup) endcardView.getParent()).removeView(endcardView);
        if (endcardView.getParent() == null) { if (parent instanceof FrameLayout) parent.addView(endcardView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); else parent.addView(endcardView, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); }
        setEndcardVisible(show);
    }

    /**
     * INVISIBLE rather than GONE keeps the view in layout, so its width and height can still size
     * the end card.
     */
    private void setViewVisible(boolean visible) { View view = getView(); if (view != null) view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE); }
    /**
     * Showing the card also shows the page view that holds it; hiding the card leaves the page
     * view as it is.
     */
    private void setEndcardVisible(boolean visible) { View view = getView(); if (visible && view != null) view.setVisibility(View.VISIBLE); if (endcardView != null) endcardView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE); }
    private void removeEndcardView() { if (endcardView != null && endcardView.getParent() instanceof ViewGroup) ((ViewGroup) endcardView.getParent()).removeView(endcardView); endcardView = null; }
    /**
     * Requires popupView to be non-null; both callers check it first.
     */
    private void resetView() { popupView.reset(); setViewVisible(false); setEndcardVisible(false); }

    /**
     * Creates the handler lazily. Without a session there is no handler, so the show fails with a
     * landingpage_popup_show_fail event sourced popup_host_missing and returns false.
     */
    private boolean showPopup(AdInfo target, Map<String, Object> meta) { ensureHandler(); if (popupHandler == null) { onShowFailed(target, payload("popup_host_missing")); return false; } return popupHandler.show(target, meta); }
    private void ensureHandler() { if (popupHandler == null && adSession != null) popupHandler = new PopupHandlerImpl(adSession, this); }

    /**
     * Compares the sizes after a dp-to-px round trip; any zero size counts as not wider.
     */
    private boolean isWidthGreaterThanHeight() { int width = getWidthPx(); int height = getHeightPx(); return width > 0 && height > 0 && width > height; }
    /**
     * Passes the session's seen count, clamped at zero, or 0 when there is no playback state.
     */
    private int getMaxDuration() { PlaybackState state = adSession == null ? null : adSession.getPlaybackState(); return state == null ? 0 : Math.max(state.getSeenCount(), 0); }
    /**
     * Falls back to {0, 0} when the host, the Activity, the target or the model is missing.
     * Otherwise the size comes from ScreenLayoutHelper for the model's orientation.
     */
    private float[] getPopupSize() { if (adSession == null || adSession.getHost() == null || !(adSession.getHost().getHostContext() instanceof Activity) || popupTarget == null || popupTarget.getAdModel() == null) return new float[]{0.0f, 0.0f}; Activity activity = (Activity) adSession.getHost().getHostContext(); AdModel model = popupTarget.getAdModel(); return ScreenLayoutHelper.getSizeForOrientation(model.getOrientation(), activity, model); }
    /**
     * The measured view width wins once the view is laid out; before that, the orientation-based
     * size is used as is.
     */
    private int getWidthDp() { int width = getViewWidth(); if (width > 0) return pxToDp(width); float[] size = getPopupSize(); return size != null && size.length > 0 ? (int) size[0] : 0; }
    private int getWidthPx() { return dpToPx(getWidthDp()); }
    private int getHeightDp() { int height = getViewHeight(); if (height > 0) return pxToDp(height); float[] size = getPopupSize(); return size != null && size.length >= 2 ? (int) size[1] : 0; }
    private int getHeightPx() { return dpToPx(getHeightDp()); }
    private int getViewWidth() { View view = getView(); return view == null ? 0 : view.getWidth(); }
    private int getViewHeight() { View view = getView(); return view == null ? 0 : view.getHeight(); }
    /**
     * Rounds half up: 360 dp at density 2.75 gives 990 px, and 1080 px gives (int)(392.7 + 0.5) =
     * 393 dp. Non-positive input or missing metrics give 0.
     */
    private int dpToPx(int dp) { DisplayMetrics metrics = getDisplayMetrics(); return metrics != null && metrics.density > 0.0f && dp > 0 ? (int) (dp * metrics.density + 0.5f) : 0; }
    private int pxToDp(int px) { DisplayMetrics metrics = getDisplayMetrics(); return metrics != null && metrics.density > 0.0f && px > 0 ? (int) (px / metrics.density + 0.5f) : 0; }

    /**
     * The click payload carries the source endcard_ugen_backup plus adIndex, adId and logExtra,
     * and it is sent under the legacy click action.
     */
    private void reportEndcardClick(AdModel model, int index) { Map<String, Object> payload = payload(TARGET_NAME); payload.put("adIndex", index); if (model != null) { payload.put("adId", model.getAdId()); payload.put("logExtra", model.getLogExtra()); } callback(resolveTargetName(popupTarget), LEGACY_CALLBACK, payload); }
    /**
     * Returns 0 before startSession has set a start time; negative differences are clamped to 0.
     */
    private long costTime() { return startTime <= 0 ? 0 : Math.max(SystemClock.elapsedRealtime() - startTime, 0); }
    /**
     * Render start is marked with wall-clock time, unlike costTime, which uses elapsedRealtime.
     */
    private void reportTiming() { if (adSession == null || adSession.getTimingTracker() == null) return; adSession.getTimingTracker().markRenderStart(resolveTargetName(popupTarget), System.currentTimeMillis()); }
    /**
     * Prefers the AdInfo name and falls back to the config's page id; a null result makes callback
     * drop the event.
     */
    private String resolveTargetName(AdInfo info) { if (info != null) return info.getName(); return popupSource == null ? null : popupSource.getPageId(); }
    private boolean hasValidTarget(AdInfo info) { return info != null && info.isValid(); }
    private DisplayMetrics getDisplayMetrics() { return adSession != null && adSession.getHost() != null && adSession.getHost().getHostContext() != null ? adSession.getHost().getHostContext().getResources().getDisplayMetrics() : null; }
    private Map<String, Object> errorPayload(int errorCode, String message, Map<String, Object> meta) { Map<String, Object> payload = new HashMap<>(); payload.put("errorCode", errorCode); payload.put("message", message); if (meta != null) payload.put("payload", meta); return payload; }
    private Map<String, Object> payload(String source) { Map<String, Object> payload = new HashMap<>(); payload.put("source", source); return payload; }
    /**
     * Events are dropped silently when there is no callback, target name or action.
     */
    private void callback(String targetName, String action, Map<String, Object> payload) { if (popupCallback != null && targetName != null && action != null) popupCallback.onEvent(targetName, action, payload); }
}
