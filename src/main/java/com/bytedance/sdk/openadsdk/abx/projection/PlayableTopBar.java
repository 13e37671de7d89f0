/*
 * Places an ad top bar into a host FrameLayout and keeps its controls in step with playback state.
 * The view comes from a prerender cache entry when one is given, or is rendered on demand from the
 * ad model's template. bindData stores the record and countdown state and starts rendering on its
 * first call only. Setters store values and call updateVisibility, which pushes everything to the
 * renderer once one exists. A ready view goes to the render callback, the first failure is
 * reported once on the main thread, and refresh releases everything so later callbacks do nothing.
 */
package com.bytedance.sdk.openadsdk.abx.projection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.component.utils.ResourceUtils;
import com.bytedance.sdk.openadsdk.abx.link.CountdownState;
import com.bytedance.sdk.openadsdk.core.model.AdEventData;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.model.MaterialInfo;
import com.bytedance.sdk.openadsdk.core.model.TemplateInfo;
import com.bytedance.sdk.openadsdk.core.wx.render.UgenSplashController;
import com.bytedance.sdk.openadsdk.core.wx.listener.AdEventListener;
import com.bytedance.sdk.openadsdk.core.wx.listener.RenderCallback;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;
import com.safedk.android.internal.partials.PangleNetworkBridge;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可玩顶栏入口，包装缓存或手动渲染逻辑。
 */
public final class PlayableTopBar implements TopBarCallback, ProjectionView {
    /**
     * Receives the one failure that reportFailure delivers, as a PrerenderError with the same code
     * and message.
     */
    public interface ErrorListener {
        void onError(PrerenderError error);
    }

    private final Context context;
    private final FrameLayout container;
    private final AdModel adModel;
    /**
     * When non-null, startRender takes the cached path instead of building a controller, and the
     * prerender callback is registered on and removed from this entry.
     */
    private final TopBarCache.CacheEntry prerenderManager;
    /**
     * Filled by recordTag; checkWaitTips adds "playable_wait_tips" when the template has none of
     * the markers it looks for.
     */
    private final Set<String> reportedTags = new HashSet<>();
    private final boolean standalone;
    /**
     * Passed to the controller's render call as its timeout.
     */
    private final int timeoutMs;

    /**
     * Set when a view has been added to the container; a pending retry checks it and skips
     * re-rendering once a view is in place.
     */
    private volatile boolean attached;
    /**
     * Set by the first reportFailure; it blocks every later failure report.
     */
    private volatile boolean finished;
    /**
     * Ensures rendering starts only on the first bindData.
     */
    private volatile boolean initialized;
    /**
     * Set only by refresh and never cleared, so each callback, setter push and bind checks it and
     * stops.
     */
    private volatile boolean released;
    private TopBarCallback eventListener;
    private ErrorListener listener;
    private RenderCallback renderCallback;
    private RenderCallback prerenderCallback;

    /**
     * State from bindData and the setters; updateVisibility reads all of it to choose which named
     * renderer views to show.
     */
    private boolean closeHidden;
    private boolean endcardFlag;
    private boolean hidden;
    private boolean multipleAds;
    private boolean nextAdEnabled;
    private boolean nextAdReady;
    private boolean prerenderEnabled;
    private boolean restored;
    private boolean skipAvailable;

    private int indicatorIndex;
    private int indicatorTotal;
    private int progressMax;
    private int progressValue;
    private int retryCount;
    private int styleFlag;
    /**
     * Seconds shown in the multi-ad wait text; setMultipleAds sets it from its index argument, or
     * 0 when multipleAds is false.
     */
    private int waitSeconds;

    private CountdownState countdownState;
    private MaterialInfo materialInfo;
    private PrerenderRecord adData;

    /**
     * Key of the last visibility combination seen by logVisibilityState; an identical key is
     * skipped.
     */
    private String lastStateKey;
    private String nextAdTips;
    private String waitTipsText;

    private View topBarView;
    private UgenSplashController renderer;
    /**
     * Null until the first updateVisibility, so the first pass always resolves next-ad tips; after
     * that only a change in next-ad visibility does.
     */
    private Boolean lastNextAdVisible;

