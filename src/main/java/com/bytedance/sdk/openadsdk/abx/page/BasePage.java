/*
 * Shared base for pages: it keeps the session and request, builds a presenter from the session's
 * factory on init, and places the presenter's view in the host's content container. Lifecycle
 * callbacks for load, hide, error, playback state and focus are forwarded to the presenter when
 * one exists, with local flags updated around them. Page events go out on the session's event bus
 * tagged with the request's page id. RenderListener turns presenter render and playback callbacks
 * into those events and into timing marks, and destroy releases the presenter and detaches its
 * view.
 */
package com.bytedance.sdk.openadsdk.abx.page;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;
import com.bytedance.sdk.openadsdk.flow.link.LinkUtils;
import com.bytedance.sdk.openadsdk.flow.link.PageEvents;
import com.bytedance.sdk.openadsdk.abx.link.PlaybackState;
import com.bytedance.sdk.openadsdk.dynamic.track.DialogHost;
import com.bytedance.sdk.openadsdk.dynamic.track.EndcardPresenter;
import com.bytedance.sdk.openadsdk.dynamic.track.PopupCallback;
import com.bytedance.sdk.openadsdk.dynamic.track.TrackerFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BasePage implements Page {

    private final AdSession session;
    private final PageRequest request;
    /**
     * Created during init through the session's factory when isAutoStart is true; stays null if
     * creation fails, and every forwarding method then skips it.
     */
    private EndcardPresenter presenter;
    /**
     * Set only after the presenter view has been added to the host container, and cleared by
     * removePageView.
     */
    private View pageView;
    /**
     * init sets initialized, onPlaybackState sets playing and onLoadEvent sets loading;
     * onHideEvent and onErrorEvent clear loading, onErrorEvent also clears playing, and destroy
     * resets all three.
     */
    private boolean initialized;
    private boolean playing;
    private boolean loading;

    protected BasePage(AdSession session, PageRequest request) {
        this.session = session;
        this.request = request;
    }

    private void removePageView() {
        View currentView = pageView;
        if (currentView == null) {
            return;
        }
        Object parent = currentView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(currentView);
        }
        pageView = null;
    }

    /**
     * Subclasses can return false to skip presenter creation in init; page.init is still
     * dispatched.
     */
    protected boolean isAutoStart() {
        return true;
    }

    @Override
    public View getView() {
        return pageView;
    }

    @Override
    public void destroy() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        removePageView();
        initialized = false;
        playing = false;
        loading = false;
    }

    @Override
    public String getType() {
        return request == null ? null : request.getType();
    }

    @Override
    public String getPageId() {
        return request == null ? null : request.getPageId();
    }

    @Override
    public DialogHost getDialogHost() {
        if (presenter instanceof DialogHost) {
            return (DialogHost) presenter;
        }
        return null;
    }

    @Override
    public boolean canShowDialog() {
        // Calls the presenter's showDialog and reports its result; false when the presenter is not
        // a DialogHost.
        return presenter instanceof DialogHost && ((DialogHost) presenter).showDialog();
    }

    protected View getCurrentView() {
        return pageView;
    }

    protected PageRequest getRequest() {
        return request;
    }

    protected AdSession getSession() {
        return session;
    }

    @Override
    public void onHideEvent(LoadEvent event) {
        if (presenter != null) {
            presenter.onHideEvent(event);
        }
        loading = false;
    }

    /**
     * Reads extras.materialBinding.index and adds one, so index 2 yields 3; a missing binding, a
     * missing index or a negative value yields -1.
     */
    public int getNextIndex() {
        JSONObject targetExtras = request == null ? null : request.getExtras();
        JSONObject materialBinding = targetExtras == null ? null : targetExtras.optJSONObject("materialBinding");
        int materialIndex = materialBinding == null ? -1 : materialBinding.optInt("index", -1);
        if (materialIndex < 0) {
            return -1;
        }
        return materialIndex + 1;
    }

    public EndcardPresenter getPlayer() {
        return presenter;
    }

    @Override
    public void init(AdSession targetSession, PageRequest targetPageRequest) {
        initialized = true;
        if (isAutoStart()) {
            createPresenter();
        }
        dispatchPageEvent("page.init", null);
    }

    /**
     * Fills the host's content container with the presenter's view; if the presenter, session,
     * host, view or container is missing, pageView keeps its previous value.
     */
    private void attachPresenterView() {
        if (presenter == null || session == null || session.getHost() == null) {
            return;
        }
        View playerView = presenter.getView();
        ViewGroup container = session.getHost().getContentContainer();
        if (playerView == null || container == null) {
            return;
        }
        Object parent = playerView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(playerView);
        }
        // FrameLayout.LayoutParams match the FrameLayout container, so it
        // needs no conversion. Other containers get MarginLayoutParams.
        if (container instanceof FrameLayout) {
            container.addView(playerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            container.addView(playerView, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        pageView = playerView;
    }

    @Override
    public void onPlaybackState(PlaybackState state) {
        // playing is set even when there is no presenter to prepare.
        playing = true;
        if (presenter != null) {
            presenter.prepare(state);
        }
    }

    @Override
    public void onErrorEvent(ErrorEvent event) {
        if (presenter != null) {
            presenter.onErrorEvent(event);
        }
        playing = false;
        loading = false;
    }

    @Override
    public void onLoadEvent(LoadEvent event) {
        // Stays true until onHideEvent or onErrorEvent clears it.
        loading = true;
        if (presenter != null) {
            presenter.onLoadEvent(event);
        }
    }

    /**
     * Publishes page.finish with the reason and numeric code; RenderListener passes 0 for a normal
     * play_complete.
     */
    public void notifyFinish(String reason, int code) {
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("reason", reason);
        eventData.put("code", code);
        dispatchPageEvent("page.finish", eventData);
    }

    /**
     * Drops the event when there is no session or event bus; the source is "page" and the page id
     * comes from the request, null without one.
     */
    private void dispatchPageEvent(String eventName, Map<String, Object> eventData) {
        if (session == null || session.getEventBus() == null) {
            return;
        }
        session.getEventBus().dispatch(PageEvents.create("page", eventName, getPageId(), eventData));
    }

    /**
     * payload may be null, as it is for render_finish.
     */
    public void notifyChange(String name, Map<String, Object> payload) {
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("name", name);
        eventData.put("payload", payload);
        dispatchPageEvent("page.notify_change", eventData);
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        // Focus changes reach only presenters that are DialogHosts.
        if (presenter instanceof DialogHost) {
            ((DialogHost) presenter).onFocusChanged(hasFocus);
        }
    }

    /**
     * Leaves presenter null when the session has no factory, there is no request, or the factory
     * returns null; in each case no view is attached.
     */
    private void createPresenter() {
        if (session == null || session.getPresenterFactory() == null) {
            return;
        }
        if (request == null) {
            return;
        }
        TrackerFactory presenterFactory = session.getPresenterFactory();
        // The presenter gets a fresh PageConfig copied from the request (with its bound material
        // and landing page), not the factory's config.
        PageConfig pageConfig = new PageConfig();
        pageConfig.setPageId(request.getPageId());
        pageConfig.setType(request.getType());
        pageConfig.setIndex(request.getIndex());
        pageConfig.setExtras(request.getExtras());
        pageConfig.setSourceId(request.getSourceId());
        pageConfig.setWidth(request.getWidth());
        pageConfig.setHeight(request.getHeight());
        pageConfig.setEndcardFlag(request.shouldShowEndcard());
        pageConfig.setModel(request.getModel());
        pageConfig.setLandingPage(request.getLandingPage());
        presenter = presenterFactory.createTracker(session, pageConfig);
        if (presenter == null) {
            return;
        }
        // The callback is set before init so that anything the presenter reports while
        // initialising already reaches the listener.
        presenter.setCallback(new RenderListener(this));
        presenter.init(session, pageConfig);
        attachPresenterView();
    }

    private void reportRender(String type) {
        // Stamps the wall-clock time at which the presenter reports; nothing is recorded without a
        // session or timing tracker.
        if (session != null && session.getTimingTracker() != null) {
            session.getTimingTracker().markRenderSuccess(type, System.currentTimeMillis());
        }
    }

    private void reportError(String type, int code, String message) {
        if (session != null && session.getTimingTracker() != null) {
            session.getTimingTracker().markRenderFailed(type, System.currentTimeMillis(), code, message);
        }
    }

    /**
     * Turns presenter callbacks into page events and timing marks. The page is held weakly so the
     * presenter's callback does not keep it reachable; once it is collected every callback returns
     * without effect.
     */
    private static final class RenderListener implements PopupCallback {

        private final WeakReference<BasePage> pageRef;

        private RenderListener(BasePage targetPage) {
            pageRef = new WeakReference<>(targetPage);
        }

        @Override
        public void onRenderFinish(String type) {
            BasePage currentPage = pageRef.get();
            if (currentPage == null) {
                return;
            }
            currentPage.reportRender(type);
            currentPage.notifyChange("render_finish", null);
        }

        /**
         * A play error ends the page with its code but, unlike a render error, records no timing
         * failure.
         */
        @Override
        public void onPlayError(String type, int code, String message) {
            BasePage currentPage = pageRef.get();
            if (currentPage == null) {
                return;
            }
            currentPage.notifyFinish("play_error", code);
        }

        /**
         * Records the failure with the timing tracker, then publishes render_error with the code
         * and message; the page is not finished.
         */
        @Override
        public void onRenderError(String type, int code, String message) {
            BasePage currentPage = pageRef.get();
            if (currentPage == null) {
                return;
            }
            currentPage.reportError(type, code, message);
            Map<String, Object> eventData = new HashMap<>();
            eventData.put("code", code);
            eventData.put("message", message);
            currentPage.notifyChange("render_error", eventData);
        }

        @Override
        public void onEvent(String type, String event, Map<String, Object> data) {
            BasePage currentPage = pageRef.get();
            if (currentPage == null) {
                return;
            }
            if ("play_complete".equals(event)) {
                currentPage.notifyFinish("play_complete", 0);
                return;
            }
            if ("play_error".equals(event)) {
                currentPage.notifyFinish("play_error", extractCode(data));
                return;
            }
            if ("play_timeout".equals(event)) {
                currentPage.notifyFinish("play_timeout", extractCode(data));
                return;
            }
            if ("start_timeout".equals(event)) {
                currentPage.reportError(type, extractCode(data), "start_timeout");
                currentPage.notifyFinish("start_timeout", extractCode(data));
                return;
            }
            if ("render_timeout".equals(event)) {
                currentPage.reportError(type, extractCode(data), "render_timeout");
                currentPage.notifyChange("render_timeout", data);
                return;
            }
            if ("show_next_ad".equals(event)) {
                currentPage.notifyChange("show_next_ad", data);
                return;
            }
            if ("hide_next_ad".equals(event)) {
                currentPage.notifyChange("hide_next_ad", data);
                return;
            }
            currentPage.notifyChange(event, data);
        }

        /**
         * Reads the data's code through LinkUtils, passing 0 as the default.
         */
        private int extractCode(Map<String, Object> data) {
            return LinkUtils.getInt(data, "code", 0);
        }
    }
}
