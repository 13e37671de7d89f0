/*
 * Turns a flow DSL JSON object, optionally wrapped under dynamic_link_dsl, into a FlowConfig
 * holding pages, top bar, built-in behavior, static config, rules and an action registry.
 * parseFlow drives the whole parse: it reads all pages, lets a per-ad ResolveState mark end-card
 * pages that cannot be shown for this ad, then walks the page chain from the entry page along
 * finish-time goto targets. Events from the root, the top bar and each chained page are then
 * copied, tagged with their page id, and have gotos to excluded pages redirected or turned into
 * page.close before they become rules. Chain resolution and event collection both read the
 * exclusion set, so it is filled first.
 */
package com.bytedance.sdk.openadsdk.flow.dsl;

import com.bytedance.sdk.openadsdk.flow.material.MaterialBinder;
import com.bytedance.sdk.openadsdk.flow.type.ActionTypeResolver;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.model.AdTypeUtils;
import com.bytedance.sdk.openadsdk.core.model.MaterialInfo;
import com.bytedance.sdk.openadsdk.core.model.TopBarParser;
import com.bytedance.sdk.openadsdk.core.settings.SettingsHolder;
import com.safedk.android.internal.partials.PangleNetworkBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; all per-parse state lives in the ResolveState that parseFlow creates, so each
 * call starts fresh.
 */
public final class FlowConfigParser {

    /**
     * Never returns null: a null input yields an empty FlowConfig whose raw is null. Only pages
     * reached by the chain, and only their events, end up in the result.
     */
    public FlowConfig parseFlow(JSONObject raw, AdModel ad) throws JSONException {
        FlowConfig config = new FlowConfig();
        JSONObject dsl = unwrapDynamicLinkDsl(raw);
        config.setRaw(dsl);

        if (dsl == null) {
            return config;
        }

        // Each id falls back from the long key to the short one, e.g. {"id":"f1"} gives flowId
        // "f1" and {} gives null.
        config.setFlowId(dsl.optString("flowId", dsl.optString("id", null)));
        config.setDslVersion(dsl.optString("dslVersion", dsl.optString("version", null)));
        config.setEntryPageId(dsl.optString("entryPageId", dsl.optString("entryPage", null)));
        config.setTopBar(parseTopBar(dsl.optJSONObject("topBar")));
        config.setBuiltInBehavior(parseBuiltInBehavior(dsl.optJSONObject("builtInBehavior")));
        config.setStaticConfig(parseStaticConfig(dsl.optJSONObject("staticConfig")));

        JSONArray pageArray = dsl.optJSONArray("pages");
        List<PageConfig> allPages = new ArrayList<>();
        // Entries that are not JSON objects make parsePage return null and are dropped here.
        if (pageArray != null) {
            for (int i = 0; i < pageArray.length(); i++) {
                PageConfig page = parsePage(pageArray.optJSONObject(i));
                if (page != null) {
                    allPages.add(page);
                }
            }
        }

        // The excluded set must be filled before the chain is resolved and before events are
        // collected. Both resolvePageChain and rewriteGotoTargets do nothing extra while
        // hasExcludedIds is false.
        ResolveState state = ResolveState.create(ad);
        state.excludePages(allPages);
        List<PageConfig> pages = resolvePageChain(allPages, config.getEntryPageId(), state);
        // The stored entry id is replaced by the first resolved page's id, so an entryPageId that
        // is missing or names an excluded end card ends up pointing at the page the chain actually
        // starts with.
        if (!pages.isEmpty()) {
            PageConfig entry = pages.get(0);
            if (entry != null && !isBlank(entry.getId())) {
                config.setEntryPageId(entry.getId());
            }
        }
        for (int i = 0; i < pages.size(); i++) {
            config.addPage(pages.get(i));
        }

        // Runs after the chain is resolved because it only walks the chained pages and relies on
        // the overrides recorded during resolution.
        JSONArray rawEvents = collectEventArray(dsl, pages, state);
        ActionRegistry actionRegistry = new ActionRegistry();
        // Defaults go in first, so the registry holds these six names even when no rule uses them;
        // rule action types are added on top.
        registerDefaults(actionRegistry);
        if (rawEvents != null) {
            for (int i = 0; i < rawEvents.length(); i++) {
                JSONObject ruleRaw = rawEvents.optJSONObject(i);
                config.addRule(parseRule(ruleRaw, actionRegistry));
            }
        }
        config.setActionRegistry(actionRegistry);
        return config;
    }