    /**
     * Routes controller events through onEvent, so the release check and the current eventListener
     * apply to every event.
     */
    private final AdEventListener innerListener =
            new AdEventListener() {
                @Override
                public void onAdEvent(View view, String event, AdEventData data, Map<String, Object> extra) {
                    onEvent(view, event, data, extra);
                }
            };

    public PlayableTopBar(Context context, FrameLayout container, AdModel adModel,
            TopBarCache.CacheEntry prerenderManager, boolean standalone, int timeoutMs) {
        this.context = context;
        this.container = container;
        this.adModel = adModel;
        this.prerenderManager = prerenderManager;
        this.standalone = standalone;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public void setRenderCallback(RenderCallback callback) {
        renderCallback = callback;
    }

    public void setListener(ErrorListener listener) {
        this.listener = listener;
    }

    public void setRestored(boolean restored) {
        this.restored = restored;
    }

    /**
     * Gates the single 3006 retry in onRenderError and is what isClosable reports.
     */
    public void setPrerenderEnabled(boolean prerenderEnabled) {
        this.prerenderEnabled = prerenderEnabled;
    }

    @Override
    public void setEventListener(TopBarCallback callback) {
        eventListener = callback;
    }

    /**
     * A null record or state leaves the matching fields as they were. Later binds only store
     * values, which reach the renderer at the next setter call or attach.
     */
    @Override
    public synchronized void bindData(PrerenderRecord adData, CountdownState state) {
        if (released) {
            return;
        }
        if (adData != null) {
            this.adData = adData;
            hidden = adData.isHidden();
            endcardFlag = adData.isEndcard();
            nextAdEnabled = adData.isNextAdEnabled();
            nextAdReady = adData.isNextAdReady();
            indicatorIndex = adData.getIndicatorPosition();
            indicatorTotal = adData.getIndicatorCount();
            nextAdTips = adData.getNextAdTips();
            waitTipsText = adData.getWaitTips();
            materialInfo = adData.getMaterialInfo();
        }
        if (state != null) {
            countdownState = state;
            progressValue = state.getRemaining();
            progressMax = state.getDuration();
            styleFlag = state.getProgress();
            // Either source can hide the bar: if the record says not hidden and the state says
            // hidden, hidden ends up true.
            hidden = hidden || state.isHidden();
        }
        // Rendering starts once; later binds return here after storing their values.
        if (initialized) {
            return;
        }
        initialized = true;
        startRender();
    }

    @Override
    public boolean isClosable() {
        return prerenderEnabled;
    }

    @Override
    public boolean isEnabled() {
        return finished;
    }

    @Override
    public boolean isMuted() {
        return attached;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        updateVisibility();
    }

    @Override
    public void setSkipAvailable(boolean skipAvailable) {
        this.skipAvailable = skipAvailable;
        updateVisibility();
    }

    @Override
    public void setCloseHidden(boolean closeHidden) {
        this.closeHidden = closeHidden;
        updateVisibility();
    }

    /**
     * Negative inputs become 0; updateVisibility also caps progress at the max.
     */
    @Override
    public void setProgress(int progress, int maxProgress, int flags) {
        this.progressValue = Math.max(progress, 0);
        this.progressMax = Math.max(maxProgress, 0);
        this.styleFlag = flags;
        updateVisibility();
    }

    @Override
    public void setNextAdEnabled(boolean enabled) {
        nextAdEnabled = enabled;
        updateVisibility();
    }

    @Override
    public void setNextAdTips(String tips) {
        nextAdTips = tips;
        updateVisibility();
    }

    @Override
    public void setMultipleAds(boolean multipleAds, int index, int count) {
        this.multipleAds = multipleAds;
        this.waitSeconds = multipleAds ? Math.max(index, 0) : 0;
        updateVisibility();
    }

    @Override
    public void setNextAdReady(boolean ready, int unused) {
        nextAdReady = ready;
        updateVisibility();
    }

    /**
     * The total comes first and the index second, the reverse of the field order.
     */
    @Override
    public void setIndicator(int total, int index) {
        indicatorIndex = index;
        indicatorTotal = total;
        updateVisibility();
    }

    /**
     * Releases permanently and is synchronized with bindData. It clears listeners so no further
     * callbacks go out, unregisters from the cache entry, detaches the view, releases the renderer
     * and empties the container.
     */
    @Override
    public synchronized void refresh() {
        released = true;
        eventListener = null;
        listener = null;
        renderCallback = null;
        // Unregistering keeps the cache entry from delivering a late result to this released bar.
        if (prerenderManager != null && prerenderCallback != null) {
            prerenderManager.removeCallback(prerenderCallback);
            prerenderCallback = null;
        }
        if (topBarView != null && topBarView.getParent() instanceof ViewGroup) {
            ((ViewGroup) topBarView.getParent()).removeView(topBarView);
        }
        topBarView = null;
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (container != null) {
            container.removeAllViews();
        }
    }

    @Override
    public boolean isVisible() {
        return initialized;
    }

    @Override
    public void onEvent(View view, String event, AdEventData data, Map<String, Object> extra) {
        if (released) {
            return;
        }
        // Reading the field into a local avoids a null dereference if refresh clears it between
        // the check and the call.
        TopBarCallback callback = eventListener;
        if (callback != null) {
            callback.onEvent(view, event, data, extra);
        }
    }

    /**
     * A cache entry always wins; without one, the bar is rendered from the ad model's template.
     */
    private void startRender() {
        if (prerenderManager != null) {
            startPrerender();
            return;
        }
        renderDynamicTopBar();
    }

    private TemplateInfo getTplInfo() {
        if (adModel == null) {
            return null;
        }
        return adModel.getTemplateInfo();
    }

    /**
     * A missing or invalid template is reported as 3000 without rendering.
     */
    private void renderDynamicTopBar() {
        TemplateInfo templateInfo = getTplInfo();
        if (templateInfo == null || !templateInfo.isValid()) {
            reportFailure(3000, "dynamic link topbar tpl_info is invalid");
            return;
        }
        final UgenSplashController controller = new UgenSplashController(context, adModel,
                templateInfo.getTemplate(),
                templateInfo.getData());
        // Stored before render, so the callbacks can compare identity and ignore results from a
        // controller that a retry has replaced.
        renderer = controller;
        controller.setListener(innerListener);
        checkWaitTips(templateInfo);
        controller.render(new RenderCallback() {
            @Override
            public void onRenderSuccess(View view) {
                // Results are dropped after release, after the controller is replaced, or when
                // there is no view or container.
                if (released || renderer != controller || view == null || container == null) {
                    return;
                }
                attached = true;
                topBarView = view;
                // addView throws IllegalStateException for a child that still has a parent, so the
                // view is detached first.
                if (topBarView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) topBarView.getParent()).removeView(topBarView);
                }
                // Leaves the top bar as the container's only child.
                container.removeAllViews();
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.TOP;
                container.addView(topBarView, lp);
                container.bringToFront();
                logState("render_success_attach");
                // The render callback sees the view before the stored state is pushed into it.
                notifyViewReady();
                topBarView.post(new Runnable() {
                    @Override
                    public void run() {
                        logState("render_success_post");
                    }
                });
                // Pushes every stored value, including any set while rendering was in progress.
                updateVisibility();
            }

            @Override
            public void onRenderFail(int code, String message) {
                if (released) {
                    return;
                }
                onRenderError(controller, code, message);
            }
        }, timeoutMs);
    }

    private void notifyViewReady() {
        RenderCallback callback = renderCallback;
        if (callback != null) {
            callback.onRenderSuccess(topBarView);
        }
    }

    /**
     * Does nothing until a renderer is assigned. Example: with skipAvailable true, Skip is visible
     * while Close and CountdownText are hidden.
     */
    private void updateVisibility() {
        if (released || renderer == null) {
            return;
        }
        boolean countdownVisible = isCountdownVisible();
        boolean skipVisible = skipAvailable;
        boolean closeVisible = closeHidden && !skipAvailable;

        MaterialInfo baseInfo = buildEndcardInfo();
        renderer.sendMultiAdScene(baseInfo);
        renderer.setViewVisibility("CountdownText", countdownVisible ? "visible" : "hidden");
        renderer.setViewVisibility("Skip", skipVisible ? "visible" : "hidden");
        renderer.setViewVisibility("Close", closeVisible ? "visible" : "hidden");
        renderer.setViewVisibility("SoundView", isAggEndcard() ? "hidden" : "visible");
        logVisibilityState(countdownVisible, skipVisible, closeVisible);
        // NextAd shows when either flag is set.
        boolean nextVisible = nextAdEnabled || nextAdReady;
        renderer.setViewVisibility("NextAd", nextVisible ? "visible" : "hidden");
        // Runs on the first pass and whenever next-ad visibility flips.
        if (lastNextAdVisible == null || lastNextAdVisible != nextVisible) {
            resolveNextAdTips(baseInfo);
            lastNextAdVisible = nextVisible;
        }

        // Example: index 0 with total 3 hides the indicator unless multipleAds is set.
        boolean indicatorVisible = multipleAds || (indicatorIndex > 0 && indicatorTotal > 0);
        renderer.updateIndicator(buildIndicatorText(indicatorVisible));
        renderer.setViewVisibility("IndicatorView", indicatorVisible ? "visible" : "hidden");

        // Progress is clamped to [0, max] and the renderer gets max minus progress. Progress 7 and
        // max 5 gives 0; progress 2 and max 5 gives 3.
        int safeProgress = Math.max(0, Math.min(progressValue, progressMax));
        renderer.updateCountdown(progressMax - safeProgress, progressMax);

        // The hidden flag shows or removes the whole view, whatever the named child views are set
        // to.
        if (topBarView != null) {
            topBarView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * SoundView is hidden only when the countdown scene is "agg_endcard".
     */
    private boolean isAggEndcard() {
        return countdownState != null && "agg_endcard".equals(countdownState.getScene());
    }

    private boolean isCountdownVisible() {
        return progressMax > 0 && progressValue > 0 && !skipAvailable && !closeHidden;
    }

    /**
     * Returns materialInfo unchanged when its next-ad text already equals the resolved tips.
     * Otherwise builds a new MaterialInfo from the multi-ad scene JSON, or from an empty object,
     * with "endcard_next_ad_text" set. Example: materialInfo null and nextAdTips "X" give
     * {"endcard_next_ad_text":"X"}. Any error is reported as 623 and materialInfo is returned.
     */
    private MaterialInfo buildEndcardInfo() {
        String resolvedTips = resolveNextAdTips(materialInfo);
        if (materialInfo != null && TextUtils.equals(resolvedTips, materialInfo.getNextAdText())) {
            return materialInfo;
        }
        try {
            JSONObject extend;
            if (materialInfo == null || materialInfo.getMultiAdScene() == null) {
                extend = new JSONObject();
            } else {
                // Parsed from the scene's string form, and the stored field is not reassigned.
                extend = PangleNetworkBridge.jsonObjectInit(materialInfo.getMultiAdScene().toString());
            }
            extend.put("endcard_next_ad_text", resolvedTips);
            return MaterialInfo.fromJson(extend);
        } catch (Throwable e) {
            ErrorReporter.report(e, "", "", "", 623, "");
            return materialInfo;
        }
    }

    /**
     * Hidden gives an empty string and multi-ad mode gives the wait text. Otherwise the localized
     * format is filled with index and total, falling back to "index/total", such as "2/3", when
     * that throws (reported as 660).
     */
    private String buildIndicatorText(boolean visible) {
        if (!visible) {
            return "";
        }
        if (multipleAds) {
            return buildWaitText(waitSeconds);
        }
        try {
            int resId = ResourceUtils.getStringId(context, "tt_multiple_ad_indicator");
            return context.getString(resId, indicatorIndex, indicatorTotal);
        } catch (Throwable e) {
            ErrorReporter.report(e, "", "", "", 660, "");
            e.getMessage();
        }
        return indicatorIndex + "/" + indicatorTotal;
    }

    /**
     * The format is waitTipsText, else the string resource, else a built-in pattern. Seconds are
     * floored at 0, so 4 with "Next ad in %1$ds" gives "Next ad in 4s". A format that throws is
     * reported as 677 and the literal text is built instead.
     */
    private String buildWaitText(int seconds) {
        String format = waitTipsText;
        if (TextUtils.isEmpty(format)) {
            try {
                format = context.getString(ResourceUtils.getStringId(context, "tt_multiple_playable_wait_tips"));
            } catch (Throwable e) {
                ErrorReporter.report(e, "", "", "",
                        671, "");
                format = "Next ad in %1$ds";
            }
        }
        try {
            return String.format(format, Math.max(seconds, 0));
        } catch (Throwable e) {
            ErrorReporter.report(e, "", "", "",
                    677, "");
            e.getMessage();
        }
        return "Next ad in " + Math.max(seconds, 0) + "s";
    }

    /**
     * Order of precedence: the material's own next-ad text, then nextAdTips, then the string
     * resource.
     */
    private String resolveNextAdTips(MaterialInfo info) {
        if (info != null && !TextUtils.isEmpty(info.getNextAdText())) {
            return info.getNextAdText();
        }
        if (!TextUtils.isEmpty(nextAdTips)) {
            return nextAdTips;
        }
        return context.getString(ResourceUtils.getStringId(context, "tt_multiple_playable_next_ad_tips"));
    }

    /**
     * A null countdown state becomes "null" in the key. A key is stored only when it differs from
     * the previous one.
     */
    private void logVisibilityState(boolean countdownVisible, boolean skipVisible, boolean closeVisible) {
        String key = (countdownState == null ? null : countdownState.getKey()) + "|" + hidden + "|"
                + countdownVisible + "|" + skipVisible + "|" + closeVisible + "|" + skipAvailable
                + "|" + closeHidden;
        if (key.equals(lastStateKey)) {
            return;
        }
        lastStateKey = key;
    }

    private void recordTag(String tag) {
        reportedTags.add(tag);
    }

    /**
     * Either spelling of the wait-tips key, or "IndicatorView", in the template or data counts as
     * present, whether it appears as a key or as a string value.
     */
    private void checkWaitTips(TemplateInfo templateInfo) {
        boolean hasWaitTips = containsKeyRecursive(templateInfo.getTemplate(), "playableWaitTips")
                || containsKeyRecursive(templateInfo.getData(), "playableWaitTips")
                || containsKeyRecursive(templateInfo.getTemplate(), "playable_wait_tips")
                || containsKeyRecursive(templateInfo.getData(), "playable_wait_tips")
                || containsKeyRecursive(templateInfo.getTemplate(), "IndicatorView")
                || containsKeyRecursive(templateInfo.getData(), "IndicatorView");
        if (!hasWaitTips) {
            recordTag("playable_wait_tips");
        }
    }

    /**
     * Depth-first search. Objects match on any key name or any value, arrays on any element, and
     * any other node matches when it equals the key string, so {"a":["IndicatorView"]} finds
     * "IndicatorView".
     */
    private boolean containsKeyRecursive(Object node, String key) {
        if (node instanceof JSONObject) {
            JSONObject objectNode = (JSONObject) node;
            Iterator<String> keys = objectNode.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                if (key.equals(name) || containsKeyRecursive(objectNode.opt(name), key)) {
                    return true;
                }
            }
            return false;
        }
        if (node instanceof JSONArray) {
            JSONArray arrayNode = (JSONArray) node;
            for (int i = 0; i < arrayNode.length(); i++) {
                if (containsKeyRecursive(arrayNode.opt(i), key)) {
                    return true;
                }
            }
            return false;
        }
        return key.equals(node);
    }

    /**
     * After finish(), the entry is either ready and attached now, failed and reported with its
     * error or 3002, no longer pending and reported as 3003, or still pending, in which case a
     * callback waits for the result.
     */
    private void startPrerender() {
        prerenderManager.finish();
        if (prerenderManager.isReady()) {
            attachPrerenderView(prerenderManager.getPreloadTask(), prerenderManager.getView());
            return;
        }
        if (prerenderManager.isFailed()) {
            PrerenderError error = prerenderManager.getError();
            reportFailure(error == null ? 3002 : error.getCode(),
                    error == null ? "topbar prerender failed" : error.getMessage());
            return;
        }
        if (!prerenderManager.isPending()) {
            reportFailure(3003, "topbar prerender record is released");
            return;
        }
        // Both paths stop once the bar is released; refresh also unregisters this callback.
        prerenderCallback = new RenderCallback() {
            @Override
            public void onRenderSuccess(View view) {
                if (released) {
                    return;
                }
                // The entry's preload task becomes the renderer for the delivered view.
                attachPrerenderView(prerenderManager.getPreloadTask(), view);
            }

            @Override
            public void onRenderFail(int code, String message) {
                if (released) {
                    return;
                }
                reportFailure(code, message);
            }
        };
        prerenderManager.addCallback(prerenderCallback);
    }

    /**
     * Off the main thread, the attach is re-posted to the container's queue. With no container it
     * falls through and reports 3004, which reportFailure itself moves to the main thread. The
     * adopted controller's events are routed through onEvent.
     */
    private void attachPrerenderView(final UgenSplashController controller, final View view) {
        if (container != null && Looper.myLooper() != Looper.getMainLooper()) {
            container.post(new Runnable() {
                @Override
                public void run() {
                    attachPrerenderView(controller, view);
                }
            });
            return;
        }
        if (released || view == null || container == null || controller == null) {
            reportFailure(3004, "topbar prerender attach invalid state");
            return;
        }
        renderer = controller;
        controller.setListener(innerListener);
        attached = true;
        topBarView = view;
        if (topBarView.getParent() instanceof ViewGroup) {
            ((ViewGroup) topBarView.getParent()).removeView(topBarView);
        }
        container.removeAllViews();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP;
        container.addView(topBarView, lp);
        container.bringToFront();
        logState("prerender_attach");
        notifyViewReady();
        updateVisibility();
    }

    /**
     * Moved to the main thread first. Errors from a replaced controller, or arriving after
     * release, are ignored.
     */
    private void onRenderError(final UgenSplashController controller, int code, String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onRenderError(controller, code, message);
                }
            });
            return;
        }
        if (released || renderer != controller) {
            return;
        }
        // Error 3006 of a dynamic render is retried once on the next frame when enabled.
        if (!prerenderEnabled || prerenderManager != null || code != 3006 || retryCount > 0) {
            reportFailure(code, message);
            return;
        }
        // Without a container there is nothing to post the retry to, so the failure is reported.
        if (container == null) {
            reportFailure(code, message);
            return;
        }
        // retryCount is never reset, so one instance retries at most once.
        retryCount++;
        boolean posted = container.post(new Runnable() {
            @Override
            public void run() {
                // Skips the retry if the bar was released, a view got attached, or the controller
                // changed while it waited.
                if (released || attached || renderer != controller) {
                    return;
                }
                controller.release();
                renderer = null;
                renderDynamicTopBar();
            }
        });
        // View.post returns false when the runnable could not be queued; the failure is then
        // reported instead.
        if (!posted) {
            reportFailure(code, message);
        }
    }

    private void logState(String stage) {
        String selfInfo = describeView(container);
        String childInfo = describeView(topBarView);
        String containerInfo = describeViewGroup(container);
    }

    /**
     * Joins "index:description" entries with " | "; an empty group gives "" and a null group gives
     * "null".
     */
    private String describeViewGroup(ViewGroup group) {
        if (group == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(" | ");
            }
            builder.append(i).append(":").append(describeView(group.getChildAt(i)));
        }
        return builder.toString();
    }

    /**
     * Example: FrameLayout{visibility=VISIBLE,id=-1,size=1080x200,measured=1080x200,layout=-1x-2},
     * where -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
     */
    private String describeView(View view) {
        if (view == null) {
            return "null";
        }
        String visibility = visibilityName(view.getVisibility());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        String layoutInfo = lp == null ? "null" : (lp.width + "x" + lp.height);
        return view.getClass().getSimpleName()
                + "{visibility=" + visibility
                + ",id=" + view.getId()
                + ",size=" + view.getWidth() + "x" + view.getHeight()
                + ",measured=" + view.getMeasuredWidth() + "x" + view.getMeasuredHeight()
                + ",layout=" + layoutInfo
                + "}";
    }

    /**
     * Any value other than the three constants is printed as its number.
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
     * Moved to the main thread. The first failure wins and later ones, or any after release, are
     * dropped. The render callback is told before the error listener.
     */
    private void reportFailure(final int code, final String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    reportFailure(code, message);
                }
            });
            return;
        }
        if (released || finished) {
            return;
        }
        finished = true;
        PrerenderError error = new PrerenderError(code, message);
        RenderCallback callback = renderCallback;
        if (callback != null) {
            callback.onRenderFail(code, message);
        }
        ErrorListener errorListener = listener;
        if (errorListener != null) {
            errorListener.onError(error);
        }
    }
}
