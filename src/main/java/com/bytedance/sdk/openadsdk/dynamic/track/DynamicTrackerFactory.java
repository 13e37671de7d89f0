/*
 * Builds the presenter for each page of a dynamic ad show, choosing it by the page config's type.
 * Landing-type pages get a popup controller that holds a landing page controller built from the
 * session host's context. "ad" pages get a video view over a reward page context, which is
 * registered with an optional RewardPageTracker under the page id. Every other page, including one
 * with a null config, becomes a playable page. A playable page receives PageCallback events
 * through a private relay that turns them into named JS events or flags on the page once the
 * relay's target is set.
 */
package com.bytedance.sdk.openadsdk.dynamic.track;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.bytedance.sdk.component.utils.WeakHandler;
import com.bytedance.sdk.openadsdk.adpage.container.AdView;
import com.bytedance.sdk.openadsdk.component.reward.controller.RewardPageContext;
import com.bytedance.sdk.openadsdk.component.reward.render.RewardRenderer;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.page.listener.PageCallback;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;
import com.bytedance.sdk.openadsdk.abx.page.AdSession;
import com.bytedance.sdk.openadsdk.flow.landingpage.LandingPages;
import com.bytedance.sdk.openadsdk.landingpage.LandingPageController;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public final class DynamicTrackerFactory implements TrackerFactory {

    /**
     * Manager factory handed to every playable page; the no-argument and tracker constructors use
     * a DefaultTrackerDelegate.
     */
    private final ManagerFactory delegate;
    /**
     * Null unless the factory is built with a tracker; when null, ad pages are still created but
     * not registered anywhere.
     */
    private final RewardPageTracker rewardTracker;

    public DynamicTrackerFactory() {
        this(new DefaultTrackerDelegate());
    }

    public DynamicTrackerFactory(ManagerFactory delegate) {
        this.delegate = delegate;
        this.rewardTracker = null;
    }

    /** The ad pages' contexts are registered with the show's reward tracker. */
    public DynamicTrackerFactory(RewardPageTracker rewardTracker) {
        this.delegate = new DefaultTrackerDelegate();
        this.rewardTracker = rewardTracker;
    }

    /** A landing page (the ad's own, or one standing for its end card) gets the landing presenter with its web view, an ad page the video presenter; other pages the playable one. */
    @Override
    public EndcardPresenter createTracker(AdSession session, PageConfig config) {
        if (config != null && LandingPages.isLandingType(config.getType())) {
            // A missing session or host yields a null context, which is still passed to the
            // landing page controller.
            Context context = session == null || session.getHost() == null ? null : session.getHost().getHostContext();
            EndcardPopupController controller = new EndcardPopupController();
            controller.setPopupView(new LandingPageController(context));
            return controller;
        }
        // Past this check the config is non-null, which createAdPresenter relies on when it reads
        // the model and extras without a null check.
        if ("ad".equals(config == null ? null : config.getType())) {
            return createAdPresenter(session, config);
        }
        // The relay and the page refer to each other: the page takes the relay at construction, so
        // the target is set afterwards, and callbacks arriving before setTarget are dropped.
        PlayableCallbackRelay callbackRelay = new PlayableCallbackRelay();
        PlayablePage playablePage = new PlayablePage(delegate, callbackRelay);
        callbackRelay.setTarget(playablePage);
        return playablePage;
    }

    /**
     * The video page of an "ad" page: its page context in the host's activity (its show order is its
     * material's place in the show, 1-based, and the reward tracker knows it under the page's id), its
     * renderer and its presenter. None without a host activity or a material.
     */
    private EndcardPresenter createAdPresenter(AdSession session, PageConfig config) {
        Context host = session == null || session.getHost() == null ? null : session.getHost().getHostContext();
        // Both a null host and a context that is not an Activity return null, so callers must
        // handle a missing presenter.
        if (!(host instanceof Activity) || config.getModel() == null) {
            return null;
        }
        // The handler ignores every message, and this relay never gets a target, so its forwarding
        // callbacks do nothing for this page.
        RewardPageContext pageContext = new RewardPageContext((Activity) host,
                new WeakHandler(Looper.getMainLooper(), message -> { }), config.getModel(), new PlayableCallbackRelay(), 1);
        pageContext.pageInfo = config;
        JSONObject binding = config.getExtras() == null ? null : config.getExtras().optJSONObject("materialBinding");
        // A binding index of 2 gives show order 3; no materialBinding gives -1, and a binding
        // without an index gives -1 + 1 = 0.
        pageContext.setAdShowOrder(binding == null ? -1 : binding.optInt("index", -1) + 1);
        if (rewardTracker != null) {
            // Registration happens before the renderer is created, so the tracker stores the
            // context as it is at this point; registerPage ignores a null page id.
            rewardTracker.registerPage(config.getPageId(), pageContext);
        }
        pageContext.renderer = new RewardRenderer(pageContext);
        return new AdView(pageContext, pageContext.renderer);
    }

    /**
     * Maps PageCallback calls onto the playable page: event callbacks become handleJsEvent calls,
     * front_end and video_business become boolean flags, and the lifecycle callbacks are left
     * empty.
     */
    private static final class PlayableCallbackRelay implements PageCallback {

        private PlayablePage target;

        @Override
        public boolean onTimeUpdate(long progress, boolean timeout) {
            // Always reports the time update as not handled.
            return false;
        }

        @Override
        public void onShowEndCard() {
            // The target is read once into a local so the null check and the call use the same
            // page.
            PlayablePage page = target;
            if (page != null) {
                page.handleJsEvent("show_endcard", null);
            }
        }

        @Override
        public void onFrontEndClosed() {
            PlayablePage page = target;
            if (page != null) {
                // Closing the front end sets the front_end flag to false.
                page.dispatchFlag("front_end", false);
            }
        }

        @Override
        public View getContentView() {
            return null;
        }

        @Override
        public void onInteractiveChanged(boolean interactive) {

        }

        @Override
        public void onVideoBusiness(boolean mute) {
            PlayablePage page = target;
            if (page != null) {
                page.dispatchFlag("video_business", mute);
            }
        }

        @Override
        public void onPageStart() {

        }

        @Override
        public void onPageResume() {

        }

        @Override
        public void onCommonCallback(int eventType) {
            PlayablePage page = target;
            if (page != null) {
                // eventType is sent under methodType; if the put fails, the error is reported and
                // the empty object is still delivered.
                JSONObject data = new JSONObject();
                try {
                    data.put("methodType", eventType);
                } catch (Throwable error) {
                    ErrorReporter.report(error, "", "", "",
                            47, "");
                }
                page.handleJsEvent("common_callback", data);
            }
        }

        @Override
        public void onStayDynamicByFrontEnd() {
            PlayablePage page = target;
            if (page != null) {
                page.handleJsEvent("stay_dynamic_by_front_end", null);
            }
        }

        @Override
        public void onPagePause() {

        }

        @Override
        public void onLandingPageError() {
            PlayablePage page = target;
            if (page != null) {
                page.handleJsEvent("landing_page_error", null);
            }
        }

        @Override
        public void onHappenInteraction(boolean triggered) {
            PlayablePage page = target;
            if (page != null) {
                JSONObject data = new JSONObject();
                try {
                    data.put("happenInteraction", triggered);
                } catch (Throwable error) {
                    ErrorReporter.report(error, "", "", "",
                            137, "");
                }
                page.handleJsEvent("playable_happen_interaction", data);
            }
        }

        @Override
        public void onLandingPageFail() {
            PlayablePage page = target;
            if (page != null) {
                page.handleJsEvent("land_page_fail", null);
            }
        }

        @Override
        public void onLandingPageTouch() {
            PlayablePage page = target;
            if (page != null) {
                page.handleJsEvent("land_page_touch", null);
            }
        }

        @Override
        public void onWebViewDownloadClick() {
            PlayablePage page = target;
            if (page != null) {
                page.handleJsEvent("webview_download_click", null);
            }
        }

        @Override
        public void onPlayableLoadingDismiss() {
            PlayablePage page = target;
            if (page != null) {
                page.handleJsEvent("playable_loading_dismiss", null);
            }
        }

        @Override
        public void onPageFinish() {

        }

        @Override
        public void onEvent(String eventName, JSONObject extra) {
            PlayablePage page = target;
            if (page != null) {
                // Generic events pass through under their own name with the extra object
                // unchanged.
                page.handleJsEvent(eventName, extra);
            }
        }

        @Override
        public List<AdModel> getAdModels() {
            // The relay holds no materials, so an empty immutable list is returned.
            return Collections.emptyList();
        }

        @Override
        public void onSaveInstanceState(Bundle bundle) {

        }

        void setTarget(PlayablePage page) {
            target = page;
        }
    }
}