    private JSONObject unwrapDynamicLinkDsl(JSONObject raw) {
        if (raw == null) {
            return null;
        }

        // A dynamic_link_dsl value that is not an object is ignored and the outer object is used
        // as the DSL itself.
        JSONObject dsl = raw.optJSONObject("dynamic_link_dsl");
        if (dsl == null) {
            return raw;
        }

        return dsl;
    }

    private TopBarConfig parseTopBar(JSONObject raw) {
        TopBarConfig config = new TopBarConfig();
        if (raw == null) {
            return config;
        }

        // Only initialHidden is read here; the primary and secondary parts come from TopBarParser
        // working on the same object.
        config.setInitialHidden(raw.optBoolean("initialHidden", false));
        TopBarParser parts = TopBarParser.parse(raw);
        config.setPrimary(parts.getPrimary());
        config.setSecondary(parts.getSecondary());
        return config;
    }

    private BuiltInBehaviorConfig parseBuiltInBehavior(JSONObject raw) {
        BuiltInBehaviorConfig config = new BuiltInBehaviorConfig();
        if (raw == null) {
            return config;
        }

        // Each flag defaults to true when its key is absent, but a missing builtInBehavior object
        // leaves the config's own defaults untouched.
        config.setSoundClickBuiltIn(raw.optBoolean("soundClickBuiltIn", true));
        config.setCloseClickBuiltIn(raw.optBoolean("closeClickBuiltIn", true));
        config.setBindPageVisibilityToCountdown(raw.optBoolean("bindPageVisibilityToCountdown", true));
        config.setBindAdVisibilityToPlayback(raw.optBoolean("bindAdVisibilityToPlayback", true));
        return config;
    }

    private StaticConfig parseStaticConfig(JSONObject raw) {
        StaticConfig config = new StaticConfig();
        // The raw object is kept even when null; bar_render_platform is the only field lifted out
        // of it.
        config.setRaw(raw);
        if (raw != null) {
            config.setRenderPlatform(raw.optString("bar_render_platform", null));
        }
        return config;
    }

    private PageConfig parsePage(JSONObject raw) {
        if (raw == null) {
            return null;
        }

        PageConfig config = new PageConfig();
        config.setRaw(raw);
        // Same long-then-short fallback as the flow ids: pageId first, then id.
        config.setId(raw.optString("pageId", raw.optString("id", null)));
        config.setType(ActionTypeResolver.resolve(raw.optString("type", null)));
        config.setTopBar(raw.optJSONObject("topBar"));
        // Only a real JSON boolean is applied; a string such as "true" leaves the page's default
        // prerender value.
        Object prerender = raw.opt("prerender");
        if (prerender instanceof Boolean) {
            config.setPrerender(((Boolean) prerender).booleanValue());
        }
        return config;
    }

    /**
     * Works on the event copies made by appendEvents, so normalizePageName and fixTopBarNextAd
     * change the copy, not the page's own raw JSON.
     */
    private RuleConfig parseRule(JSONObject raw, ActionRegistry actionRegistry) throws JSONException {
        if (raw == null) {
            return null;
        }

        RuleConfig config = new RuleConfig();
        config.setRaw(raw);
        config.setRuleId(raw.optString("ruleId", raw.optString("id", null)));
        JSONObject on = raw.optJSONObject("on");
        if (on == null) {
            on = raw.optJSONObject("event");
        }
        config.setOn(on);
        if (on != null) {
            // Normalizing first makes a page-protocol event named "finish" report its eventName as
            // "page.finish".
            normalizePageName(on);
            config.setEventName(on.optString("name", on.optString("type", null)));
        }

        JSONArray actionArray = raw.optJSONArray("actions");
        if (actionArray != null) {
            for (int i = 0; i < actionArray.length(); i++) {
                ActionConfig action = parseAction(actionArray.optJSONObject(i));
                config.addAction(action);
                if (action != null) {
                    // Every action type seen in any rule is added to the registry alongside the
                    // defaults.
                    actionRegistry.register(action.getType());
                }
            }
        }
        return config;
    }

