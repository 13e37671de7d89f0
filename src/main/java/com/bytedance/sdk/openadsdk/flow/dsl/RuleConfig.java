/*
 * Holds a rule's raw JSON, its id, its on object and its event name, plus its actions in addAction
 * order. getJson returns the raw object and getEvent the on object; the action list is final and
 * returned directly, so only its contents change.
 */
package com.bytedance.sdk.openadsdk.flow.dsl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** One rule of a flow: the event it listens to ("on") and the actions it runs. */
public class RuleConfig {
    private JSONObject raw;
    private String ruleId;
    private JSONObject on;
    private String eventName;
    private final List<ActionConfig> actions = new ArrayList<>();

    public void setRaw(JSONObject raw) {
        this.raw = raw;
    }

    public JSONObject getJson() {
        return raw;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setOn(JSONObject on) {
        this.on = on;
    }

    public JSONObject getEvent() {
        return on;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void addAction(ActionConfig action) {
        actions.add(action);
    }

    public List<ActionConfig> getActions() {
        return actions;
    }
}
