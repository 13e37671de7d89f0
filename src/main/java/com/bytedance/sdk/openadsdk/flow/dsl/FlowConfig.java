/*
 * Collects everything parsed from one flow's DSL: the raw JSON, ids, top bar, built-in behavior,
 * static config, pages and rules in the order they are added, and the validation errors. Pages and
 * rules are final lists that only grow through addPage and addRule, while setErrors can replace
 * the error list outright, even with null. shouldReport and getErrors read that error list, and
 * findPage looks pages up by id.
 */
package com.bytedance.sdk.openadsdk.flow.dsl;

import com.bytedance.sdk.openadsdk.abx.validation.ErrorInfo;
import com.bytedance.sdk.openadsdk.core.model.AdModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** A parsed dynamic-link flow: its DSL, pages in chain order, entry page, rules and the errors found by validation. */
public class FlowConfig {
    private JSONObject dsl;
    private String flowId;
    private String dslVersion;
    private String entryPageId;
    private TopBarConfig topBar;
    private BuiltInBehaviorConfig builtInBehavior;
    private StaticConfig staticConfig;
    /**
     * Kept in addPage order; getPages returns this same list object, so changes made through it
     * show up here.
     */
    private final List<PageConfig> pages = new ArrayList<>();
    private final List<RuleConfig> rules = new ArrayList<>();
    private ActionRegistry actionRegistry;
    /**
     * Starts empty, but setErrors may replace it with null; addError then creates a new list, and
     * shouldReport treats null as no errors.
     */
    private List<ErrorInfo> errors = new ArrayList<>();
    private AdModel material;

    public void setRaw(JSONObject dsl) {
        this.dsl = dsl;
    }

    public JSONObject getDsl() {
        return dsl;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public void setDslVersion(String dslVersion) {
        this.dslVersion = dslVersion;
    }

    public void setEntryPageId(String entryPageId) {
        this.entryPageId = entryPageId;
    }

    public String getEntryPageId() {
        return entryPageId;
    }

    /**
     * Writes the same field as setEntryPageId, so whichever of the two is called last wins.
     */
    public void setEntryPage(String entryPageId) {
        this.entryPageId = entryPageId;
    }

    public String getEntryPage() {
        return entryPageId;
    }

    public void setTopBar(TopBarConfig topBar) {
        this.topBar = topBar;
    }

    public TopBarConfig getTopBar() {
        return topBar;
    }

    /** The ad the flow shows (material = model); its response links the other materials. */
    public void setMaterial(AdModel material) {
        this.material = material;
    }

    public AdModel getModel() {
        return material;
    }

    public void setBuiltInBehavior(BuiltInBehaviorConfig builtInBehavior) {
        this.builtInBehavior = builtInBehavior;
    }

    public BuiltInBehaviorConfig getBuiltInBehavior() {
        return builtInBehavior;
    }

    public void setStaticConfig(StaticConfig staticConfig) {
        this.staticConfig = staticConfig;
    }

    public void addPage(PageConfig page) {
        pages.add(page);
    }

    public List<PageConfig> getPages() {
        return pages;
    }

    /**
     * Scans in page order and returns the first page whose id equals pageId, so with duplicate ids
     * the earlier page wins; a null pageId, null entries and no match all give null.
     */
    public PageConfig findPage(String pageId) {
        for (PageConfig page : pages) {
            if (page != null && pageId != null && pageId.equals(page.getId())) {
                return page;
            }
        }
        return null;
    }

    public void addRule(RuleConfig rule) {
        rules.add(rule);
    }

    public List<RuleConfig> getRules() {
        return rules;
    }

    public void setActionRegistry(ActionRegistry actionRegistry) {
        this.actionRegistry = actionRegistry;
    }

    public void setErrors(List<ErrorInfo> errors) {
        this.errors = errors;
    }

    public void addError(ErrorInfo error) {
        if (errors == null) {
            errors = new ArrayList<>();
        }
        errors.add(error);
    }

    /** A flow with validation errors is reported when it can't run. */
    public boolean shouldReport() {
        // Example: after setErrors(null) this is false, and a single addError call then makes it
        // true.
        return errors != null && !errors.isEmpty();
    }

    public List<ErrorInfo> getErrors() {
        return errors;
    }
}