    private ActionConfig parseAction(JSONObject raw) throws JSONException {
        if (raw == null) {
            return null;
        }
        ActionConfig config = new ActionConfig();
        // The type is resolved before the args because fixTopBarNextAd only acts on the
        // topbar.next_ad type.
        config.setType(resolveActionType(raw));
        JSONObject args = raw.optJSONObject("args");
        if (args == null) {
            args = raw.optJSONObject("params");
        }
        config.setArgs(fixTopBarNextAd(config.getType(), args));
        return config;
    }

    /**
     * Prefixes bare page event names in place: {"protocol":"page","type":"finish"} gains
     * "name":"page.finish". Names already holding a dot, and other protocols, are left alone.
     */
    private void normalizePageName(JSONObject on) throws JSONException {
        if (on == null) {
            return;
        }

        String protocol = on.optString("protocol", null);
        String name = on.optString("name", on.optString("type", null));
        if ("page".equals(protocol) && name != null && name.length() > 0 && name.indexOf('.') < 0) {
            on.put("name", "page." + name);
        }
    }

    /**
     * An explicit type wins; otherwise protocol and name are joined, e.g.
     * {"protocol":"page","name":"goto"} gives "page.goto".
     */
    private String resolveActionType(JSONObject raw) {
        String type = raw.optString("type", null);
        if (type != null && type.length() > 0) {
            return type;
        }

        String protocol = raw.optString("protocol", null);
        String name = raw.optString("name", null);
        // If either part is blank the bare name is returned, which may itself be null or empty,
        // e.g. {"name":"goto"} gives "goto".
        if (protocol == null || protocol.length() <= 0 || name == null || name.length() <= 0) {
            return name;
        }
        return protocol + "." + name;
    }

    /**
     * Fallback used when the chain comes out empty; keeps every eligible page in list order,
     * including pages without an id, and each check records exclusions as a side effect.
     */
    private List<PageConfig> filterEligiblePages(List<PageConfig> pages, ResolveState state) {
        List<PageConfig> result = new ArrayList<>();
        if (pages == null) {
            return result;
        }

        for (int i = 0; i < pages.size(); i++) {
            PageConfig page = pages.get(i);
            if (isEligiblePage(page, state)) {
                result.add(page);
            }
        }
        return result;
    }

    // Follows the page chain from the entry page via "page.finish" goto targets, skipping excluded pages.
    private List<PageConfig> resolvePageChain(List<PageConfig> pages, String currentId, ResolveState state) {
        if (pages == null || pages.isEmpty()) {
            return new ArrayList<>();
        }

        // The map lets goto ids be resolved directly; the list is still needed for the in-order
        // fallback.
        Map<String, PageConfig> pageMap = indexPagesById(pages);
        PageConfig currentPage = isBlank(currentId) ? null : pageMap.get(currentId);
        // A blank, unknown or excluded entry id falls back to the first eligible page that has an
        // id.
        if (!isEligiblePage(currentPage, state)) {
            currentPage = findFirstEligiblePage(pages, state);
        }

        List<PageConfig> result = new ArrayList<>();
        Set<String> visitedIds = new HashSet<>();
        // The visited set stops cycles: with A goto B and B goto A the chain is A, B and then
        // ends.
        while (currentPage != null && !isBlank(currentPage.getId()) && !visitedIds.contains(currentPage.getId())) {
            String pageId = currentPage.getId();
            result.add(currentPage);
            visitedIds.add(pageId);

            // An aggregate end card is always the last page of the chain, whatever its events say.
            if ("agg_endcard".equals(currentPage.getType())) {
                break;
            }

            // Checked before the goto lookup, so a finish event that closes ends the chain even if
            // a goto is also present.
            if (hasCloseEvent(currentPage)) {
                break;
            }

            // Example: pages A, B, C with A's finish going to B and B excluded; B is not eligible,
            // the list scan after A yields C, and the block below records the override A to C.
            String targetId = findGotoTarget(currentPage);
            currentPage = findNextPage(pages, pageMap, visitedIds, pageId, targetId, state);
            // An override is stored only when the goto target itself was excluded. It maps this
            // page to the page actually chosen, or to null when nothing follows; a null later
            // turns the goto into page.close. Calling excludePage again is harmless because
            // markExcluded records each id once.
            if (state != null && state.hasExcludedIds()) {
                PageConfig goalPage = pageMap.get(targetId);
                if (state.excludePage(goalPage)) {
                    state.putOverride(pageId, currentPage == null ? null : currentPage.getId());
                }
            }
        }

        // Happens only when no page is eligible and has an id, e.g. every page is an excluded end
        // card or lacks an id.
        if (result.isEmpty()) {
            return filterEligiblePages(pages, state);
        }
        return result;
    }

