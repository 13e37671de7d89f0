package com.bytedance.sdk.openadsdk.abx.page;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bytedance.sdk.openadsdk.abx.link.AdLog;
import com.bytedance.sdk.openadsdk.abx.link.CountdownTickGate;
import com.bytedance.sdk.openadsdk.abx.link.PagePerformanceTracker;
import com.bytedance.sdk.openadsdk.abx.link.ParamsBuilder;
import com.bytedance.sdk.openadsdk.abx.link.PlaybackState;
import com.bytedance.sdk.openadsdk.core.JsAdListener;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.listener.EndcardClickListener;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An end card or aggregate end card page. It shows the end card through one part: the template
 * part when the ad carries an end-card template, else the web part loading the end-card URL. It
 * renders on init (marked as a prerender when the DSL asks for one), shows on the load event, and
 * turns the part's results and steps into the page's timings and page.* events.
 */
public class EndcardHost extends BasePage implements EndcardListener {

    private FrameLayout container;
    private ProgressBar loadingView;
    private EndcardComponent component;
    private EndcardWebController web;
    private UgenEndcardController ugen;
    private View renderView;
    private long startTime;
    private boolean showingEndcard;
    private boolean shown;

    public EndcardHost(AdSession session, PageRequest request) {
        super(session, request);
    }

