package com.bytedance.sdk.openadsdk.flow.projection;

import com.bytedance.sdk.openadsdk.flow.dsl.FlowConfig;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;
import com.bytedance.sdk.openadsdk.flow.dsl.TopBarConfig;

import org.json.JSONObject;

/** A page's top-bar parts: the flow's topBar parts, each replaced by the page's own topBar part where it has one. */
public final class ProjectionResolver {

    public ProjectionResult resolve(FlowConfig flow, PageConfig page) {
        TopBarConfig flowTopBar = flow == null ? null : flow.getTopBar();
        JSONObject primary = flowTopBar == null ? null : flowTopBar.getPrimary();
        JSONObject secondary = flowTopBar == null ? null : flowTopBar.getSecondary();
        JSONObject pageTopBar = page == null ? null : page.getTopBar();
        if (pageTopBar != null) {
            primary = pageTopBar.has("primary") ? pageTopBar.optJSONObject("primary") : primary;
            secondary = pageTopBar.has("secondary") ? pageTopBar.optJSONObject("secondary") : secondary;
        }
        return new ProjectionResult(primary, secondary);
    }
}
