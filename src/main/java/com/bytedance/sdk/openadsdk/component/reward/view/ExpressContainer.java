package com.bytedance.sdk.openadsdk.component.reward.view;

import com.bytedance.sdk.openadsdk.component.reward.controller.RewardPageContext;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/** Holds the page's template (express) view, which the express loader builds; pages of one ad share it. */
public class ExpressContainer {
    private RewardPageContext pageContext;
    private ExpressView expressView;
    private final Set<String> pauseReasons = new HashSet<>();
    private boolean endCardVisible;
    private boolean errorVisible;
    private boolean showNotified;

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

    public void setExpressView(ExpressView expressView) {
        this.expressView = expressView;
    }

    /** The template shows its end card (after the video) or its error state (the video failed). */
    public void setEndCardVisible(boolean visible) {
        endCardVisible = visible;
    }

    public void setErrorVisible(boolean visible) {
        errorVisible = visible;
    }

    /** The template is paused while any reason (e.g. "feedback") holds. */
    public void addPauseReason(String reason) {
        pauseReasons.add(reason);
    }

    public void removePauseReason(String reason) {
        pauseReasons.remove(reason);
    }

    public void setContentVisibility(int visibility, boolean animate) {
        if (expressView != null) {
            expressView.setVisibility(visibility);
        }
    }

    /** The page is shown again: the template counts a new show. */
    public void onPageShow() {
        showNotified = false;
    }

    /** Sends the template view's show, once per show of the page. */
    public void notifyShow() {
        if (expressView != null && !showNotified) {
            showNotified = true;
            AdEventReporter.sendEvent(pageContext.adType, "express_show", pageContext.adModel);
        }
    }

    /** 1 when the page shows its template view, 0 when it shows the native views. */
    public int getDynamicShowType() {
        return expressView != null ? 1 : 0;
    }

    /** The given report data (or new data) with the way the page was shown. */
    public JSONObject buildReportJson(JSONObject base) {
        JSONObject json = base != null ? base : new JSONObject();
        try {
            json.put("dynamic_show_type", getDynamicShowType()).put("end_card_visible", endCardVisible)
                    .put("error_visible", errorVisible).put("paused", !pauseReasons.isEmpty());
        } catch (JSONException e) {
            ErrorReporter.report(e, "", "", "", 0, "");
        }
        return json;
    }
}
