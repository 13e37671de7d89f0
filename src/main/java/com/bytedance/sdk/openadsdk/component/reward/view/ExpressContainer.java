package com.bytedance.sdk.openadsdk.component.reward.view;

import com.bytedance.sdk.openadsdk.component.reward.controller.RewardPageContext;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

/** Holds the page's template (express) view, which the express loader builds; pages of one ad share it. */
public class ExpressContainer {
    private RewardPageContext pageContext;
    private ExpressView expressView;

    public ExpressContainer(RewardPageContext pageContext) {
        this.pageContext = pageContext;
    }

    /** Serves the given page from now on. */
    public void attach(RewardPageContext pageContext) {
        this.pageContext = pageContext;
    }

    public ExpressView getExpressView() {
        return expressView;
    }

    /** 1 when the page shows its template view, 0 when it shows the native views. */
    public int getDynamicShowType() {
        return expressView != null ? 1 : 0;
    }

    /** The given report data (or new data) with the way the page was shown. */
    public JSONObject buildReportJson(JSONObject base) {
        JSONObject json = base != null ? base : new JSONObject();
        try {
            json.put("dynamic_show_type", getDynamicShowType());
        } catch (JSONException e) {
            ErrorReporter.report(e, "", "", "", 0, "");
        }
        return json;
    }
}
