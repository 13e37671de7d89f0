/*
 * Drives a flow's pages one at a time on a single AdSession. start wires the session, the
 * countdown gate and the top bar. gotoPage then leaves the active page, creates or adopts a
 * prerendered page, binds it to the gate and the top bar, reports it to the tracker and the host,
 * and prerenders the following ad page. Page events, top bar clicks and countdown events all feed
 * dispatch, which runs matching flow rules through runAction. runAction can switch pages, close
 * the show or pause the gate. Once close or destroy sets the shared closed flag, events and
 * further actions stop.
 */
package com.bytedance.sdk.openadsdk.abx.link;

import android.view.View;

import com.bytedance.sdk.openadsdk.abx.page.AdPage;
import com.bytedance.sdk.openadsdk.abx.page.AdSession;
import com.bytedance.sdk.openadsdk.abx.page.BasePage;
import com.bytedance.sdk.openadsdk.abx.page.EndcardHost;
import com.bytedance.sdk.openadsdk.abx.page.LoadEvent;
import com.bytedance.sdk.openadsdk.abx.page.Page;
import com.bytedance.sdk.openadsdk.abx.page.PageFactory;
import com.bytedance.sdk.openadsdk.abx.projection.ProjectionController;
import com.bytedance.sdk.openadsdk.abx.projection.TopBarCallback;
import com.bytedance.sdk.openadsdk.core.model.AdEventData;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.dynamic.link.AdView;
import com.bytedance.sdk.openadsdk.dynamic.link.LinkEvent;
import com.bytedance.sdk.openadsdk.dynamic.track.DialogHost;
import com.bytedance.sdk.openadsdk.dynamic.track.DynamicTrackerFactory;
import com.bytedance.sdk.openadsdk.dynamic.track.RewardPageTracker;
import com.bytedance.sdk.openadsdk.dynamic.track.TrackerBuilder;
import com.bytedance.sdk.openadsdk.dynamic.track.TrackerFactory;
import com.bytedance.sdk.openadsdk.dynamiclink.diagnostics.DiagnosticsCollector;
import com.bytedance.sdk.openadsdk.dynamiclink.resolver.LinkResolver;
import com.bytedance.sdk.openadsdk.flow.dsl.ActionConfig;
import com.bytedance.sdk.openadsdk.flow.dsl.BuiltInBehaviorConfig;
import com.bytedance.sdk.openadsdk.flow.dsl.FlowConfig;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;
import com.bytedance.sdk.openadsdk.flow.dsl.RuleConfig;
import com.bytedance.sdk.openadsdk.flow.link.PageEvents;
import com.bytedance.sdk.openadsdk.flow.material.MaterialBinder;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Runs a flow: keeps the active page (its id in the PlaybackState), creates pages through the
 * PageFactory on one AdSession, owns the countdown gate, the projection controller and the top bar,
 * runs the rules' actions on page, top bar and countdown events, prerenders the next ad page, feeds
 * the performance tracker and sends the link events (ad_show, ad_click, ad_close, reward_verify,
 * dynamic_link_track) to the host.
 */