    /**
     * Pages with blank ids are left out, and a later page with a duplicate id replaces an earlier
     * one.
     */
    private Map<String, PageConfig> indexPagesById(List<PageConfig> pages) {
        Map<String, PageConfig> map = new HashMap<>();
        if (pages == null) {
            return map;
        }

        for (int i = 0; i < pages.size(); i++) {
            PageConfig page = pages.get(i);
            if (page != null && !isBlank(page.getId())) {
                map.put(page.getId(), page);
            }
        }
        return map;
    }

    /**
     * Requires a non-blank id because the chain loop stops at once on a blank id.
     */
    private PageConfig findFirstEligiblePage(List<PageConfig> pages, ResolveState state) {
        if (pages == null) {
            return null;
        }

        for (int i = 0; i < pages.size(); i++) {
            PageConfig page = pages.get(i);
            if (isEligiblePage(page, state) && !isBlank(page.getId())) {
                return page;
            }
        }
        return null;
    }

    private PageConfig findNextPage(List<PageConfig> pages,
                                    Map<String, PageConfig> pageMap,
                                    Set<String> visitedIds,
                                    String currentId,
                                    String targetId,
                                    ResolveState state) {
        // The explicit target is used only if it exists, has not been visited and is eligible;
        // otherwise the next page in list order is tried.
        if (!isBlank(targetId) && !visitedIds.contains(targetId)) {
            PageConfig target = pageMap.get(targetId);
            if (isEligiblePage(target, state)) {
                return target;
            }
        }

        return findPageAfterId(pages, currentId, visitedIds, state);
    }

    /**
     * Looks only after the first page whose id equals currentId and never wraps: in [A, B, C],
     * after B gives C, after C gives null, and an unknown currentId gives null.
     */
    private PageConfig findPageAfterId(List<PageConfig> pages,
                                       String currentId,
                                       Set<String> visitedIds,
                                       ResolveState state) {
        boolean currentFound = false;
        for (int i = 0; i < pages.size(); i++) {
            PageConfig page = pages.get(i);
            if (page == null) {
                continue;
            }

            if (!currentFound) {
                if (currentId != null && currentId.equals(page.getId())) {
                    currentFound = true;
                }
                continue;
            }

            String candidateId = page.getId();
            if (isBlank(candidateId) || visitedIds.contains(candidateId)) {
                continue;
            }
            if (isEligiblePage(page, state)) {
                return page;
            }
        }
        return null;
    }

    private boolean isEligiblePage(PageConfig page, ResolveState state) {
        // A page is eligible only when the state does not exclude it, so excludePage returning true
        // means "skip this page". The call also records the id as a side effect. With a null state
        // every non-null page is eligible.
        return page != null && (state == null || !state.excludePage(page));
    }

