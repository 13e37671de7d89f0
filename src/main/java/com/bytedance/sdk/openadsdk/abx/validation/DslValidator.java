/*
 * Validates a parsed flow DSL (a FlowConfig) and collects ErrorInfo entries at FATAL or WARNING
 * level instead of throwing. validate runs the structural checks in a fixed order: page array,
 * entry page, page.goto targets and counts, goto cycles, built-in overrides, rule actions,
 * prerender flags and top-bar events. validateWithMaterials adds per-page material binding checks
 * against an AdModel, and validateWithResolver appends MaterialChecker results; each stage calls
 * the one before it and stores the accumulated list on the flow with setErrors. Validation also
 * changes its input: checkEntryPage may rewrite the entry page, and the material checks attach a
 * resolved material to each page.
 */
package com.bytedance.sdk.openadsdk.abx.validation;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.model.AdTypeUtils;
import com.bytedance.sdk.openadsdk.core.model.AdUtils;
import com.bytedance.sdk.openadsdk.core.model.MaterialInfo;
import com.bytedance.sdk.openadsdk.flow.dsl.ActionConfig;
import com.bytedance.sdk.openadsdk.flow.dsl.FlowConfig;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;
import com.bytedance.sdk.openadsdk.flow.dsl.RuleConfig;
import com.bytedance.sdk.openadsdk.landingpage.AdInfo;
import com.bytedance.sdk.openadsdk.flow.landing.AdInfoResolver;
import com.bytedance.sdk.openadsdk.flow.material.MaterialBinder;
import com.bytedance.sdk.openadsdk.flow.page.PageSourceResolver;
import com.bytedance.sdk.openadsdk.flow.type.ActionTypeResolver;
import com.bytedance.sdk.openadsdk.dynamiclink.resolver.LinkResolver;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DslValidator {
    /**
     * Page types accepted after ActionTypeResolver normalizes the raw type string; any other
     * value, including null, produces a FATAL missing_required_payload.
     */
    private static final Set<String> pageTypes = new HashSet<>(Arrays.asList("ad", "endcard", "playable", "landingpage", "pure_playable", "agg_endcard"));
    /**
     * Action types that checkRuleActions accepts without a warning; the play, mute and countdown
     * types listed in builtInActions are not here, so those actions are warned as unsupported.
     */
    private static final Set<String> pageActions = new HashSet<>(Arrays.asList("page.goto", "page.close", "topbar.next_ad", "report.send", "dialog.show", "dialog.dismiss"));
    /**
     * Read only by isPageAction, to decide whether an action on a visibility or top-bar control
     * event counts as an illegal override.
     */
    private static final Set<String> builtInActions = new HashSet<>(Arrays.asList("page.close", "page.change_play_status", "page.mute", "page.unmute", "topbar.change_countdown_status", "topbar.mute", "topbar.unmute"));
    /**
     * Lists an ad's materials and resolves the material bound to a page; shared by the binding,
     * agg endcard and diagnostic paths.
     */
    private final MaterialBinder materialResolver = new MaterialBinder();
    /**
     * Used only by validateWithResolver.
     */
    private final MaterialChecker materialChecker = new MaterialChecker();

    /**
     * A null flow returns a list holding one FATAL dsl_parse_failure and skips setErrors. A flow
     * whose DSL is null gets the same FATAL, but the later checks still run over its page and rule
     * lists.
     */
    public List<ErrorInfo> validate(FlowConfig flow) {
        List<ErrorInfo> errors = new ArrayList<>();
        // Runs first so a parse failure is the first entry in the list.
        checkDslParse(flow, errors);
        if (flow == null) {
            return errors;
        }
        checkPagesArray(flow.getDsl(), errors);
        checkEntryPage(flow, errors);
        // Runs after checkEntryPage, so any entry-page fallback is already applied when goto rules
        // are examined.
        checkGotoTargets(flow, errors);
        checkMultipleGotoRules(flow, errors);
        checkControlFlowCycles(flow, errors);
        checkBuiltInOverrides(flow, errors);
        checkRuleActions(flow, errors);
        checkPagePrerender(flow, errors);
        checkTopBarHiddenEvents(flow, errors);
        flow.setErrors(errors);
        return errors;
    }

    /**
     * Material checks run even if validate found FATAL structural errors; with a null ad the
     * result is exactly what validate returned.
     */
    public List<ErrorInfo> validateWithMaterials(FlowConfig flow, AdModel ad) {
        List<ErrorInfo> errors = validate(flow);
        if (flow == null) {
            return errors;
        }
        checkPageMaterials(flow, ad, errors);
        // Stores the list again now that material issues have been appended.
        flow.setErrors(errors);
        return errors;
    }

    /**
     * Resolver-specific issues are appended last, after every structural and material issue.
     */
    public List<ErrorInfo> validateWithResolver(FlowConfig flow, AdModel ad, LinkResolver resolver) {
        List<ErrorInfo> errors = validateWithMaterials(flow, ad);
        if (flow == null) {
            return errors;
        }
        errors.addAll(materialChecker.checkWithResolver(flow, resolver));
        flow.setErrors(errors);
        return errors;
    }

    private void checkDslParse(FlowConfig flow, List<ErrorInfo> errors) {
        if (flow == null || flow.getDsl() == null) {
            addIssue(errors, ErrorLevel.FATAL, "dsl_parse_failure", "Dynamic Link DSL is empty or failed to parse.", null, null);
        }
    }

    /**
     * Non-object entries in the array are skipped without an issue, and one page can collect up to
     * three FATAL entries: missing id or duplicate id, unsupported type, and missing payload.
     */
    private void checkPagesArray(JSONObject dsl, List<ErrorInfo> errors) {
        if (dsl == null) {
            return;
        }
        // optJSONArray returns null when the value is not an array, so "pages": {} also reaches
        // the FATAL below.
        JSONArray pages = dsl.optJSONArray("pages");
        if (!dsl.has("pages") || pages == null) {
            addIssue(errors, ErrorLevel.FATAL, "dsl_parse_failure", "Dynamic Link DSL pages must be an array.", null, dsl);
            return;
        }
        Set<String> pageIds = new HashSet<>();
        for (int i = 0; i < pages.length(); i++) {
            JSONObject page = pages.optJSONObject(i);
            if (page == null) {
                continue;
            }
            // Prefers "pageId" and falls back to "id" only when the "pageId" key is absent.
            String pageId = page.optString("pageId", page.optString("id", null));
            if (isBlank(pageId)) {
                addIssue(errors, ErrorLevel.FATAL, "missing_required_payload", "Page id is required.", null, page);
            } else if (!pageIds.add(pageId)) {
                addIssue(errors, ErrorLevel.FATAL, "duplicate_page_id", "Duplicate page id found.", pageId, page);
            }
            String type = ActionTypeResolver.resolve(page.optString("type", null));
            if (!pageTypes.contains(type)) {
                addIssue(errors, ErrorLevel.FATAL, "missing_required_payload", "Page type is missing or unsupported.", pageId, page);
            }
            // Runs with the normalized type, so an agg_endcard page passes without any payload
            // key.
            if (!hasRequiredPayload(page, type)) {
                addIssue(errors, ErrorLevel.FATAL, "missing_required_payload", "Page material/adSlot/contentView payload is missing.", pageId, page);
            }
        }
    }

    /**
     * A declared entry page is kept as is. Otherwise the first non-null page becomes the entry;
     * for example, entryPage "p9" with pages [null, p1, p2] is rewritten to "p1" with a WARNING
     * that still names "p9".
     */
    private void checkEntryPage(FlowConfig flow, List<ErrorInfo> errors) {
        String entryPage = flow.getEntryPage();
        if (!isBlank(entryPage) && flow.findPage(entryPage) != null) {
            return;
        }
        PageConfig firstPage = findFirstPage(flow);
        // Only the first non-null page is tried; if its id is blank, the result is FATAL and the
        // entry page is left unchanged, even when later pages have ids.
        if (firstPage == null || isBlank(firstPage.getPageId())) {
            addIssue(errors, ErrorLevel.FATAL, "missing_entry_page", "Entry page is missing and pages is empty.", entryPage, null);
            return;
        }
        flow.setEntryPage(firstPage.getPageId());
        addIssue(errors, ErrorLevel.WARNING, "missing_entry_page", "Entry page is missing or not declared in pages, fallback to first declared page.", entryPage, firstPage.getJson());
    }

    /**
     * A missing or undeclared goto target is only a WARNING, one per offending action.
     */
    private void checkGotoTargets(FlowConfig flow, List<ErrorInfo> errors) {
        List<RuleConfig> rules = flow.getRules();
        for (int i = 0; i < rules.size(); i++) {
            RuleConfig rule = rules.get(i);
            if (rule == null) {
                continue;
            }
            List<ActionConfig> actions = rule.getActions();
            for (int j = 0; j < actions.size(); j++) {
                ActionConfig action = actions.get(j);
                if (!isGotoAction(action)) {
                    continue;
                }
                // An action without JSON, or without an "id" key, yields a null target and is
                // reported as missing.
                String id = action.getJson() == null ? null : action.getJson().optString("id", null);
                if (isBlank(id) || flow.findPage(id) == null) {
                    addIssue(errors, ErrorLevel.WARNING, "goto_target_missing", "Goto target page is missing.", id, action.getJson());
                }
            }
        }
    }

    /**
     * Reports at most one FATAL per rule; for example, actions [page.goto a, report.send,
     * page.goto b] give a count of 2.
     */
    private void checkMultipleGotoRules(FlowConfig flow, List<ErrorInfo> errors) {
        List<RuleConfig> rules = flow.getRules();
        for (int i = 0; i < rules.size(); i++) {
            RuleConfig rule = rules.get(i);
            int gotoCount = 0;
            List<ActionConfig> actions = rule.getActions();
            for (int j = 0; j < actions.size(); j++) {
                if (isGotoAction(actions.get(j))) {
                    gotoCount++;
                }
            }
            if (gotoCount > 1) {
                addIssue(errors, ErrorLevel.FATAL, "multiple_goto_in_rule", "One event rule contains multiple page.goto actions.", null, rule.getJson());
            }
        }
    }

    /**
     * Builds a graph with one edge per rule, from the page named in the rule's event to its last
     * goto target, then walks the graph from every source page. Rules for the same page add
     * several edges from it.
     */
    private void checkControlFlowCycles(FlowConfig flow, List<ErrorInfo> errors) {
        Map<String, List<String>> graph = new HashMap<>();
        List<RuleConfig> rules = flow.getRules();
        for (int i = 0; i < rules.size(); i++) {
            RuleConfig rule = rules.get(i);
            String sourcePageId = resolveRulePageId(rule);
            // With several gotos only the last target becomes an edge; such a rule is already
            // FATAL from checkMultipleGotoRules.
            String targetPageId = lastGotoTargetId(rule);
            if (!isBlank(sourcePageId) && !isBlank(targetPageId)) {
                graph.computeIfAbsent(sourcePageId, k -> new ArrayList<>()).add(targetPageId);
            }
        }
        Set<String> reported = new HashSet<>();
        // Pages on a cycle and pages that lead into one are reported alike; for example, edges
        // c→a, a→b, b→a report a, b and c, one FATAL each.
        for (String pageId : graph.keySet()) {
            if (hasGotoCycle(pageId, graph, new HashSet<String>()) && !reported.contains(pageId)) {
                reported.add(pageId);
                addIssue(errors, ErrorLevel.FATAL, "control_flow_cycle", "Control-flow cycle detected in page.goto graph.", pageId, null);
            }
        }
    }

    /**
     * On a visibility or top-bar sound or close event, every goto, close or built-in action adds
     * its own FATAL, so one rule can report several times.
     */
    private void checkBuiltInOverrides(FlowConfig flow, List<ErrorInfo> errors) {
        List<RuleConfig> rules = flow.getRules();
        for (int i = 0; i < rules.size(); i++) {
            RuleConfig rule = rules.get(i);
            boolean visibilityEvent = isVisibilityEvent(rule);
            List<ActionConfig> actions = rule.getActions();
            for (int j = 0; j < actions.size(); j++) {
                ActionConfig action = actions.get(j);
                if (action == null || !visibilityEvent || !isPageAction(action.getType())) {
                    continue;
                }
                addIssue(errors, ErrorLevel.FATAL, "illegal_built_in_action", "Built-in control event cannot be overridden by DSL action.", null, rule.getJson());
            }
        }
    }

    /**
     * A rule with no event or no actions gets one WARNING and its actions are not examined.
     * Otherwise each null action, and each action whose type is not in pageActions, adds a
     * WARNING.
     */
    private void checkRuleActions(FlowConfig flow, List<ErrorInfo> errors) {
        List<RuleConfig> rules = flow.getRules();
        for (int i = 0; i < rules.size(); i++) {
            RuleConfig rule = rules.get(i);
            if (rule == null || rule.getEvent() == null || rule.getActions().isEmpty()) {
                addIssue(errors, ErrorLevel.WARNING, "invalid_rule", "Rule without valid event or actions will be ignored.", null, rule == null ? null : rule.getJson());
                continue;
            }
            List<ActionConfig> actions = rule.getActions();
            for (int j = 0; j < actions.size(); j++) {
                ActionConfig action = actions.get(j);
                if (action == null || !pageActions.contains(action.getType())) {
                    addIssue(errors, ErrorLevel.WARNING, "unsupported_action", "Unsupported action will be ignored or compatibility filtered.", null, rule.getJson());
                }
            }
        }
    }

    /**
     * Only a JSON boolean passes; an object, a number or the string "true" gets a WARNING. A page
     * without the key is not checked.
     */
    private void checkPagePrerender(FlowConfig flow, List<ErrorInfo> errors) {
        List<PageConfig> pages = flow.getPages();
        for (int i = 0; i < pages.size(); i++) {
            PageConfig page = pages.get(i);
            JSONObject json = page == null ? null : page.getJson();
            if (json == null || !json.has("prerender")) {
                continue;
            }
            if (json.opt("prerender") instanceof Boolean) {
                continue;
            }
            addIssue(errors, ErrorLevel.WARNING, "invalid_page_prerender_config", "Page prerender only accepts boolean. Deprecated object config is ignored.", page.getPageId(), json);
        }
    }

    /**
     * Searches the rule's whole serialized JSON, so "initialHidden" anywhere, as a nested key or
     * inside a string value, triggers one WARNING per rule.
     */
    private void checkTopBarHiddenEvents(FlowConfig flow, List<ErrorInfo> errors) {
        List<RuleConfig> rules = flow.getRules();
        for (int i = 0; i < rules.size(); i++) {
            RuleConfig rule = rules.get(i);
            JSONObject json = rule == null ? null : rule.getJson();
            if (json != null && json.toString().contains("initialHidden")) {
                addIssue(errors, ErrorLevel.WARNING, "deprecated_topbar_hidden_event", "TopBar initial hidden state must be static config, not runtime event action.", null, json);
            }
        }
    }

    /**
     * For each non-aggregate page the order is binding index, bound material, material type, then
     * landing URL, and each failure stops that page. A page without a materialBinding index passes
     * the binding check and goes straight to resolveBoundMaterial.
     */
    private void checkPageMaterials(FlowConfig flow, AdModel ad, List<ErrorInfo> errors) {
        if (ad == null) {
            return;
        }
        List<PageConfig> pages = flow.getPages();
        for (int i = 0; i < pages.size(); i++) {
            PageConfig page = pages.get(i);
            if (page == null) {
                continue;
            }
            // Compares the PageConfig type exactly, without the ActionTypeResolver normalization
            // used in checkPagesArray.
            if ("agg_endcard".equals(page.getType())) {
                checkAggEndcard(page, ad, errors);
                continue;
            }
            String bindError = resolveBindingError(page, ad);
            if (bindError != null) {
                logBindingError(page, ad, bindError, false);
                addIssue(errors, ErrorLevel.FATAL, "invalid_material_binding", "Page materialBinding index cannot be resolved.", page.getPageId(), page.getJson());
                continue;
            }
            AdModel material = materialResolver.resolveBoundMaterial(page, ad);
            if (material == null) {
                addIssue(errors, ErrorLevel.FATAL, "missing_page_material", "Page cannot resolve its existing Material object.", page.getPageId(), page.getJson());
                continue;
            }
            // Attached before the type checks because checkLandingPageUrl reads the material back
            // through page.getMaterial.
            page.setMaterial(material);
            // The landing URL is checked only when the material type matched, so a page reports at
            // most one of these FATAL issues.
            if (checkMaterialType(page, material, errors)) {
                checkLandingPageUrl(page, errors);
            }
        }
    }

    /**
     * Unlike ordinary pages, an unbound agg endcard falls back to the first listed material, and
     * an empty aggregate URL is only a WARNING.
     */
    private void checkAggEndcard(PageConfig page, AdModel ad, List<ErrorInfo> errors) {
        String bindError = resolveBindingError(page, ad);
        if (bindError != null) {
            logBindingError(page, ad, bindError, true);
            addIssue(errors, ErrorLevel.FATAL, "invalid_material_binding", "Aggregate Endcard materialBinding index cannot be resolved.", page.getPageId(), page.getJson());
            return;
        }
        AdModel material = resolveMaterial(page, ad);
        if (material == null) {
            addIssue(errors, ErrorLevel.FATAL, "missing_page_material", "Aggregate Endcard cannot resolve its source Material object.", page.getPageId(), page.getJson());
            return;
        }
        page.setMaterial(material);
        if (isBlank(material.getAggEndcardUrl())) {
            addIssue(errors, ErrorLevel.WARNING, "missing_agg_endcard_url", "Aggregate Endcard page is disabled because multi_ad_config.agg_endcard_url is empty.", page.getPageId(), page.getJson());
        }
    }

    /**
     * Returns null when an unbound page has a null or empty material list.
     */
    private AdModel resolveMaterial(PageConfig page, AdModel ad) {
        if (hasMaterialBinding(page)) {
            return materialResolver.resolveBoundMaterial(page, ad);
        }
        List<AdModel> list = materialResolver.listMaterials(ad);
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Returns false only after adding a FATAL. Page types other than playable, pure_playable and
     * landingpage always pass.
     */
    private boolean checkMaterialType(PageConfig page, AdModel material, List<ErrorInfo> errors) {
        String type = page == null ? null : page.getType();
        if ("playable".equals(type) || "pure_playable".equals(type)) {
            if (!AdUtils.isPlayable(material)) {
                addIssue(errors, ErrorLevel.FATAL, "page_material_type_mismatch", "Playable page must bind a playable material.", page.getPageId(), page.getJson());
                return false;
            }
            return true;
        }
        if ("landingpage".equals(type)) {
            // A landingpage material must resolve to a known source type; UNKNOWN is also sent to
            // reportMaterialError before the issue is added.
            AdInfo.SourceType sourceType = AdInfoResolver.resolveSourceType(material);
            if (sourceType == AdInfo.SourceType.UNKNOWN) {
                reportMaterialError(page, material, sourceType);
                addIssue(errors, ErrorLevel.FATAL, "page_material_type_mismatch", "LandingPage page must bind no-creative-direct or endcard-direct landing material.", page.getPageId(), page.getJson());
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Resolves the source type again from the material attached to the page, then checks that the
     * URL that type requires is present.
     */
    private void checkLandingPageUrl(PageConfig page, List<ErrorInfo> errors) {
        if (page == null) {
            return;
        }
        if (!"landingpage".equals(page.getType())) {
            return;
        }
        AdInfo.SourceType sourceType = AdInfoResolver.resolveSourceType(page.getMaterial());
        if (sourceType == AdInfo.SourceType.UNKNOWN) {
            addIssue(errors, ErrorLevel.FATAL, "landingpage_runtime_type_unresolved", "LandingPage DSL page cannot resolve source type from bound material.", page.getPageId(), page.getJson());
            return;
        }
        if (hasMissingLandingUrl(page, sourceType)) {
            addIssue(errors, ErrorLevel.FATAL, "missing_landing_page_url", "LandingPage runtime page requires a target URL.", page.getPageId(), page.getJson());
        }
    }

    /**
     * An endcard-direct page needs a source key and a no-creative-direct page needs a landing URL;
     * any other known source type never counts as missing.
     */
    private boolean hasMissingLandingUrl(PageConfig page, AdInfo.SourceType sourceType) {
        AdModel material = page == null ? null : page.getMaterial();
        if (material == null) {
            return true;
        }
        if (sourceType == AdInfo.SourceType.ENDCARD_DIRECT) {
            return isBlank(PageSourceResolver.resolveSourceKey(material));
        }
        if (sourceType == AdInfo.SourceType.NO_CREATIVE_DIRECT) {
            return isBlank(material.getLandingUrl());
        }
        return false;
    }

    /**
     * Only the presence of "index" counts, whatever its value type.
     */
    private boolean hasMaterialBinding(PageConfig page) {
        JSONObject json = page == null ? null : page.getJson();
        JSONObject binding = json == null ? null : json.optJSONObject("materialBinding");
        return binding != null && binding.has("index");
    }

    /**
     * Returns a reason code, or null when there is no binding or the index is valid. A missing
     * material list is reported before the index sign. A non-numeric index reads as -1 and gives
     * index_negative. With 3 materials, index 2 passes, while 3 fails because 3 >= 3.
     */
    private String resolveBindingError(PageConfig page, AdModel ad) {
        JSONObject pageJson = page == null ? null : page.getJson();
        JSONObject binding = pageJson == null ? null : pageJson.optJSONObject("materialBinding");
        if (binding == null || !binding.has("index")) {
            return null;
        }
        final int index = binding.optInt("index", -1);
        List<AdModel> materials = materialResolver.listMaterials(ad);
        if (materials == null) {
            return "material_list_missing";
        }
        if (index < 0) {
            return "index_negative";
        }
        if (index >= materials.size()) {
            return "index_out_of_bounds";
        }
        return null;
    }

    private boolean isGotoAction(ActionConfig action) {
        // Type must equal "page.goto" exactly; a null action is never a goto.
        return action != null && "page.goto".equals(action.getType());
    }

    /**
     * page.close is listed both here and in builtInActions, so either check matches it.
     */
    private boolean isPageAction(String actionType) {
        return "page.goto".equals(actionType)
                || "page.close".equals(actionType)
                || builtInActions.contains(actionType);
    }

    /**
     * The event name comes from "name", falling back to "type", and the value from args.value, or
     * from the event's own "value" when args is absent. For example, protocol "topbar", name
     * "click" and args {"value":"sound"} give true.
     */
    private boolean isVisibilityEvent(RuleConfig rule) {
        if (rule == null || rule.getEvent() == null) {
            return false;
        }
        JSONObject event = rule.getEvent();
        String protocol = event.optString("protocol", null);
        String name = event.optString("name", event.optString("type", null));
        JSONObject args = event.optJSONObject("args");
        String soundType = args == null ? event.optString("value", null) : args.optString("value", null);
        // A top-bar click returns here, so only its sound or close value decides the result and
        // the page visibility names are never checked for it.
        if ("topbar".equals(protocol) && "click".equals(name)) {
            return "sound".equals(soundType) || "close".equals(soundType);
        }
        return "page.visible".equals(name) || "page.invisible".equals(name);
    }

    // Follows each page.goto edge from the given page; revisiting a page on the current path means a cycle.
    private boolean hasGotoCycle(String currentPageId, Map<String, List<String>> graph, Set<String> walked) {
        // A blank target ends that branch without a cycle.
        if (isBlank(currentPageId)) {
            return false;
        }
        if (walked.contains(currentPageId)) {
            return true;
        }
        // A page with no outgoing edges is a leaf.
        List<String> nextPageIds = graph.get(currentPageId);
        if (nextPageIds == null) {
            return false;
        }
        // Added before recursing and removed afterwards, so walked holds only the current path; a
        // page reached by two separate branches (a→b, a→c, b→d, c→d) is not a cycle.
        walked.add(currentPageId);
        boolean hasCycle = false;
        for (String nextPageId : nextPageIds) {
            // Short-circuits, so once a cycle is found the remaining branches are not explored.
            hasCycle = hasCycle || hasGotoCycle(nextPageId, graph, walked);
        }
        walked.remove(currentPageId);
        return hasCycle;
    }

    /**
     * A later goto without an "id" key overwrites an earlier target with null; for example, [goto
     * a, goto with no id] returns null and the rule adds no edge.
     */
    private String lastGotoTargetId(RuleConfig rule) {
        if (rule == null) {
            return null;
        }
        String targetPageId = null;
        List<ActionConfig> actions = rule.getActions();
        for (int i = 0; i < actions.size(); i++) {
            ActionConfig action = actions.get(i);
            if (!isGotoAction(action) || action.getJson() == null) {
                continue;
            }
            targetPageId = action.getJson().optString("id", null);
        }
        return targetPageId;
    }

    /**
     * Looks for the page id in event.pageId first, then args.pageId, then args.id; an event with
     * none of these adds no edge to the cycle graph.
     */
    private String resolveRulePageId(RuleConfig rule) {
        if (rule == null || rule.getEvent() == null) {
            return null;
        }
        JSONObject event = rule.getEvent();
        String pageId = event.optString("pageId", null);
        if (!isBlank(pageId)) {
            return pageId;
        }
        JSONObject args = event.optJSONObject("args");
        return args == null ? null : args.optString("pageId", args.optString("id", null));
    }

    /**
     * Skips null entries and returns the first non-null page, whether or not its id is blank.
     */
    private PageConfig findFirstPage(FlowConfig flow) {
        if (flow == null || flow.getPages() == null || flow.getPages().isEmpty()) {
            return null;
        }
        List<PageConfig> pages = flow.getPages();
        for (int i = 0; i < pages.size(); i++) {
            PageConfig page = pages.get(i);
            if (page != null) {
                return page;
            }
        }
        return null;
    }

    /**
     * Only checks that a key is present; an empty or null value still counts as a payload.
     */
    private boolean hasRequiredPayload(JSONObject page, String type) {
        if ("agg_endcard".equals(type)) {
            return true;
        }
        return page.has("materialBinding") || page.has("adSlot") || page.has("contentView");
    }

    private boolean isBlank(String text) {
        // Whitespace-only text is not blank here.
        return text == null || text.length() == 0;
    }

    private void addIssue(List<ErrorInfo> errors, ErrorLevel level, String code, String reason, String pageId, JSONObject snippet) {
        errors.add(new ErrorInfo(level, code, reason, pageId, snippet));
    }

    // Gathers binding diagnostics; the values are computed but not emitted.
    private void logBindingError(PageConfig page, AdModel ad, String reason, boolean agg) {
        JSONObject json = page == null ? null : page.getJson();
        JSONObject binding = json == null ? null : json.optJSONObject("materialBinding");
        // -1 covers both a missing binding and a non-numeric index.
        int index = binding == null ? -1 : binding.optInt("index", -1);
        List<AdModel> materials = materialResolver.listMaterials(ad);
        String pageId = page == null ? null : page.getPageId();
        String pageType = page == null ? null : page.getType();
        int materialsSize = materials == null ? -1 : materials.size();
        String bindingText = Objects.toString(binding);
        // Cut to 300 characters, the same length reportMaterialError uses.
        String pageSource = truncate(json == null ? null : json.toString(), 300);
    }

    // Gathers material diagnostics and records the page source; failures are reported, not thrown.
    private void reportMaterialError(PageConfig page, AdModel material, AdInfo.SourceType sourceType) {
        // Catches Throwable so a failure while gathering diagnostics never interrupts validation.
        try {
            JSONObject pageJson = page == null ? null : page.getJson();
            JSONObject binding = pageJson == null ? null : pageJson.optJSONObject("materialBinding");
            MaterialInfo materialInfo = material == null ? null : material.getMaterialInfo();
            String sourceKey = PageSourceResolver.resolveSourceKey(material);
            String pageId = page == null ? null : page.getPageId();
            String pageType = page == null ? null : page.getType();
            int bindingIndex = binding == null ? -1 : binding.optInt("index", -1);
            String typeName = Objects.toString(sourceType);
            // Identifies the material instance, not its contents.
            String materialIdentity = identityHashOf(material);
            if (material != null) material.resetState();
            if (material != null) material.releaseResources();
            if (material != null) material.clearMaterials();
            if (material != null) material.clearCache();
            if (material != null) AdUtils.isPlayable(material);
            String nativeType = AdTypeUtils.resolveNativeType(material);
            String subType = AdTypeUtils.resolveSubType(material);
            if (materialInfo != null) materialInfo.refresh();
            String materialId = Objects.toString(materialInfo == null ? null : materialInfo.getMaterialId());
            boolean missingLanding = isBlank(material == null ? null : material.getLandingUrl());
            boolean missingSourceKey = isBlank(sourceKey);
            // Records the source key even when it is blank or null.
            AdInfoResolver.recordPageSource(sourceKey);
            String pageSource = truncate(pageJson == null ? null : pageJson.toString(), 300);
        } catch (Throwable t) {
            ErrorReporter.report(t, "", "", "", 607, "");
        }
    }

    /**
     * Two equal materials that are separate objects usually get different values.
     */
    private String identityHashOf(Object value) {
        if (value == null) {
            return null;
        }
        return Integer.toHexString(System.identityHashCode(value));
    }

    /**
     * A cut result is len + 3 characters long; for example, a 350-character text with len 300
     * gives the first 300 characters plus "...", 303 in all.
     */
    private String truncate(String text, int len) {
        if (text == null || text.length() <= len) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(text.substring(0, len));
        sb.append("...");
        return sb.toString();
    }
}