public final class PageController implements AdSession.EventBus.Listener, TopBarCallback,
        CountdownTickGate.SnapshotListener, CountdownTickGate.EventSink, CountdownTickGate.TimerExpiredListener {

    private final FlowConfig flow;
    private final DiagnosticsCollector diagnostics;
    private final AdView host;
    private final LinkResolver resolver;
    private final LinkRequest.Environment environment;
    private PagePerformanceTracker tracker;
    private PageFlow.PageSink callback;

    /**
     * Shared with the gate and the session. It holds the active page id, the finished flag, mute,
     * the seen ids and tags, and pages receive it through onPlaybackState.
     */
    private final PlaybackState playbackState = new PlaybackState();
    /**
     * Built on the same playback state object that this controller updates.
     */
    private final CountdownTickGate gate = new CountdownTickGate(playbackState);
    private final ProjectionController projection = new ProjectionController();
    private AdSession session;
    private PageFactory pageFactory;
    private Page activePage;
    private PageConfig activeConfig;
    private SpecPageInfo activeSpec;
    /**
     * Time of the last ad_show. A later render_error hands it back to the tracker to withdraw that
     * show stamp.
     */
    private long shownAt;
    /**
     * At most one hidden page waits here, keyed by prerenderedId. gotoPage adopts it only when the
     * target id matches, and every successful switch empties the slot.
     */
    private AdPage prerenderedPage;
    private String prerenderedId;
    /**
     * close and destroy set this flag, and nothing resets it. Each entry point checks it, so
     * nothing runs after the show ends.
     */
    private boolean closed;

    public PageController(FlowConfig flow, DiagnosticsCollector diagnostics, AdView host, LinkResolver resolver,
                          LinkRequest.Environment environment, PagePerformanceTracker tracker) {
        this.flow = flow;
        this.diagnostics = diagnostics;
        this.host = host;
        this.resolver = resolver;
        // A null environment becomes an empty one, so later getters need no null checks. Its
        // tracker builder, top bar and snapshot are then null.
        this.environment = environment == null ? new LinkRequest.Environment() : environment;
        this.tracker = tracker;
    }

    public void setPerformanceTracker(PagePerformanceTracker tracker) {
        this.tracker = tracker;
    }

    public void setCallback(PageFlow.PageSink callback) {
        this.callback = callback;
    }

    public String getActivePageId() {
        return activeConfig == null ? null : activeConfig.getPageId();
    }

    public CountdownTickGate.Snapshot getTickSnapshot() {
        // Captures the countdown, which LinkRequest can carry into a later start as its tick
        // snapshot.
        return gate.saveSnapshot();
    }

    /** Shows the given page (a restored one), else the flow's entry page. */
    public void start(String pageId) {
        TrackerBuilder builder = environment.getTrackerBuilder();
        TrackerFactory factory = builder == null || builder.getTrackerFactory() == null ? new DynamicTrackerFactory() : builder.getTrackerFactory();
        // Every page is created on this one session, which shares the playback state, the gate and
        // the tracker. start must run before gotoPage, dispatch or any event, because session and
        // pageFactory stay null until here.
        session = new AdSession(host, factory, playbackState, gate, tracker);
        session.getEventBus().addListener(this);
        pageFactory = new PageFactory(flow);
        gate.setSnapshotListener(this);
        gate.setEventSink(this);
        gate.setTimerExpiredListener(this);
        // Whenever the top bar reports skip or close as available, that button is marked as shown
        // in the tracker.
        projection.setStateListener(new ProjectionController.StateListener() {
            @Override
            public void onStateChanged(String key, boolean skipAvailable, boolean closeShown) {
                if (tracker != null && skipAvailable) {
                    tracker.markShow("skip", key, System.currentTimeMillis());
                }
                if (tracker != null && closeShown) {
                    tracker.markShow("close", key, System.currentTimeMillis());
                }
            }
        });
        // Recorded before the top bar is attached and before the first page is shown. It is false
        // when the flow has no top bar config.
        playbackState.setTag("initialHidden", flow.getTopBar() != null && flow.getTopBar().isInitialHidden());
        if (environment.getTopBar() != null) {
            projection.attachView(environment.getTopBar(), this);
        }
        // A restored id is used only if the flow still has that page. A null id, or one no longer
        // in the flow, falls back to the entry page.
        String target = pageId != null && flow.findPage(pageId) != null ? pageId : flow.getEntryPageId();
        // The total is set before the first page is bound, and bindSpecPage receives the same sum
        // again.
        gate.setTotalSeconds(totalSeconds());
        gotoPage(target);
        // The saved countdown belongs to the restored page, so it is restored once that page is bound.
        if (gate.restoreSnapshot(environment.getTickSnapshot()) && tracker != null) {
            // Only a snapshot that was actually restored updates the tracker's remaining skip time
            // for the target page.
            tracker.setRemainSkipTime(target, gate.getRemainSeconds());
        }
    }

    /**
     * Sums the max seconds of the pages whose countdown is enabled, counting negatives as 0. For
     * example, pages of 15 s, -1 s and a disabled 30 s give 15.
     */
    private int totalSeconds() {
        int total = 0;
        for (PageConfig page : flow.getPages()) {
            SpecPageInfo spec = new SpecPageInfo(page);
            total += spec.isCountdownEnabled() ? Math.max(spec.getSpecMaxSeconds(), 0) : 0;
        }
        return total;
    }

    /** Leaves the active page and shows the target; a missing target ends the show. */
    void gotoPage(String pageId) {
        // A null id, an id not in the flow, or a call after close ends the show instead of
        // switching.
        PageConfig config = pageId == null ? null : flow.findPage(pageId);
        if (config == null || closed) {
            close();
            return;
        }
        String previousId = getActivePageId();
        // The old page is finished and destroyed before the new one is created, so the gate and
        // the tracker never see two active pages.
        leaveActivePage();
        long now = System.currentTimeMillis();
        // A prerendered page is adopted only when its id is the target and the page is still held.
        boolean fromPrerender = pageId.equals(prerenderedId) && prerenderedPage != null;
        Page page;
        try {
            page = fromPrerender ? prerenderedPage : pageFactory.createPage(config, session);
        } catch (RuntimeException e) {
            ErrorReporter.report(e, "", "", "", 0, "");
            close();
            return;
        }
        // The prerender slot is emptied on every successful switch, whether or not it was used.
        prerenderedPage = null;
        prerenderedId = null;
        activePage = page;
        activeConfig = config;
        activeSpec = new SpecPageInfo(config);
        playbackState.setActivePageId(pageId);
        playbackState.setFinished(false);
        int index = flow.getPages().indexOf(config);
        // The gate learns the new page's spec before any page timer starts.
        gate.bindSpecPage(activeSpec, totalSeconds());
        // End cards start a close delay in milliseconds from their max seconds, so 5 becomes 5000.
        // Other pages without the shared countdown run their own timer in seconds, which ends in
        // onTimerExpired.
        if (isEndcard(config)) {
            gate.startEndcardCloseDelay(pageId, activeSpec.getSpecMaxSeconds() * 1000);
        } else if (!activeSpec.isCountdownEnabled()) {
            gate.startLocalTimer(pageId, activeSpec.getSpecMaxSeconds());
        }
        if (tracker != null) {
            tracker.recordEnter(config, index, fromPrerender, previousId, gate.getRemainSeconds(), now);
            tracker.markRenderStart(pageId, now);
            List<AdModel> materials = new MaterialBinder().listMaterials(flow.getModel());
            // The material's position in the flow's list goes to the tracker. A model not in the
            // list (index -1), or a null list, records nothing.
            int materialIndex = materials == null ? -1 : materials.indexOf(config.getModel());
            if (materialIndex >= 0) {
                tracker.setMaterialIndex(pageId, materialIndex);
            }
        }
        // A prerendered page has already rendered, so its top bar countdown is not held pending.
        showTopBar(page, config, !fromPrerender);
        // Only fresh pages are initialised here. A prerendered page already got init and the
        // playback state in prerenderNext.
        if (!fromPrerender) {
            page.init(session, null);
            page.onPlaybackState(playbackState);
        }
        page.onLoadEvent(LoadEvent.PAGE);
        if (callback != null) {
            callback.onPage(config);
        }
        TrackerBuilder builder = environment.getTrackerBuilder();
        if (builder != null && builder.getPageEventListener() != null) {
            builder.getPageEventListener().onOpenPage(config);
        }
        // ad_show is sent only when the tracker accepts the show stamp, and never without a
        // tracker. shownAt keeps that time for a later render_error.
        if (tracker != null && tracker.tryMarkShow(pageId, now)) {
            shownAt = now;
            sendLinkEvent("ad_show", null);
        }
        // The page after this one in list order is prerendered, whatever page the rules go to
        // next.
        prerenderNext(index);
    }

    private static boolean isEndcard(PageConfig config) {
        return "endcard".equals(config.getType()) || "agg_endcard".equals(config.getType());
    }

    /**
     * The top bar of the entered page: its route, Skip where its spec allows a next ad and Close
     * otherwise, its place among the ads seen so far, and its countdown held back until a page that
     * renders now has rendered.
     */
    private void showTopBar(Page page, PageConfig config, boolean renders) {
        if (page instanceof BasePage) {
            // The page's next index is added to the seen ids that the top bar's multi-ad state
            // reads.
            playbackState.addSeenId(((BasePage) page).getNextIndex());
        }
        projection.setRoute(config.getPageId(), config.getType(), config.getModel() == null ? null : config.getModel().getMaterialInfo());
        // Skip is enabled only where the page's spec allows a next ad.
        projection.setEnabled(activeSpec.isNextAdAvailable());
        projection.setMultipleAds(playbackState, false, 0, 0);
        projection.setPending(config.getPageId(), renders);
    }

    private void leaveActivePage() {
        if (activePage == null) {
            return;
        }
        String pageId = getActivePageId();
        // The finished flag is set before the gate and the tracker are told. The page hides before
        // it is destroyed.
        playbackState.setFinished(true);
        gate.onPageFinished(pageId);
        if (tracker != null) {
            tracker.markFinish(pageId, System.currentTimeMillis());
        }
        activePage.onHideEvent(LoadEvent.PAGE);
        activePage.destroy();
        TrackerBuilder builder = environment.getTrackerBuilder();
        if (builder != null && builder.getPageEventListener() != null) {
            builder.getPageEventListener().onClosePage(pageId);
        }
        activePage = null;
        activeConfig = null;
    }

    /** The next page of the chain, when it is an ad page marked for prerender, loads hidden. */
    private void prerenderNext(int index) {
        List<PageConfig> pages = flow.getPages();
        // The last page, or a page not in the list (index -1), prerenders nothing.
        if (index < 0 || index + 1 >= pages.size()) {
            return;
        }
        PageConfig next = pages.get(index + 1);
        if (!next.isPrerender() || !"ad".equals(next.getType())) {
            return;
        }
        try {
            Page page = pageFactory.createPage(next, session);
            page.init(session, null);
            page.onPlaybackState(playbackState);
            if (tracker != null) {
                tracker.recordPrerender(next, index + 1, System.currentTimeMillis());
            }
            // The page is kept only when it is an AdPage whose load succeeds; anything else is
            // destroyed at once. A later prerender overwrites the slot.
            if (page instanceof AdPage && ((AdPage) page).load(null)) {
                prerenderedPage = (AdPage) page;
                prerenderedId = next.getPageId();
            } else {
                page.destroy();
            }
        } catch (RuntimeException e) {
            // A failed prerender is reported and skipped, and the shown page stays.
            ErrorReporter.report(e, "", "", "", 0, "");
        }
    }

    /** Ends the show: the track event, then the host closes. */
    public void close() {
        // The flag is set before any event is sent, so a rule or host callback that reacts to
        // those events cannot close the show twice.
        if (closed) {
            return;
        }
        closed = true;
        String pageId = getActivePageId();
        // The tracker's summary event for the last page goes out before ad_close, and both come
        // before the host closes.
        TrackEvent trackEvent = tracker == null ? null : tracker.buildTrackEvent(pageId);
        if (trackEvent != null) {
            sendLinkEvent(trackEvent.getName(), trackEvent.getData());
        }
        sendLinkEvent("ad_close", null);
        host.closeAndFinish();
    }

    private void sendLinkEvent(String name, JSONObject data) {
        LinkEvent event = new LinkEvent(name, data);
        TrackerBuilder builder = environment.getTrackerBuilder();
        // Each link event goes to the reward tracker first, if there is one, and then to the host.
        if (builder != null && builder.getRewardTracker() != null) {
            builder.getRewardTracker().onEvent(event);
        }
        host.onLinkEvent(event);
    }

    /** Runs the actions of every rule whose event matches; true when one matched. */
    boolean dispatch(String name, String pageId, String value) {
        boolean matched = false;
        for (RuleConfig rule : flow.getRules()) {
            JSONObject on = rule == null ? null : rule.getEvent();
            // A rule names its trigger by name, else by type. For example, a rule on topbar.click
            // with args value skip matches only a skip click. An empty or missing pageId matches
            // any page, and an empty or missing value matches any value.
            if (on == null || !name.equals(on.optString("name", on.optString("type", null)))) {
                continue;
            }
            String rulePage = on.optString("pageId", "");
            if (!rulePage.isEmpty() && !rulePage.equals(pageId)) {
                continue;
            }
            JSONObject args = on.optJSONObject("args");
            String ruleValue = args == null ? on.optString("value", null) : args.optString("value", null);
            if (ruleValue != null && !ruleValue.isEmpty() && !ruleValue.equals(value)) {
                continue;
            }
            matched = true;
            for (ActionConfig action : rule.getActions()) {
                // closed is checked again before each action. After a page.close, no later action
                // of this or any following rule runs, though later rules still count as matched.
                if (action != null && !closed) {
                    runAction(action);
                }
            }
        }
        return matched;
    }

    void runAction(ActionConfig action) {
        JSONObject args = action.getJson() == null ? new JSONObject() : action.getJson();
        String type = String.valueOf(action.getType());
        switch (type) {
            case "page.goto":
                // The target comes from id, else from pageId. If neither is set the target is
                // null, which closes the show.
                gotoPage(args.optString("id", args.optString("pageId", null)));
                break;
            case "page.close":
                close();
                break;
            case "topbar.next_ad":
                // The defaults show the next-ad control at once: show is true and delay is 0.
                projection.setNextAdReady(playbackState, args.optBoolean("show", true), args.optInt("delay", 0));
                break;
            case "report.send":
                String event = args.optString("event", args.optString("name", ""));
                // A reported ad_click is also marked in the tracker as a page click on the active
                // page.
                if ("ad_click".equals(event) && tracker != null) {
                    tracker.markClick("page", getActivePageId(), System.currentTimeMillis());
                }
                sendLinkEvent(event, args);
                break;
            case "dialog.show":
            case "dialog.dismiss":
                // The dialog is switched on the page's dialog host if the page has one. The gate
                // is told in every case, with no payload.
                DialogHost dialogHost = activePage == null ? null : activePage.getDialogHost();
                if (dialogHost != null) {
                    dialogHost.setPopupVisible("dialog.show".equals(type));
                }
                gate.onDialogVisibilityChanged(getActivePageId(), "dialog.show".equals(type), null);
                break;
            case "page.mute":
            case "topbar.mute":
            case "page.unmute":
            case "topbar.unmute":
                // The suffix decides: page.mute and topbar.mute mute, and both unmute types
                // unmute.
                setMuted(type.endsWith(".mute"));
                break;
            case "page.change_play_status":
            case "topbar.change_countdown_status":
                // Each action type is passed as its own pause reason. The value is read from
                // paused, else pause, and defaults to false.
                gate.setPauseReason(type, args.optBoolean("paused", args.optBoolean("pause", false)));
                break;
            default:
                break;
        }
    }

    private void setMuted(boolean muted) {
        // Mute is stored in the playback state first, then pushed to the top bar and the active
        // page.
        playbackState.setMuted(muted);
        projection.updatePlayback(playbackState);
        if (activePage != null) {
            activePage.onPlaybackState(playbackState);
        }
    }

    /** A page event: page.finish ends the page in the gate, then the rules run. */
    @Override
    @SuppressWarnings("unchecked")
    public void onEvent(PageEvents event) {
        String pageId = event.getPageId();
        // Events from any other page, such as a prerendered page that is not shown, are dropped,
        // and so is every event after close.
        if (closed || pageId == null || !pageId.equals(getActivePageId())) {
            return;
        }
        Map<String, Object> data = event.getData();
        if ("page.finish".equals(event.getName())) {
            // The gate hears page.finish before any rule runs.
            gate.onPageFinished(pageId);
        }
        // The data's name becomes the rule value. For example, page.notify_change with name
        // render_finish matches rules whose value is render_finish or empty.
        String value = data == null || data.get("name") == null ? null : String.valueOf(data.get("name"));
        if ("page.notify_change".equals(event.getName()) && value != null) {
            onPageChange(pageId, value, data.get("payload") instanceof Map ? (Map<String, Object>) data.get("payload") : null);
        }
        dispatch(event.getName(), pageId, value);
    }

    /** A page's change: its render result goes to the tracker and the top bar, its loading, interaction, popup and skip moments to the gate. */
    private void onPageChange(String pageId, String name, Map<String, Object> payload) {
        // On playable pages, dialog, stay and skip changes go to the playable handlers; on other
        // pages they go to the landing-page handlers.
        boolean playable = activeSpec != null && activeSpec.isPlayableAvailable();
        switch (name) {
            case "render_finish":
                if (tracker != null) {
                    tracker.markRenderSuccess(pageId, System.currentTimeMillis());
                }
                // A finished render lifts the hold on the top bar countdown that showTopBar set.
                projection.setPending(pageId, false);
                break;
            case "render_error":
                if (tracker != null) {
                    // A failed render withdraws the show stamp recorded with ad_show.
                    tracker.clearShowStamp(pageId, shownAt);
                }
                break;
            case "loading_hidden":
                gate.onLoadingHidden(pageId, payload);
                break;
            case "landingpage_interaction":
                gate.onLandingPageInteraction(pageId, payload);
                break;
            case "landingpage_popup_show_fail":
                gate.onLandingPopupShowFailed(pageId, payload);
                break;
            case "playable_loading_complete":
                gate.onPlayableLoadingComplete(pageId, payload);
                break;
            case "playable_loading_hidden":
                gate.onPlayableLoadingHidden(pageId, payload);
                break;
            case "playable_interaction":
                gate.onPlayableInteraction(pageId, payload);
                break;
            case "playable_popup_show_fail":
                gate.onPlayablePopupShowFailed(pageId, payload);
                break;
            case "dialog_show":
            case "dialog_dismiss":
                if (playable) {
                    gate.onPlayablePopupPausedChanged(pageId, "dialog_show".equals(name), payload);
                } else {
                    gate.onDialogVisibilityChanged(pageId, "dialog_show".equals(name), payload);
                }
                break;
            case "stay_current":
                if (playable) {
                    gate.onStayCurrent(pageId, payload);
                } else {
                    gate.onStayCurrentLanding(pageId, payload);
                }
                break;
            case "request_skip_next":
                if (playable) {
                    gate.onSkipNextFinished(pageId, payload);
                } else {
                    gate.onLandingSkipNext(pageId, payload);
                }
                break;
            default:
                break;
        }
    }

    /** A top bar click runs its topbar.click rules; close, sound and skip fall back to the built-in behaviour. */
    @Override
    public void onEvent(View view, String event, AdEventData data, Map<String, Object> extra) {
        String pageId = getActivePageId();
        if (closed || event == null) {
            return;
        }
        // Skip and close clicks are marked in the tracker before anything decides how to handle
        // them.
        if (tracker != null && ("skip".equals(event) || "close".equals(event))) {
            tracker.markClick(event, pageId, System.currentTimeMillis());
        }
        RewardPageTracker rewards = environment.getTrackerBuilder() == null ? null : environment.getTrackerBuilder().getRewardTracker();
        if (rewards != null && "skip".equals(event)) {
            // The skipped page's video stops; its close and skip are reported as they stand now.
            rewards.switchPage(pageId);
            rewards.skipPage(pageId);
            rewards.reportSkip(pageId);
        }
        // When an end card page takes the close request itself, no rule or built-in close runs.
        if ("close".equals(event) && activePage instanceof EndcardHost && ((EndcardHost) activePage).onCloseRequested()) {
            return;
        }
        // Matching topbar.click rules replace the built-in handling. So does a close caused while
        // those rules run.
        if (dispatch("topbar.click", pageId, event) || closed) {
            return;
        }
        // Without a builtInBehavior object in the DSL the runtime handles the clicks itself.
        BuiltInBehaviorConfig builtIn = flow.getDsl() == null || !flow.getDsl().has("builtInBehavior") ? null : flow.getBuiltInBehavior();
        // With a builtInBehavior config, the built-in close and sound run only where that config
        // enables them. A skip that no rule matched always becomes a page.finish dispatch.
        if ("close".equals(event) && (builtIn == null || builtIn.isCloseClickBuiltIn())) {
            close();
        } else if ("sound".equals(event) && (builtIn == null || builtIn.isSoundClickBuiltIn())) {
            setMuted(!playbackState.getMuted());
        } else if ("skip".equals(event)) {
            dispatch("page.finish", pageId, null);
        }
    }

    @Override
    public boolean isClosable() {
        // The show becomes closable once no countdown seconds remain; a remainder of 0 or below
        // allows close and back.
        return gate.getRemainSeconds() <= 0;
    }

    @Override
    public boolean isEnabled() {
        return !closed;
    }

    @Override
    public boolean isMuted() {
        return playbackState.getMuted();
    }

    @Override
    public boolean isVisible() {
        // This is false between leaving one page and entering the next.
        return activePage != null;
    }

    @Override
    public void onSnapshotChanged(CountdownState state) {
        // Each snapshot refreshes closability and the countdown shown on the top bar.
        projection.setClosable(playbackState, isClosable());
        projection.updateCountdown(state);
        if (state != null && state.getDuration() > 0) {
            // The host's progress is the elapsed share. For example, 30 s total with 12 s left
            // gives 1 - 12/30 = 0.6. A zero duration skips the update, avoiding division by zero.
            host.updateProgress(1f - (float) state.getRemaining() / state.getDuration());
        }
    }

    /** A countdown event (e.g. request_auto_next) runs the rules named after it. */
    @Override
    public void onEvent(String pageId, String eventName, Map<String, Object> payload) {
        if (!closed && "show_wait_tips".equals(eventName) && payload != null) {
            // The wait tips of a playable in a multi-ad show: the seconds until it goes on to the next ad.
            projection.setMultipleAds(playbackState, true, ((Number) payload.get("autoNextRemainSeconds")).intValue(),
                    ((Number) payload.get("autoToNextTime")).intValue());
        }
        // Countdown events reach rules under a countdown. prefix; for example, request_auto_next
        // matches rules on countdown.request_auto_next.
        if (!closed && eventName != null) {
            dispatch("countdown." + eventName, pageId, null);
        }
    }

    /** A page's own timer ran out: the page finishes. */
    @Override
    public void onTimerExpired(String pageId) {
        // A timer from a page that is no longer active is ignored.
        if (!closed && pageId.equals(getActivePageId())) {
            gate.onPageFinished(pageId);
            dispatch("page.finish", pageId, null);
        }
    }

    /** Back closes the show once the countdown is over; before that it is ignored. */
    public void onBackPressed() {
        if (!closed && isClosable()) {
            close();
        }
    }

    public void setHostVisible(boolean visible) {
        // Hiding the host adds the host_invisible pause reason, and showing it removes that
        // reason.
        gate.setPauseReason("host_invisible", !visible);
        if (activePage != null) {
            if (visible) {
                activePage.onLoadEvent(LoadEvent.HOST);
            } else {
                activePage.onHideEvent(LoadEvent.HOST);
            }
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (activePage != null) {
            activePage.onFocusChanged(hasFocus);
        }
    }

    public void destroy() {
        // closed is set first, so events raised while the pages are torn down are dropped. Unlike
        // close, this sends no ad_close and does not ask the host to close.
        closed = true;
        if (activePage != null) {
            activePage.destroy();
            activePage = null;
        }
        if (prerenderedPage != null) {
            prerenderedPage.destroy();
            prerenderedPage = null;
        }
        gate.destroy();
        projection.release();
    }
}