    /**
     * Returns the id of the first goto in the first finish event that has one, reading args before
     * params; a goto with neither yields null without looking at later events.
     */
    private String findGotoTarget(PageConfig page) {
        JSONArray events = page == null || page.getRaw() == null
                ? null
                : page.getRaw().optJSONArray("events");
        if (events == null) {
            return null;
        }

        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            if (!hasFinishEvent(event)) {
                continue;
            }

            JSONArray actions = event.optJSONArray("actions");
            for (int j = 0; actions != null && j < actions.length(); j++) {
                JSONObject action = actions.optJSONObject(j);
                if (matchesAction(action, "page", "goto")) {
                    JSONObject args = action.optJSONObject("args");
                    if (args == null) {
                        args = action.optJSONObject("params");
                    }
                    return args == null ? null : args.optString("id", null);
                }
            }
        }
        return null;
    }

    /**
     * True when any finish event of the page holds a page.close action.
     */
    private boolean hasCloseEvent(PageConfig page) {
        JSONArray events = page == null || page.getRaw() == null
                ? null
                : page.getRaw().optJSONArray("events");
        if (events == null) {
            return false;
        }

        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            if (!hasFinishEvent(event)) {
                continue;
            }

            JSONArray actions = event.optJSONArray("actions");
            for (int j = 0; actions != null && j < actions.length(); j++) {
                if (matchesAction(actions.optJSONObject(j), "page", "close")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both spellings are accepted because the DSL may write the name bare or prefixed; the
     * protocol must be "page" either way, and the name falls back to type.
     */
    private boolean hasFinishEvent(JSONObject event) {
        JSONObject on = event == null ? null : event.optJSONObject("on");
        if (on == null) {
            on = event == null ? null : event.optJSONObject("event");
        }
        if (on == null) {
            return false;
        }

        String protocol = on.optString("protocol", null);
        String name = on.optString("name", on.optString("type", null));
        return "page".equals(protocol) && ("finish".equals(name) || "page.finish".equals(name));
    }

    /**
     * Matches either the split form {"protocol":"page","name":"goto"} or the joined form
     * {"type":"page.goto"}.
     */
    private boolean matchesAction(JSONObject action, String protocol, String name) {
        if (action == null) {
            return false;
        }

        String actionProtocol = action.optString("protocol", null);
        String actionName = action.optString("name", null);
        String actionType = action.optString("type", null);
        return (protocol.equals(actionProtocol) && name.equals(actionName))
                || (protocol + "." + name).equals(actionType);
    }

    /**
     * Converts the value field of a topbar.next_ad action into a boolean show flag in place:
     * "show" gives true, "hide" gives false, any other value adds nothing. An explicit show key is
     * never overwritten.
     */
    private JSONObject fixTopBarNextAd(String type, JSONObject args) throws JSONException {
        if (!"topbar.next_ad".equals(type) || args == null || args.has("show")) {
            return args;
        }

        String value = args.optString("value", null);
        if ("show".equals(value)) {
            args.put("show", true);
        } else if ("hide".equals(value)) {
            args.put("show", false);
        }
        return args;
    }

    private void registerDefaults(ActionRegistry registry) {
        registry.register("page.goto");
        registry.register("page.close");
        registry.register("topbar.next_ad");
        registry.register("report.send");
        registry.register("dialog.show");
        registry.register("dialog.dismiss");
    }

    /**
     * Order matters for rule order: root rules, root events, top bar events, then each chained
     * page in chain order. Only the page events are tagged with a page id.
     */
    private JSONArray collectEventArray(JSONObject dsl, List<PageConfig> pages, ResolveState state) throws JSONException {
        JSONArray events = new JSONArray();
        appendEvents(events, dsl.optJSONArray("rules"), null, state);
        appendEvents(events, dsl.optJSONArray("events"), null, state);

        JSONObject topBar = dsl.optJSONObject("topBar");
        if (topBar != null) {
            appendEvents(events, topBar.optJSONArray("events"), null, state);
        }

        if (pages != null) {
            for (int i = 0; i < pages.size(); i++) {
                PageConfig page = pages.get(i);
                JSONObject pageRaw = page == null ? null : page.getRaw();
                if (pageRaw != null) {
                    appendEvents(events, pageRaw.optJSONArray("events"), page.getId(), state);
                }
            }
        }
        return events;
    }

    // Appends copies of the events, tagging them with the owning page id when missing.
    private void appendEvents(JSONArray target, JSONArray source, String pageId, ResolveState state) throws JSONException {
        if (target == null || source == null) {
            return;
        }
        for (int i = 0; i < source.length(); i++) {
            JSONObject event = source.optJSONObject(i);
            if (event == null) {
                continue;
            }
            // The event is serialized to text and rebuilt through jsonObjectInit; the tag and goto
            // rewrites below act on the returned object.
            JSONObject copy = PangleNetworkBridge.jsonObjectInit(event.toString());
            JSONObject on = copy.optJSONObject("on");
            if (on == null) {
                on = copy.optJSONObject("event");
            }
            // An event that already names a pageId keeps it; only a missing or empty one is filled
            // with the owning page's id.
            if (on != null && pageId != null && isBlank(on.optString("pageId", null))) {
                on.put("pageId", pageId);
            }
            // The owning page id, not the tag in the event, is what selects the override, so root
            // and top bar events always pass null here.
            rewriteGotoTargets(copy, pageId, state);
            target.put(copy);
        }
    }

    // Redirects gotos that point at skipped pages, or turns them into "page.close" when no replacement exists.
    private void rewriteGotoTargets(JSONObject event, String pageId, ResolveState state) throws JSONException {
        if (event == null || state == null || !state.hasExcludedIds()) {
            return;
        }

        JSONArray actions = event.optJSONArray("actions");
        if (actions == null) {
            return;
        }

        // Overrides apply only to finish events, matching how the chain was followed; gotos to
        // excluded pages in any other event become page.close.
        boolean finishEvent = hasFinishEvent(event);
        for (int i = 0; i < actions.length(); i++) {
            JSONObject action = actions.optJSONObject(i);
            if (!matchesAction(action, "page", "goto")) {
                continue;
            }

            JSONObject args = action.optJSONObject("args");
            if (args == null) {
                args = action.optJSONObject("params");
            }

            String targetId = args == null ? null : args.optString("id", null);
            // Gotos whose target is not excluded, or that carry no id at all, are left untouched.
            if (!state.isExcluded(targetId)) {
                continue;
            }

            // With the override A to C recorded, A's finish goto to B becomes a goto to C; a null
            // or empty override, or a null pageId, leads to the close branch.
            String overrideId = finishEvent ? state.lookupOverride(pageId) : null;
            if (!isBlank(overrideId)) {
                if (args == null) {
                    args = new JSONObject();
                    action.put("args", args);
                }
                args.put("id", overrideId);
            } else {
                // Stripping protocol, name and any args makes resolveActionType later read
                // "page.close" from the type alone.
                action.put("type", "page.close");
                action.remove("protocol");
                action.remove("name");
                action.remove("args");
                action.remove("params");
            }
        }
    }

    /**
     * Only null and the empty string count as blank; whitespace does not.
     */
    private boolean isBlank(String value) {
        return value == null || value.length() == 0;
    }

    // Tracks end-card pages excluded for the current ad and the page each predecessor should jump to instead.
    private static final class ResolveState {

        /**
         * excludedIds holds ids of end-card pages that cannot be shown; overrides maps a page id
         * to the page that replaces its excluded goto target, or to null when nothing follows.
         */
        private final MaterialBinder materialBinder = new MaterialBinder();
        private final Set<String> excludedIds = new HashSet<>();
        private final Map<String, String> overrides = new HashMap<>();
        private final AdModel ad;
        private final boolean enabled;

        private ResolveState(AdModel ad, boolean enabled) {
            this.ad = ad;
            this.enabled = enabled;
        }

        static ResolveState create(AdModel ad) {
            // Without an ad the state counts as enabled, but excludePage still excludes nothing
            // because it needs an ad.
            boolean enabled = ad == null || SettingsHolder.getInstance().isEnabled(String.valueOf(ad.getId()));
            return new ResolveState(ad, enabled);
        }

        /**
         * Recomputes the skip reason on every call rather than reading excludedIds, so it returns
         * true each time for an excluded page and relies on the binder giving the same answer on
         * repeated calls.
         */
        boolean excludePage(PageConfig page) {
            if (page == null || ad == null) {
                return false;
            }

            String reason = null;
            // Only endcard and agg_endcard pages can be excluded; every other type gets no reason
            // and stays eligible.
            if ("endcard".equals(page.getType())) {
                reason = endcardSkipReason(page);
            } else if ("agg_endcard".equals(page.getType())) {
                reason = aggregateSkipReason(page);
            }
            if (reason == null) {
                return false;
            }

            markExcluded(page, reason);
            return true;
        }

        boolean hasExcludedIds() {
            return !excludedIds.isEmpty();
        }

        boolean isExcluded(String pageId) {
            return pageId != null && excludedIds.contains(pageId);
        }

        void putOverride(String pageId, String targetId) {
            if (pageId != null) {
                overrides.put(pageId, targetId);
            }
        }

        String lookupOverride(String pageId) {
            return pageId == null ? null : overrides.get(pageId);
        }

        void excludePages(List<PageConfig> pages) {
            if (pages == null) {
                return;
            }
            for (int i = 0; i < pages.size(); i++) {
                excludePage(pages.get(i));
            }
        }

        private void markExcluded(PageConfig page, String reason) {
            String pageId = page.getId();
            // A page without an id is still reported as excluded by excludePage, but isExcluded can
            // never match it.
            if (pageId == null || !excludedIds.add(pageId)) {
                return;
            }
            page.getType();
            materialIndex(page);
        }

        /**
         * Returns the first failing check in a fixed order, or null when the end card can be
         * shown, e.g. a multi-ad scene whose show time is 0 gives
         * "endcard_show_time_non_positive(value=0)".
         */
        private String endcardSkipReason(PageConfig page) {
            if (!enabled) {
                return "video_skip_result_endcard_disabled";
            }
            AdModel material = resolveMaterial(page);
            if (material == null) {
                return "material_binding_unresolved";
            }
            if (AdTypeUtils.isOneToNLandingPage(material)) {
                return "one_to_n_landing_page";
            }
            if (material.isUserIdleAskPopup()) {
                return "user_idle_ask_popup";
            }
            MaterialInfo multiAdScene = material.getMultiAdScene();
            if (multiAdScene == null) {
                return "multi_ad_scene_missing";
            }
            int showTime = multiAdScene.getShowTime();
            if (showTime <= 0) {
                return "endcard_show_time_non_positive(value=" + showTime + ")";
            }
            return null;
        }

        /**
         * Excludes the aggregate end card when the feature is off, no material can be found, or
         * that material has no aggregate end-card URL.
         */
        private String aggregateSkipReason(PageConfig page) {
            if (!enabled) {
                return "video_skip_result_endcard_disabled";
            }
            AdModel material = resolveAggregateMaterial(page);
            if (material == null) {
                return "aggregate_material_unresolved";
            }
            if (isBlank(material.getAggEndcardUrl())) {
                return "agg_endcard_url_empty";
            }
            return null;
        }

        private AdModel resolveMaterial(PageConfig page) {
            return materialBinder.resolveBoundMaterial(page, ad);
        }

        private AdModel resolveAggregateMaterial(PageConfig page) {
            // A materialBinding with an index key selects the bound material; without one the
            // first listed material is used, and an empty or null list gives null.
            if (hasMaterialIndex(page)) {
                return materialBinder.resolveBoundMaterial(page, ad);
            }
            List<AdModel> ads = materialBinder.listMaterials(ad);
            if (ads != null && !ads.isEmpty()) {
                return ads.get(0);
            }
            return null;
        }

        /**
         * Yields -1 when the page has no materialBinding or the binding has no usable index.
         */
        private int materialIndex(PageConfig page) {
            JSONObject raw = page == null ? null : page.getRaw();
            JSONObject binding = raw == null ? null : raw.optJSONObject("materialBinding");
            return binding == null ? -1 : binding.optInt("index", -1);
        }

        private boolean hasMaterialIndex(PageConfig page) {
            JSONObject raw = page == null ? null : page.getRaw();
            JSONObject binding = raw == null ? null : raw.optJSONObject("materialBinding");
            // Tests only that the key is present, whatever its value type.
            return binding != null && binding.has("index");
        }

        /**
         * Same rule as the outer isBlank: only null and the empty string count.
         */
        private boolean isBlank(String value) {
            return value == null || value.length() == 0;
        }
    }
}