    /** The page shows its own parts, not a presenter. */
    @Override
    protected boolean isAutoStart() {
        return false;
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void init(AdSession targetSession, PageRequest targetPageRequest) {
        super.init(targetSession, targetPageRequest);
        Context context = getHostContext();
        if (container == null && context != null) {
            container = new FrameLayout(context);
            container.setVisibility(View.INVISIBLE);
            loadingView = new ProgressBar(context);
            container.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            ViewGroup parent = getSession().getHost().getContentContainer();
            if (parent != null) {
                parent.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        AdModel adModel = getAdModel();
        if (adModel != null && adModel.getUgenEndcardTemplate() != null) {
            ugen = new UgenEndcardController(this, this);
            component = ugen;
        } else {
            web = new EndcardWebController(this, this);
            component = web;
        }
        startTime = System.currentTimeMillis();
        component.render(getRequest() != null && getRequest().isPrerender());
        component.onStart();
    }

    @Override
    public void onLoadEvent(LoadEvent event) {
        super.onLoadEvent(event);
        showingEndcard = true;
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        if (web != null) {
            setEndcardVisible(true);
            setEndcardActive(true);
            web.setFocused(true);
            web.playEndcard();
        }
        if (component != null && !shown) {
            shown = true;
            showEndcard(true, true);
        }
        if (component != null) {
            component.onVisible();
        }
    }

    @Override
    public void onHideEvent(LoadEvent event) {
        super.onHideEvent(event);
        showingEndcard = false;
        if (web != null) {
            web.pauseEndcard();
            web.setFocused(false);
            setEndcardVisible(false);
            setEndcardActive(false);
        }
        if (container != null) {
            container.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPlaybackState(PlaybackState state) {
        super.onPlaybackState(state);
        if (web != null && state != null) {
            web.setMuted(state.getMuted());
            if (state.getFinished()) {
                web.finishEndcard();
            }
        }
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        if (web != null) {
            web.setFocused(hasFocus);
        }
    }

    @Override
    public void destroy() {
        if (component != null) {
            if (web != null) {
                web.stopEndcard();
            }
            component.onClosed();
            component.release();
        }
        component = null;
        web = null;
        ugen = null;
        if (container != null && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        container = null;
        super.destroy();
    }

    /**
     * The user asks to close the end card. The part has the first say: a template shows its
     * overlay (whose close ends the page), a web page hears click_endcard_close and closes through
     * its script. False when the part can't, and the caller closes the page itself.
     */
    public boolean onCloseRequested() {
        if (component != null) {
            component.handleClose(true, 0, "close_button");
        }
        if (ugen != null) {
            return ugen.tryShowOverlay();
        }
        return web != null && web.tryCloseEndcard();
    }

    // What the parts call.

    String getLogTag() {
        return "EndcardHost:" + getPageId();
    }

    long getStartTime() {
        return startTime;
    }

    AdModel getAdModel() {
        return getRequest() == null ? null : getRequest().getModel();
    }

    Activity getActivity() {
        Context context = getHostContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    ViewGroup getContainer() {
        return container;
    }

    boolean isShowingEndcard() {
        return showingEndcard;
    }

    /** The aggregate end card is a template page that reports its own render result. */
    boolean isTemplateEndcard() {
        return "agg_endcard".equals(getType());
    }

    String getEndcardUrl() {
        AdModel adModel = getAdModel();
        if (adModel == null) {
            return null;
        }
        return isTemplateEndcard() ? adModel.getAggEndcardUrl() : adModel.getEndcardUrl();
    }

    String appendQueryParam(String url, String key, String value) {
        return url == null ? null : Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
    }

    /** Puts the web view under the loading view in the page's container. */
    void prepareRender() {
        if (container != null && renderView != null && renderView.getParent() == null) {
            container.addView(renderView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    void setEndcardVisible(boolean visible) {
        if (renderView != null) {
            renderView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (web != null) {
            web.setVisibleState(visible);
        }
    }

    /** An active end card's web view runs; an inactive one is paused. */
    void setEndcardActive(boolean active) {
        if (web == null) {
            return;
        }
        if (active) {
            web.resumeWebView(renderView);
        } else {
            web.stopWebView();
        }
    }

    /**
     * Tells the page's script to show the end card and shows it on the player. A forced show that
     * waits for the page is held until the page has loaded (the web part shows it then).
     */
    void showEndcard(boolean forceShow, boolean waitForLoad) {
        if (web != null) {
            JSONObject event = new JSONObject();
            put(event, "action", "show");
            put(event, "force", forceShow);
            web.sendControlEvent(event, forceShow, waitForLoad);
            if (forceShow && waitForLoad && !web.isPageLoaded()) {
                return;
            }
            web.showEndcard("endcard_page", forceShow);
        }
        if (component != null) {
            component.onShow();
        }
    }

    void onRenderStart(String type, View view, long renderStartTime) {
        renderView = view;
        PagePerformanceTracker tracker = getTimingTracker();
        if (tracker != null) {
            tracker.markRenderStart(getPageId(), renderStartTime);
        }
    }

    void onRenderSuccess(String type, View view, long renderStartTime) {
        onRenderReady();
    }

    /** The part rendered: the timing, the player and the runtime's rules hear it. */
    void onRenderReady() {
        hideLoading();
        PagePerformanceTracker tracker = getTimingTracker();
        if (tracker != null) {
            tracker.markRenderSuccess(getPageId(), System.currentTimeMillis());
        }
        if (component != null) {
            component.onRenderResult(true, 0, null);
        }
        notifyChange("render_finish", null);
    }

    /** The part failed to render (prerendering or not); the runtime's rules decide what follows. */
    void onRenderFailed(int code, String message, boolean preRender) {
        hideLoading();
        PagePerformanceTracker tracker = getTimingTracker();
        if (tracker != null) {
            tracker.markRenderFailed(getPageId(), System.currentTimeMillis(), code, message);
        }
        if (component != null) {
            component.onRenderResult(false, code, message);
        }
        Map<String, Object> payload = new HashMap<>();
        payload.put("code", code);
        payload.put("message", message);
        payload.put("prerender", preRender);
        notifyChange("render_error", payload);
    }

    void hideLoading() {
        if (loadingView != null && container != null) {
            container.removeView(loadingView);
        }
    }

    void addEndcardView(String type, View view, ViewGroup.LayoutParams params) {
        if (container == null || view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view, params);
    }

    void addOverlayView(View view, ViewGroup.LayoutParams params) {
        addEndcardView("overlay", view, params);
    }

    /** How a template's close button closes: the DSL page's closeType, "normal" by default. */
    String getCloseType() {
        JSONObject extras = getRequest() == null ? null : getRequest().getExtras();
        return extras == null ? "normal" : extras.optString("closeType", "normal");
    }

    /** Ends the page: the runtime hears page.finish with the reason. */
    void close(String reason) {
        notifyFinish(reason, 0);
    }

    /** What a template binds under "host": the page, the ad's show order and the close type. */
    JSONObject getHostData() {
        JSONObject data = new JSONObject();
        put(data, "page_id", getPageId());
        put(data, "show_order", getNextIndex());
        put(data, "close_type", getCloseType());
        return data;
    }

    /** An end card event for the runtime's rules, as page.notify_change with the data as payload. */
    void sendEvent(String event, JSONObject data) {
        Map<String, Object> payload = null;
        if (data != null) {
            payload = new HashMap<>();
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                payload.put(key, data.opt(key));
            }
        }
        notifyChange(event, payload);
    }

    /** The click parameters the page's script bridge adds to its clicks: the ad's show order. */
    Map<String, Object> getExtraParams() {
        return ParamsBuilder.build(new HashMap<String, Object>(), getNextIndex());
    }

    EndcardClickTracker getClickTracker(AdModel adModel) {
        return adModel == null ? null : new EndcardClickTracker(adModel);
    }

    void onRendererBound() {
        AdLog.info(getLogTag(), "script bridge bound");
    }

    /** The page's script asks for a popup or a paused countdown, as a playable's does. */
    JsAdListener getRendererListener() {
        return new JsAdListener() {
            @Override
            public void onShowRequested() {
                notifyChange("endcard_popup_show", null);
            }

            @Override
            public void onHide() {
                notifyChange("endcard_popup_hide", null);
            }

            @Override
            public int getCountdownSeconds() {
                CountdownTickGate gate = getSession() == null ? null : getSession().getState();
                return gate == null ? 0 : gate.getRemainSeconds();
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
                notifyChange("endcard_popup_render_finish", null);
            }
        };
    }

    /** What the page's script reads as its extra render data: the DSL page's own JSON. */
    JSONObject getRenderExtra() {
        return getRequest() == null ? null : getRequest().getExtras();
    }

    String getEventTag(AdModel adModel) {
        return adModel == null ? null : adModel.getEventTag();
    }

    // EndcardListener: each step of a part is a page.notify_change named after the step.

    @Override
    public void onVisible(String type, View view, String step) {
        notifyStep(step, type, null, null);
    }

    @Override
    public void onShown(String type, View view, String step) {
        notifyStep(step, type, null, null);
    }

    @Override
    public void onClosed(String type, View view, long visibleMs, String step) {
        notifyStep(step, type, "visible_ms", visibleMs);
    }

    @Override
    public void onPageFinished(String type, View view, String step) {
        notifyStep(step, type, null, null);
    }

    @Override
    public void onLoadUrl(String type, boolean preRender, View view, String url, String step) {
        notifyStep(step, type, "url", url);
    }

    @Override
    public void onMainFrameError(String type, View view, int code, String description, String url, String step) {
        notifyStep(step, type, "code", code);
    }

    @Override
    public void onRenderStart(String type, boolean preRender, View view, Object extra, String step) {
        onRenderStart(type, view, startTime);
        notifyStep(step, type, null, null);
    }

    @Override
    public void onRenderSuccess(String type, View view, String step) {
        notifyStep(step, type, null, null);
    }

    @Override
    public void onRenderFail(String type, View view, int code, String message, Object extra, String step) {
        notifyStep(step, type, "code", code);
    }

    private void notifyStep(String step, String type, String key, Object value) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("type", type);
        if (key != null) {
            payload.put(key, value);
        }
        notifyChange(step, payload);
    }

    private Context getHostContext() {
        AdSession session = getSession();
        return session == null || session.getHost() == null ? null : session.getHost().getHostContext();
    }

    private PagePerformanceTracker getTimingTracker() {
        return getSession() == null ? null : getSession().getTimingTracker();
    }

    private void setCountdownPaused(boolean paused) {
        CountdownTickGate gate = getSession() == null ? null : getSession().getState();
        if (gate != null) {
            gate.setPauseReason("playable_popup_request", paused);
        }
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // only a non-finite number is refused, and none is put
        }
    }

    /** Reports an end card's clicks and downloads for its ad, and ends the page when the user closes the end card. */
    public final class EndcardClickTracker {
        private final AdModel adModel;
        private final EndcardClickListener clickListener = new EndcardClickListener() {
            @Override
            public void onClick() {
                EndcardClickTracker.this.onClick();
            }

            @Override
            public void onEndcardClose() {
                close("endcard_close");
            }
        };

        EndcardClickTracker(AdModel adModel) {
            this.adModel = adModel;
        }

        public EndcardClickListener getClickListener() {
            return clickListener;
        }

        public void onClick() {
            AdEventReporter.sendEvent(getEventTag(adModel), "click", adModel);
            notifyChange("endcard_click", null);
        }

        public void onDownload() {
            AdEventReporter.sendEvent(getEventTag(adModel), "download_start", adModel);
        }
    }
}
